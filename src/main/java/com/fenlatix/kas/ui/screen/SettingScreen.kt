/*
 * Shows a fixed list of four rows that cannot be clicked: language, about with the installed
 * version, feedback, and notice. Each pairs a title and supporting text with a decorative icon.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.fenlatix.kas.R

/**
 * 设置页：语言、关于（版本）、反馈与使用提示
 */
@Composable
fun SettingScreen() {
    val context = LocalContext.current
    // Reads this app's own package info. versionName may be null, and orEmpty turns that into an
    // empty string for the setting_version format.
    val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    Column {
        // Only the language row fills its trailing slot, and it fills it with content that draws
        // nothing.
        ListItem({ Text(stringResource(R.string.setting_language)) }, supportingContent = { Text(stringResource(R.string.setting_language_value)) },
            leadingContent = languageIcon, trailingContent = emptyContent)
        ListItem({ Text(stringResource(R.string.setting_about)) }, supportingContent = { Text(stringResource(R.string.setting_version, version)) },
            leadingContent = infoIcon)
        ListItem({ Text(stringResource(R.string.setting_feedback)) }, supportingContent = { Text(stringResource(R.string.setting_feedback_value)) },
            leadingContent = feedbackIcon)
        ListItem({ Text(stringResource(R.string.setting_notice)) }, supportingContent = { Text(stringResource(R.string.setting_notice_value)) },
            leadingContent = warningIcon)
    }
}
