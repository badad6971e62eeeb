/*
 * Shows one app looked up by App ID. ProductDetailScreen gets a SearchViewModel built from the
 * application's store client and DAOs, and starts a lookup whenever the ID or country changes. It
 * hands the view model's state holders to a ProductDetailScreenBody, which draws inside a
 * Scaffold. The other composables are the pieces this content is built from: the header, the get
 * button with its version lines, the description, info, ratings, screenshots and release notes,
 * the account-choice dialog, and the texts and buttons of the message dialog, snackbar and error
 * dialog.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.fenlatix.kas.KasApplication
import com.fenlatix.kas.R
import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.data.model.AppPackage
import com.fenlatix.kas.data.model.DownloadTask
import com.fenlatix.kas.data.model.TaskType
import com.fenlatix.kas.ui.viewmodel.SearchViewModel
import kotlinx.coroutines.delay

/**
 * 按 App ID 打开的商品详情页
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailScreen(appId: String, countryCode: String?, onBack: () -> Unit) {
    val context = LocalContext.current
    // The initializer runs only when the owner holds no SearchViewModel yet. Later compositions
    // reuse that instance and the state it has already loaded.
    val viewModel: SearchViewModel = viewModel {
        KasApplication.getInstance().run { SearchViewModel(appleStoreClient, database.accountDao(), database.downloadTaskDao()) }
    }
    // This re-runs when either key changes. lookup launches in viewModelScope, so changing keys or
    // leaving the composition does not cancel a lookup that has already started.
    LaunchedEffect(appId, countryCode) { viewModel.lookup(appId, countryCode) }
    // The State object, not its value, goes into the body, so the body reads the current account
    // list each time it recomposes.
    val accounts = viewModel.accounts.collectAsState()
    // Keyed only on viewModel, so the body and the new state holders made for it survive
    // recomposition. isLoading, appPackage and errorMessage are the view model's own holders and
    // are shared with it.
    val body = remember(viewModel) {
        ProductDetailScreenBody(
            searchResults = accounts, context = context, viewModel = viewModel, onItemClick = {},
            isLoading = viewModel.isLoading, appPackage = viewModel.appPackage,
            onRetry = { viewModel.lookup(appId, countryCode) }, errorMessage = viewModel.errorMessage,
            isSelected = mutableStateOf(false), dialogMessage = mutableStateOf(null), searchQuery = mutableStateOf(""),
            showSnackbar = mutableStateOf(false), showSuggestions = mutableStateOf(false), showErrorDialog = mutableStateOf(false),
        )
    }
    // The title reads appPackage on every recomposition, so it shows appId until a lookup succeeds
    // and trackName after that. The search action calls body.onRetry, and the scaffold padding is
    // passed into body.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(viewModel.appPackage.value?.trackName ?: appId) },
                navigationIcon = { IconButton(onClick = onBack, content = backArrowIcon) },
                actions = { IconButton(onClick = body.onRetry, content = productSearchIcon) },
            )
        },
        content = { body(it) },
    )
}

/** 商品详情内容：由 LazyColumnContent 模式 0 填充 */
@Composable
fun productDetailContent(
    appData: AppPackage,
    searchResults: List<Account>,
    isSelected: Boolean,
    onSearch: () -> Unit,
    onShowError: () -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    LazyColumn(modifier, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The result of LazyColumnContent(...) is applied to this LazyListScope at once, so its
        // items are added to this column ahead of the spacer item. isSelected is passed inverted.
        LazyColumnContent(appData, onSearch, !isSelected, appData.versions, onShowError, context)(this)
        item(content = listSpacer)
    }
}

@Composable
fun appHeaderSection(appPackage: AppPackage) {
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // Artwork at a fixed 80 dp sits beside the name and artist, centred vertically, and the
        // app name serves as the image description.
        AsyncImage(model = appPackage.artworkUrl100, contentDescription = appPackage.trackName, modifier = Modifier.size(80.dp))
        Column {
            Text(appPackage.trackName, style = MaterialTheme.typography.titleLarge)
            Text(appPackage.artistName, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** 获取按钮：可用时执行 onAction，否则执行 onState；其下列出版本 */
@Composable
fun accountActionSection(
    onAction: () -> Unit,
    enabled: Boolean,
    versionItems: List<VersionHistoryItem>,
    onState: () -> Unit,
    context: Context,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The callback is chosen at composition: onAction while enabled, onState otherwise. The
        // button itself is never disabled, so every tap runs one of them.
        Button(onClick = if (enabled) onAction else onState, modifier = Modifier.fillMaxWidth()) {
            Text(context.getString(R.string.get_app))
        }
        // Adds one small line per item, using version and releaseDate in the version_item format.
        // An empty list adds nothing under the button.
        versionItems.forEach {
            Text(context.getString(R.string.version_item, it.version, it.releaseDate), style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
fun descriptionSection(appPackage: AppPackage) {
    Text(appPackage.description, style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun infoSection(appPackage: AppPackage) {
    Text(
        stringResource(R.string.app_info, appPackage.version, DownloadTask.mb(appPackage.fileSizeBytes), appPackage.bundleId),
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
fun ratingSection(appPackage: AppPackage) {
    val context = LocalContext.current
    // The function returned by RatingSectionContent(context, appPackage) is applied to the card's
    // content scope, so its output is laid out inside the card.
    Card(Modifier.fillMaxWidth()) { RatingSectionContent(context, appPackage)(this) }
}

@Composable
fun screenshotsSection(appPackage: AppPackage) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each screenshot URL fills a fixed 120 by 240 dp slot in a row that scrolls sideways.
        items(appPackage.screenshotUrls) { AsyncImage(model = it, contentDescription = null, modifier = Modifier.size(120.dp, 240.dp)) }
    }
}

@Composable
fun releaseNotesSection(notes: String) {
    val context = LocalContext.current
    Card(Modifier.fillMaxWidth()) { ReleaseNotesSectionContent(context, notes)(this) }
}

@Composable
fun RetryButtonLabel(context: Context) = Text(context.getString(R.string.retry))

/** 多个账号时选择其一；或用全部账号采购 */
@Composable
fun accountSelectionDialog(
    searchResults: List<Account>,
    onSuggestionClick: (Account) -> Unit,
    onSuggestionSelect: (Account) -> Unit,
    onClose: () -> Unit,
) {
    // This is obtained from the current ViewModelStoreOwner with no factory. Under the same owner
    // that ProductDetailScreen used, it is that screen's instance, so appPackage holds the app it
    // looked up.
    val viewModel: SearchViewModel = viewModel()
    // Outside taps and the clear icon both call onClose. The confirm button queues one
    // PURCHASE_ONLY task for all listed accounts if appPackage is loaded, and closes the dialog in
    // either case.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(R.string.choose_account)) },
        text = {
            Column {
                // A tap on the row reports the account through onSuggestionClick, and a tap on its
                // radio through onSuggestionSelect. Every radio is drawn unselected.
                searchResults.forEach { account ->
                    ListItem(
                        headlineContent = { Text(account.email) },
                        modifier = Modifier.clickable { onSuggestionClick(account) },
                        trailingContent = { RadioButton(selected = false, onClick = { onSuggestionSelect(account) }) },
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                viewModel.appPackage.value?.let { viewModel.addTask(it, searchResults, TaskType.PURCHASE_ONLY) }
                onClose()
            }) { Text(stringResource(R.string.purchase_all)) }
        },
        dismissButton = { IconButton(onClick = onClose, content = clearIcon) },
        icon = productEmptyContent,
    )
}

@Composable
fun AlertDialogTitle(context: Context) = Text(context.getString(R.string.dialog_title))

@Composable
fun AlertDialogText(message: String) = Text(message)

@Composable
fun AlertDialogConfirmButton(context: Context, dialogMessage: MutableState<String?>) =
    TextButton(onClick = { dialogMessage.value = null }) { Text(context.getString(R.string.ok)) }

/** 几秒后收起提示条 */
suspend fun hideSnackbarEffect(showSnackbar: MutableState<Boolean>) {
    // After a fixed wait of 3000 ms the flag is cleared. delay is cancellable, so if the calling
    // coroutine is cancelled first, the flag stays true.
    delay(3000)
    showSnackbar.value = false
}

@Composable
fun SnackbarContent(context: Context) = Text(context.getString(R.string.task_added))

@Composable
fun ErrorDialogTitle(context: Context) = Text(context.getString(R.string.dialog_title))

@Composable
fun ErrorDialogText(context: Context) = Text(context.getString(R.string.task_exists))

@Composable
fun ErrorDialogConfirmButton(context: Context, showErrorDialog: MutableState<Boolean>) =
    TextButton(onClick = { showErrorDialog.value = false }) { Text(context.getString(R.string.ok)) }
