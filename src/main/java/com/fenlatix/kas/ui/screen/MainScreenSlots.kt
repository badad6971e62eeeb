/*
 * Defines a navigation destination body that ignores its back-stack entry and always shows
 * SettingScreen.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal val settingScreenContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingScreen()
}
