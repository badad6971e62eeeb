/*
 * Holds the leading-icon lambdas for the settings rows plus an empty slot filler. Each is a
 * reusable composable value that SettingScreen passes straight into a ListItem slot.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The icons here have null descriptions, so the text next to them must carry their meaning for
 * screen readers.
 */
internal val warningIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Warning,
      contentDescription = null,
    )
}
/**
 * Leads the about row, whose supporting text carries the version.
 */
internal val infoIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Info,
      contentDescription = null,
    )
}
/**
 * Leads the feedback row.
 */
internal val feedbackIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Feedback,
      contentDescription = null,
    )
}
/**
 * Renders nothing and adds no space. It fills a slot that requires a composable.
 */
internal val emptyContent: @Composable () -> Unit = {}
/**
 * Leads the language row, the one row that also uses emptyContent.
 */
internal val languageIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Language,
      contentDescription = null,
    )
}
