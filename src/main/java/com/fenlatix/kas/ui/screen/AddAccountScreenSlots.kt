/*
 * Supplies a composable lambda that draws the security icon in the theme's primary color.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * A null contentDescription leaves the icon unannounced by screen readers, marking it as
 * decorative.
 */
internal val securityIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Security,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.primary,
    )
}
