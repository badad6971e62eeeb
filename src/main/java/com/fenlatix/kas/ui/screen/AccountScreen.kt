package com.fenlatix.kas.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenlatix.kas.R
import com.fenlatix.kas.ui.viewmodel.AccountViewModel

/**
 * 账号列表：点击一行显示或隐藏该账号的详情
 */
@Composable
fun AccountScreen(onAdd: () -> Unit, viewModel: AccountViewModel = viewModel(factory = AccountViewModelFactory())) {
    val accounts by viewModel.accounts.collectAsState()
    val visibleEmails = remember { mutableStateOf(setOf<String>()) }
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = onAdd) { Icon(Icons.Default.Add, stringResource(R.string.add_account)) }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (accounts.isEmpty()) item { Text(stringResource(R.string.no_accounts)) }
            items(accounts) { account ->
                val visible = account.email in visibleEmails.value
                Card(Modifier.fillMaxWidth().clickable(onClick = ScreenEffectAction(account, visibleEmails, !visible))) {
                    Column(Modifier.padding(16.dp)) {
                        Text(account.email, style = MaterialTheme.typography.titleMedium)
                        if (visible) {
                            Text(stringResource(R.string.account_details, account.name, account.countryCode))
                            TextButton(onClick = { viewModel.remove(account) }) { Text(stringResource(R.string.delete)) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 添加账号：邮箱和密码登录商店，成功后保存并返回
 */
@Composable
fun AddAccountScreen(onDone: () -> Unit, viewModel: AccountViewModel = viewModel(factory = AccountViewModelFactory())) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    val emptyMessage = stringResource(R.string.fill_email_password)
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        securityIcon()
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.email)) },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.password)) },
            singleLine = true, visualTransformation = PasswordVisualTransformation())
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(onClick = {
            if (email.isBlank() || password.isEmpty()) message = emptyMessage
            else viewModel.signIn(email.trim(), password) { if (it == null) onDone() else message = it }
        }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.sign_in)) }
    }
}
