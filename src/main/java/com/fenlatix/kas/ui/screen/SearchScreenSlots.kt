/*
 * Provides a search icon slot with no contentDescription, so screen readers skip it; its body
 * matches productSearchIcon.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val searchIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null,
    )
}
