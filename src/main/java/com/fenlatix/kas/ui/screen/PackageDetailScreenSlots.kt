/*
 * Provides two icon slots, share and delete, each carrying a fixed text label that screen readers
 * announce.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val shareIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Share,
      contentDescription = "分享",
    )
}
/**
 * Draws only the glyph; any click handling must come from whatever wraps this slot.
 */
internal val deleteIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = "删除",
    )
}
