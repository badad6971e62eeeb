package com.fenlatix.kas.ui.screen

import androidx.compose.runtime.MutableState
import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.data.model.AppPackage
import com.fenlatix.kas.ui.viewmodel.SearchViewModel

/** 应用的一个历史版本 */
data class VersionHistoryItem(val version: String, val releaseDate: String)

/** 应用在某账号下的状态：是否已购买及版本 */
data class PackageState(val purchased: Boolean, val versions: List<VersionHistoryItem>)

/** 按账号加载的应用详情 */
data class PackageDetailResult(val account: Account, val appPackage: AppPackage, val state: PackageState)

/**
 * 详情加载成功：保存状态并交给 onResult
 */
internal class DetailLoadCallback(
    private val onResult: (PackageDetailResult?) -> Unit,
    detailVisible: MutableState<Boolean>,
    private val detailState: MutableState<PackageState?>,
    selectedPackage: MutableState<AppPackage?>,
) : (PackageDetailResult) -> Unit {
    override fun invoke(result: PackageDetailResult) {
        detailState.value = result.state
        onResult(result)
    }
}

/**
 * 详情加载失败：收起详情并显示原因
 */
internal class DetailDismissCallback(
    private val detailVisible: MutableState<Boolean>,
    private val message: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(reason: String) {
        detailVisible.value = false
        message.value = reason
    }
}

/**
 * 在账号选择对话框中选定一个账号：按单个账号的方式加载详情并添加下载任务
 */
internal class SearchResultSelectAction(
    private val snackbar: MutableState<Boolean>,
    private val dialogMessage: MutableState<String?>,
    private val isSelected: MutableState<Boolean>,
    private val appPackage: MutableState<AppPackage?>,
    private val viewModel: SearchViewModel,
    private val showSuggestions: MutableState<Boolean>,
    onItemClick: (AppPackage) -> Unit,
) : (Account) -> Unit {
    override fun invoke(account: Account) {
        val pkg = appPackage.value ?: return
        showSuggestions.value = false
        isSelected.value = true
        viewModel.loadDetail(account, pkg, { snackbar.value = true }, DetailDismissCallback(isSelected, dialogMessage))
    }
}

/**
 * 点击对话框中的账号行：记下该邮箱，再同 SearchResultSelectAction
 */
internal class SearchSuggestionAction(
    private val snackbar: MutableState<Boolean>,
    private val dialogMessage: MutableState<String?>,
    private val isSelected: MutableState<Boolean>,
    private val appPackage: MutableState<AppPackage?>,
    private val searchQuery: MutableState<String>,
    private val viewModel: SearchViewModel,
    private val showSuggestions: MutableState<Boolean>,
    onItemClick: (AppPackage) -> Unit,
) : (Account) -> Unit {
    override fun invoke(account: Account) {
        searchQuery.value = account.email
        SearchResultSelectAction(snackbar, dialogMessage, isSelected, appPackage, viewModel, showSuggestions, {})(account)
    }
}
