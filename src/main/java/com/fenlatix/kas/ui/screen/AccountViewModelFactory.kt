/*
 * Builds AccountViewModel instances for a ViewModelProvider, wiring a new RealAccountRepository
 * from the application's account DAO and Apple Store client. The requested class is ignored and
 * the result is cast to T unchecked, so this factory fits only AccountViewModel requests.
 */
package com.fenlatix.kas.ui.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenlatix.kas.KasApplication
import com.fenlatix.kas.data.repository.RealAccountRepository
import com.fenlatix.kas.ui.viewmodel.AccountViewModel

/**
 * AccountViewModel 的工厂类，用于创建带有依赖注入的 ViewModel
 */
class AccountViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val app = KasApplication.getInstance()
        // Each create call builds a fresh repository, which shares the application's database and
        // client.
        val accountRepository = RealAccountRepository(
            accountDao = app.database.accountDao(),
            appleStoreClient = app.appleStoreClient
        )
        // 使用 AccountViewModel(repository) 构造函数，ViewModel会自动注册到ViewModelStore
        // 工厂只负责创建，不主动注册
        return AccountViewModel(accountRepository) as T
    }
}
