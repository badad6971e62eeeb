/*
 * Supplies a back-arrow icon slot with a fixed spoken label and a spacer slot.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val backArrowIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.ArrowBack,
      contentDescription = "返回",
    )
}
/**
 * Takes LazyItemScope as its receiver so it fits as a lazy list item body, where it adds an empty
 * block 16 dp tall.
 */
internal val listSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(
      modifier = Modifier.height(16.dp),
    )
}
