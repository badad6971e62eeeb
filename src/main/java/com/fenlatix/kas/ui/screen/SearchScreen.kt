/*
 * A form with App ID and country fields, both held in remembered local state. Its button passes
 * the trimmed values to onOpen, with no check beyond the blank test.
 */
package com.fenlatix.kas.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fenlatix.kas.R

/**
 * 按 App ID（可选国家）打开商品详情；App ID 为空时不跳转
 */
@Composable
fun SearchScreen(onOpen: (appId: String, countryCode: String?) -> Unit) {
    var appId by remember { mutableStateOf("") }
    var country by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedTextField(appId, { appId = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.app_id)) }, singleLine = true)
        OutlinedTextField(country, { country = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.country_code)) }, singleLine = true)
        // An App ID of only spaces counts as blank and does nothing. A blank country becomes null
        // after trimming: " 123 " with " " gives onOpen("123", null), while "us" is passed as
        // "us".
        Button(onClick = { if (appId.isNotBlank()) onOpen(appId.trim(), country.trim().ifEmpty { null }) }, Modifier.fillMaxWidth()) {
            searchIcon()
            Text(stringResource(R.string.open_app))
        }
    }
}
