/*
 * Builds DownloadViewModel instances for a ViewModelProvider. It first ensures a "downloads"
 * folder exists under the app's external files directory, then hands that folder, the download
 * task DAO and the Apple Store client to a new RealDownloadRepository. The requested class is
 * ignored and the result is cast to T unchecked, so the factory fits only DownloadViewModel
 * requests.
 */
package com.fenlatix.kas.ui.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenlatix.kas.KasApplication
import com.fenlatix.kas.data.repository.RealDownloadRepository
import com.fenlatix.kas.ui.viewmodel.DownloadViewModel
import java.io.File

/**
 * DownloadViewModel 的工厂类，用于创建带有依赖注入的 ViewModel
 */
class DownloadViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val app = KasApplication.getInstance()
        
        // When getExternalFilesDir returns null, File treats "downloads" as a relative path.
        val downloadDir = File(app.getExternalFilesDir(null), "downloads")
        if (!downloadDir.exists()) {
            // mkdirs also creates missing parent folders.
            downloadDir.mkdirs()
        }
        
        val downloadRepository = RealDownloadRepository(
            downloadTaskDao = app.database.downloadTaskDao(),
            appleStoreClient = app.appleStoreClient,
            downloadDirectory = downloadDir
        )
        // 使用 ViewModel(repository) 构造函数，ViewModel会自动注册到ViewModelStore
        // 工厂只负责创建，不主动注册
        return DownloadViewModel(downloadRepository) as T
    }
}
