/*
 * Handles a search submit by branching on how many accounts the results state holds. With none, it
 * sets a not-found message. With exactly one, it selects that account, shows the detail view and
 * asks the view model to load details for the selected package. With more than one, it raises the
 * multiple-accounts warning instead. All outcomes are written into the caller's shared Compose
 * states, so the screen reacts on recomposition.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.fenlatix.kas.R
import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.data.model.AppPackage
import com.fenlatix.kas.ui.viewmodel.SearchViewModel

internal class SearchSubmitAction(
    private val context: Context,
    private val viewModel: SearchViewModel,
    private val results: State<List<Account>>,
    private val message: MutableState<String?>,
    private val selectedAccount: MutableState<Account?>,
    private val detailVisible: MutableState<Boolean>,
    private val selectedPackage: MutableState<AppPackage?>,
    private val onResult: (PackageDetailResult?) -> Unit,
    private val detailState: MutableState<PackageState?>,
    private val showMultipleWarning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        when {
            results.value.isEmpty() -> message.value = context.getString(R.string.no_results)
            // With one result, the selection and detail flag are set before loading starts, so the
            // detail view opens while the load is in progress.
            results.value.size == 1 -> {
                selectedAccount.value = results.value.first()
                detailVisible.value = true
                // selectedPackage must already be set, or the non-null assertion throws. The load
                // and error callbacks receive the shared states to update when loading ends.
                viewModel.loadDetail(
                    account = results.value.first(),
                    appPackage = selectedPackage.value!!,
                    onLoaded = DetailLoadCallback(
                        onResult,
                        detailVisible,
                        detailState,
                        selectedPackage,
                    ),
                    onError = DetailDismissCallback(detailVisible, message),
                )
            }

            else -> showMultipleWarning.value = true
        }
    }
}
