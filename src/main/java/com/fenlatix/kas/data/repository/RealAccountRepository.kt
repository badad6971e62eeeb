package com.fenlatix.kas.data.repository

import com.fenlatix.kas.data.db.AccountDao
import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.data.remote.AppleStoreClient

/**
 * 账号仓库：已保存的账号，经商店登录并保存，删除
 */
class RealAccountRepository(
    private val accountDao: AccountDao,
    private val appleStoreClient: AppleStoreClient,
) {
    val accounts = accountDao.getAll()

    suspend fun signIn(email: String, password: String) = accountDao.insert(appleStoreClient.login(email, password))

    suspend fun remove(account: Account) = accountDao.delete(account)
}
