package com.fenlatix.kas

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import com.fenlatix.kas.ui.screen.MainScreen
import com.fenlatix.kas.ui.screen.ScreenEffectAction

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { KasTheme { MainScreen() } }
    }
}

/**
 * 应用主题：状态栏取主色，深色主题下主色较浅，因此用深色图标
 */
@Composable
fun KasTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    val colorScheme = if (dark) darkColorScheme() else lightColorScheme()
    val view = LocalView.current
    SideEffect { ScreenEffectAction(view, colorScheme, dark)() }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
