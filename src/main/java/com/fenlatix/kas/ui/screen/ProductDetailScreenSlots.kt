/*
 * Supplies three slot lambdas: one that draws nothing and two decorative icons, search and clear.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Emits no UI, so passing it where a slot is required renders nothing in that place.
 */
internal val productEmptyContent: @Composable () -> Unit = {}
internal val productSearchIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null,
    )
}
internal val clearIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Clear,
      contentDescription = null,
    )
}
