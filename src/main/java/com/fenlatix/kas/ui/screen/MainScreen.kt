package com.fenlatix.kas.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.fenlatix.kas.R
import com.fenlatix.kas.ui.navigation.Screen
import com.fenlatix.kas.ui.viewmodel.DownloadViewModel

/**
 * 主界面：底部导航栏与各页面的 NavHost
 */
@Composable
fun MainScreen() {
    val navController = rememberNavController()
    // Activity 范围：切换页面时下载继续进行
    val downloads: DownloadViewModel = viewModel(factory = DownloadViewModelFactory())
    val items = listOf(
        BottomNavItem(stringResource(R.string.tab_accounts), Icons.Default.Person, Screen.Account.route),
        BottomNavItem(stringResource(R.string.tab_search), Icons.Default.Search, Screen.Search.route),
        BottomNavItem(stringResource(R.string.tab_downloads), Icons.Default.Download, Screen.Download.route),
        BottomNavItem(stringResource(R.string.tab_settings), Icons.Default.Settings, Screen.Setting.route),
    )
    val current by navController.currentBackStackEntryAsState()
    val idArgument = listOf(navArgument("id") { type = NavType.LongType })
    Scaffold(
        bottomBar = {
            NavigationBar {
                items.forEach { item ->
                    NavigationBarItem(
                        selected = current?.destination?.route == item.route,
                        onClick = { navController.navigate(item.route) { launchSingleTop = true } },
                        icon = { Icon(item.icon, null) },
                        label = { Text(item.label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController, Screen.Account.route, Modifier.padding(padding)) {
            composable(Screen.Account.route) { AccountScreen(onAdd = { navController.navigate(Screen.AddAccount.route) }) }
            composable(Screen.AddAccount.route) { AddAccountScreen(onDone = { navController.popBackStack() }) }
            composable(Screen.Search.route) {
                SearchScreen { appId, countryCode -> navController.navigate(Screen.ProductDetailByAppId.buildRoute(appId, countryCode)) }
            }
            composable(
                "product_detail_by_app_id/{appId}?countryCode={countryCode}",
                listOf(navArgument("countryCode") { type = NavType.StringType; nullable = true }),
            ) {
                ProductDetailScreen(it.arguments!!.getString("appId")!!, it.arguments!!.getString("countryCode")) { navController.popBackStack() }
            }
            composable(Screen.Download.route) {
                DownloadScreen(
                    onAction = { id -> navController.navigate("${Screen.PackageDetail.route}/$id") },
                    onResultClick = { id -> navController.navigate("${Screen.PurchaseResult.route}/$id") },
                    viewModel = downloads,
                )
            }
            composable("${Screen.PackageDetail.route}/{id}", idArgument) {
                PackageDetailScreen(it.arguments!!.getLong("id"), downloads) { navController.popBackStack() }
            }
            composable("${Screen.PurchaseResult.route}/{id}", idArgument) {
                PurchaseResultScreen(it.arguments!!.getLong("id"), downloads) { navController.popBackStack() }
            }
            composable(Screen.Setting.route, content = settingScreenContent)
        }
    }
}
