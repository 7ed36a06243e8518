/*
 * Builds a plain-text sign-in report and shows a help dialog that can copy it. signInDiagnostics
 * hashes the installed package's first signing certificate and adds the package name and Android
 * release. SignInHelp calls it only when the copy button is tapped, so each copy reflects the
 * current install, and leaves all closing to the caller's onClose.
 */
package com.belvanex.friendpicker

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import java.security.MessageDigest

fun signInDiagnostics(context: Context): String {
    // SHA-1 and SHA-256 fingerprints of the first signing certificate, or "" when none is found
    val signing = runCatching {
        // API 28 and up read signers through signingInfo, while older releases only offer the
        // deprecated signatures field, so the flag matches the running platform.
        val bytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES,
            ).signingInfo?.apkContentsSigners?.firstOrNull()?.toByteArray()
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES,
            ).signatures?.firstOrNull()?.toByteArray()
        }
        // A null byte array becomes an empty string through orEmpty, and any exception in the
        // block is replaced by the fallback text below.
        bytes?.let {
            // Each byte is masked with 0xFF so that -1 prints as FF rather than a sign-extended
            // value, and a 20-byte SHA-1 digest becomes 20 colon-joined pairs.
            listOf("SHA-1", "SHA-256").joinToString("\n") { algorithm ->
                val digest = MessageDigest.getInstance(algorithm).digest(it)
                "$algorithm: ${digest.joinToString(":") { byte -> "%02X".format(byte.toInt() and 0xFF) }}"
            }
        }.orEmpty()
    }.getOrElse { "Signing certificate unavailable" }
    return buildString {
        appendLine("FriendPicker Google sign-in")
        appendLine("Package: ${context.packageName}")
        appendLine("Android: ${Build.VERSION.RELEASE}")
        // An empty signing string still adds a blank line.
        appendLine(signing)
        append("No password, authentication token or private key is included.")
    }
}

@Composable
fun SignInHelp(onClose: () -> Unit) {
    val context = LocalContext.current
    // It is set once on copy and never reset, so the label keeps the copied text while the dialog
    // stays shown.
    var copied by remember { mutableStateOf(false) }
    // Both tapping outside and Done call onClose, because the dialog does not hide itself.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Google needs attention") },
        text = {
            Column {
                Text("If Google says reauthentication failed, open your phone’s Google account settings and complete any sign-in/security prompts. Then return and try again. You can also choose another Google account.")
                Text("If every account fails, the app owner should check that Google sign-in is enabled, the OAuth audience allows the tester, and this installed app’s signing fingerprint is registered in Firebase.")
                // runCatching swallows the failure when no activity handles the intent, so the tap
                // does nothing instead of crashing.
                TextButton(
                    onClick = {
                        runCatching { context.startActivity(Intent(Settings.ACTION_SYNC_SETTINGS)) }
                    },
                ) {
                    Text("Open account settings")
                }
                TextButton(
                    onClick = {
                        val clipboard = context.getSystemService(ClipboardManager::class.java)
                        clipboard.setPrimaryClip(
                            ClipData.newPlainText(
                                "FriendPicker sign-in details",
                                signInDiagnostics(context),
                            ),
                        )
                        copied = true
                    },
                ) {
                    Text(if (copied) "Details copied" else "Copy sign-in details for support")
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onClose) { Text("Done") }
        },
    )
}
