/*
 * Renders a product detail screen as one of three exclusive bodies: a spinner while loading, a
 * warning with retry when no package is present, or the detail content. Optional overlays are then
 * drawn on top. All state is owned by the caller and passed in as State or MutableState holders,
 * and the action objects built here receive those same holders, so the class keeps nothing of its
 * own between compositions. Overlays are checked in a fixed order: account selection, alert
 * message, snackbar, error dialog. Each depends only on its own flag or message, not on which body
 * was chosen.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenlatix.kas.R
import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.data.model.AppPackage
import com.fenlatix.kas.ui.viewmodel.SearchViewModel

/**
 * Each constructor property is a hoisted holder or callback; invoke reads their current values on
 * every recomposition, so writing any of these holders redraws the screen.
 */
class ProductDetailScreenBody(
    val searchResults: State<List<Account>>,
    val context: Context,
    val viewModel: SearchViewModel,
    val onItemClick: (AppPackage) -> Unit,
    val isLoading: MutableState<Boolean>,
    val appPackage: MutableState<AppPackage?>,
    val onRetry: () -> Unit,
    val errorMessage: MutableState<String?>,
    val isSelected: MutableState<Boolean>,
    val dialogMessage: MutableState<String?>,
    val searchQuery: MutableState<String>,
    val showSnackbar: MutableState<Boolean>,
    val showSuggestions: MutableState<Boolean>,
    val showErrorDialog: MutableState<Boolean>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Loading wins over everything else: while isLoading is true, the package and the error
        // message are ignored even if a package is already set.
        if (isLoading.value) {
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                contentAlignment = Alignment.Center,
                content = { CircularProgressIndicator() },
            )
        } else if (appPackage.value == null) {
            // A null package after loading counts as a failure. The text shows errorMessage when
            // it is non-null and otherwise the generic no-results string, and onRetry goes
            // straight to the button.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                contentAlignment = Alignment.Center,
                content = {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Warning,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = MaterialTheme.colorScheme.error,
                        )
                        Text(
                            errorMessage.value
                                ?: context.getString(R.string.alert_no_search_results),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Button(onClick = onRetry) {
                            RetryButtonLabel(context)
                        }
                    }
                },
            )
        } else {
            // The !! cannot fail here because the null case is taken by the previous branch.
            val appData = appPackage.value!!
            // These two holders are remembered only inside this branch, so they reset to null
            // whenever the screen drops to the loading or empty body and later returns.
            val selectedAccount = remember { mutableStateOf<Account?>(null) }
            val detailState = remember { mutableStateOf<PackageState?>(null) }
            // The keys are searchResults, context, viewModel and onItemClick. The MutableState
            // parameters are not keys, so the cached action keeps the holders it was built with
            // until one of the keys changes. ::invoke turns the action into a plain () -> Unit.
            val onSearch: () -> Unit =
                remember(searchResults, context, viewModel, onItemClick) {
                    // onResult sets showSnackbar to true for a non-null result and to false for
                    // null, so the snackbar below follows the outcome of the latest submission.
                    SearchSubmitAction(
                        context = context,
                        viewModel = viewModel,
                        results = searchResults,
                        message = dialogMessage,
                        selectedAccount = selectedAccount,
                        detailVisible = isSelected,
                        selectedPackage = appPackage,
                        onResult = { showSnackbar.value = it != null },
                        detailState = detailState,
                        showMultipleWarning = showSuggestions,
                    )::invoke
                }
            // isSelected is passed as its value so the content recomposes when it flips.
            // onShowError only raises the flag read by the error dialog at the end.
            productDetailContent(
                appData = appData,
                searchResults = searchResults.value,
                isSelected = isSelected.value,
                onSearch = onSearch,
                onShowError = { showErrorDialog.value = true },
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
            )
        }

        // 검색 제안 목록 표시
        if (showSuggestions.value && searchResults.value.isNotEmpty()) {
            // Both selection actions are remembered inside this conditional block, so they are
            // rebuilt each time suggestions reappear with a non-empty list.
            val onSuggestionClick: (Account) -> Unit =
                remember(viewModel, onItemClick) {
                    // This action also receives searchQuery, which the result-select action below
                    // does not.
                    SearchSuggestionAction(
                        snackbar = showSnackbar,
                        dialogMessage = dialogMessage,
                        isSelected = isSelected,
                        appPackage = appPackage,
                        searchQuery = searchQuery,
                        viewModel = viewModel,
                        showSuggestions = showSuggestions,
                        onItemClick = onItemClick,
                    )::invoke
                }
            // Not keyed on searchResults; this action takes the chosen account as its argument
            // instead of reading the list.
            val onSelectResult: (Account) -> Unit =
                remember(viewModel, onItemClick) {
                    SearchResultSelectAction(
                        snackbar = showSnackbar,
                        dialogMessage = dialogMessage,
                        isSelected = isSelected,
                        appPackage = appPackage,
                        viewModel = viewModel,
                        showSuggestions = showSuggestions,
                        onItemClick = onItemClick,
                    )::invoke
                }
            // onClose only clears showSuggestions, which removes this whole block on the next
            // recomposition. searchResults itself is left untouched.
            accountSelectionDialog(
                searchResults = searchResults.value,
                onSuggestionClick = onSuggestionClick,
                onSuggestionSelect = onSelectResult,
                onClose = { showSuggestions.value = false },
            )
        }

        // 알림 다이얼로그 표시
        dialogMessage.value?.let { message ->
            AlertDialog(
                onDismissRequest = { dialogMessage.value = null },
                title = {
                    AlertDialogTitle(context)
                },
                text = {
                    AlertDialogText(message)
                },
                confirmButton = {
                    AlertDialogConfirmButton(context, dialogMessage)
                },
            )
        }

        // 스낵바 표시
        if (showSnackbar.value) {
            // Keyed on Unit, the effect starts once each time the flag turns true. It is cancelled
            // if the flag is cleared earlier, because the enclosing if then leaves composition,
            // and a later true starts it again.
            LaunchedEffect(Unit) {
                hideSnackbarEffect(showSnackbar)
            }
            // The Snackbar is drawn directly rather than through a SnackbarHost, so it sits in
            // this composable's layout with 16dp padding.
            Snackbar(
                modifier = Modifier.padding(16.dp),
            ) {
                SnackbarContent(context)
            }
        }

        // 오류 다이얼로그 표시
        if (showErrorDialog.value) {
            // This dialog sits outside the body branches, so once raised it stays up even if the
            // screen switches to loading or empty. Both dismissal and the confirm button receive
            // the same showErrorDialog holder.
            AlertDialog(
                onDismissRequest = { showErrorDialog.value = false },
                title = {
                    ErrorDialogTitle(context)
                },
                text = {
                    ErrorDialogText(context)
                },
                confirmButton = {
                    ErrorDialogConfirmButton(context, showErrorDialog)
                },
            )
        }
    }
}
