/*
 * Loads one app for the detail screen and writes tasks for it. lookup fills the isLoading,
 * appPackage and errorMessage states that the screen reads. loadDetail and addTask turn a loaded
 * AppPackage into DownloadTask rows through the DAO, and accounts mirrors the account table for
 * the account dialog.
 */
package com.fenlatix.kas.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenlatix.kas.data.db.AccountDao
import com.fenlatix.kas.data.db.DownloadTaskDao
import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.data.model.AppPackage
import com.fenlatix.kas.data.model.DownloadTask
import com.fenlatix.kas.data.model.TaskType
import com.fenlatix.kas.data.remote.AppleStoreClient
import com.fenlatix.kas.ui.screen.PackageDetailResult
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 商品详情页的 ViewModel：按 App ID 查询应用，按账号加载详情并添加任务
 */
class SearchViewModel(
    private val appleStoreClient: AppleStoreClient,
    accountDao: AccountDao,
    private val downloadTaskDao: DownloadTaskDao,
) : ViewModel() {
    val accounts = accountDao.getAll().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Starts as true, so the screen shows its loading state before the first lookup runs.
     */
    val isLoading = mutableStateOf(true)
    val appPackage = mutableStateOf<AppPackage?>(null)
    val errorMessage = mutableStateOf<String?>(null)

    fun lookup(appId: String, countryCode: String?) = viewModelScope.launch {
        isLoading.value = true
        // isLoading is set around the call. Success writes only appPackage, and failure writes
        // only errorMessage, using the exception's message or its toString when there is none.
        runCatching { appleStoreClient.lookup(appId, countryCode) }
            .onSuccess { appPackage.value = it }
            .onFailure { errorMessage.value = it.message ?: "$it" }
        isLoading.value = false
    }

    /** 取该账号下应用的详情；成功时为该账号添加下载任务 */
    fun loadDetail(account: Account, appPackage: AppPackage, onLoaded: (PackageDetailResult) -> Unit, onError: (String) -> Unit) =
        viewModelScope.launch {
            runCatching { appleStoreClient.detail(account.token, appPackage.trackId) }
                .onSuccess {
                    // addTask launches its own coroutine, so onLoaded runs without waiting for the
                    // insert to finish.
                    addTask(appPackage, listOf(account), TaskType.DOWNLOAD)
                    onLoaded(PackageDetailResult(account, appPackage, it))
                }
                .onFailure { onError(it.message ?: "$it") }
        }

    /** 添加一个任务，accounts 为执行它的账号 */
    fun addTask(appPackage: AppPackage, accounts: List<Account>, type: TaskType) = viewModelScope.launch {
        // The app supplies only the named fields. accounts is stored through DownloadTask.lines
        // with one (email, token) pair per account.
        downloadTaskDao.insert(
            DownloadTask(
                taskType = type, appId = appPackage.trackId, bundleId = appPackage.bundleId, version = appPackage.version,
                trackName = appPackage.trackName, artistName = appPackage.artistName, artworkUrl100 = appPackage.artworkUrl100,
                accounts = DownloadTask.lines(accounts.map { it.email to it.token }),
            )
        )
    }
}
