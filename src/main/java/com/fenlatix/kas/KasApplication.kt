package com.fenlatix.kas

import android.app.Application
import androidx.room.Room
import com.fenlatix.kas.data.db.AppDatabase
import com.fenlatix.kas.data.remote.AppleStoreClient

/**
 * 应用入口：持有数据库与商店客户端。商店地址读自设置 store_url，缺省为 R.string.store_url。
 */
class KasApplication : Application() {
    val database by lazy { Room.databaseBuilder(this, AppDatabase::class.java, "kas.db").build() }
    val appleStoreClient by lazy {
        AppleStoreClient { getSharedPreferences("settings", MODE_PRIVATE).getString("store_url", null) ?: getString(R.string.store_url) }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: KasApplication
        fun getInstance() = instance
    }
}
