/*
 * Performs one of two screen side effects, chosen by constructor. The account form adds or removes
 * that account's email in a mutable set state. The view form colours the hosting activity's status
 * bar with the scheme's primary colour and sets the status-bar icon appearance.
 */
package com.fenlatix.kas.ui.screen

import android.app.Activity
import android.view.View
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowInsetsControllerCompat
import com.fenlatix.kas.data.model.Account

internal class ScreenEffectAction private constructor(
  private val mode: Int,
  private val flag: Boolean,
  private val target: Any,
  private val subject: Any,
) : () -> Unit {
  constructor(account: Account, emails: MutableState<Set<String>>, visible: Boolean) :
    this(0, visible, account, emails)

  constructor(view: View, scheme: ColorScheme, lightIcons: Boolean) :
    this(1, lightIcons, view, scheme)

  override fun invoke() {
    when (mode) {
      0 -> {
        val account = target as Account
        @Suppress("UNCHECKED_CAST") val emails = subject as MutableState<Set<String>>
        // A new set is assigned rather than mutated, so state observers see the change. For
        // example, {"a"} with visible true and email "b" becomes {"a", "b"}, and adding an email
        // already present leaves the set equal.
        emails.value =
          if (flag) emails.value + account.email
          else emails.value - account.email
      }

      else -> {
        // The view's context must itself be an Activity, or the cast throws.
        val window = (target as View).context.let { (it as Activity).window }
        window.statusBarColor = (subject as ColorScheme).primary.toArgb()
        // True requests the light status bar appearance, which draws dark icons.
        WindowInsetsControllerCompat(window, target as View).isAppearanceLightStatusBars = flag
      }
    }
  }
}
