/*
 * Exposes saved accounts as a StateFlow and runs sign-in and removal through the repository in
 * viewModelScope.
 */
package com.fenlatix.kas.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.data.repository.RealAccountRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 账号页的 ViewModel
 */
class AccountViewModel(private val repository: RealAccountRepository) : ViewModel() {
    /**
     * Collection begins at construction, and the value is an empty list until the repository first
     * emits.
     */
    val accounts = repository.accounts.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** 登录并保存账号；onDone 收到失败原因，成功时为 null */
    fun signIn(email: String, password: String, onDone: (String?) -> Unit) = viewModelScope.launch {
        // On failure, onDone gets the exception's message, or its toString when the message is
        // null. On success it gets null.
        onDone(runCatching { repository.signIn(email, password) }.exceptionOrNull()?.let { it.message ?: "$it" })
    }

    fun remove(account: Account) = viewModelScope.launch { repository.remove(account) }
}
