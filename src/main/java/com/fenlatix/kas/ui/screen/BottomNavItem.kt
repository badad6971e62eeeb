/*
 * Holds one bottom navigation entry: its label, icon and destination route.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val label: String,
    val icon: ImageVector,
    val route: String
)
