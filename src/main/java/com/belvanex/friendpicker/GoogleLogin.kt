/*
 * Shows a Google sign-in screen, or, when link is true, a panel that attaches a Google identity to
 * the Firebase user already signed in. Both modes share one flow: Credential Manager returns a
 * Google ID token, which becomes a Firebase credential that either signs in or is linked to the
 * current user. isLoading and statusMessage carry the progress of that flow back into the UI. In
 * sign-in mode, a phone login screen can take over the composable until its callback hands control
 * back.
 */
package com.belvanex.friendpicker

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.launch

@Composable
fun GoogleLogin(link: Boolean = false, onDismiss: (() -> Unit)? = null) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var showPhoneOtp by remember { mutableStateOf(false) }

    // Computed once per composition entry: true only if a user is signed in and one of their
    // providers has the id google.com. It seeds accountLinked, so the link panel opens already in
    // its linked state.
    val existingGoogle = remember { FirebaseAuth.getInstance().currentUser?.providerData?.any { it.providerId == "google.com" } == true }
    var accountLinked by remember { mutableStateOf(existingGoogle) }

    // While this flag is set, PhoneLogin replaces everything below, and its callback clears the
    // flag to return here.
    if (showPhoneOtp) {
        PhoneLogin { showPhoneOtp = false }
        return
    }

    var isLoading by remember { mutableStateOf(false) }
    var showHelp by remember { mutableStateOf(false) }
    var statusMessage by remember { mutableStateOf("") }
    // alternative picks the account chooser instead of the Sign in with Google flow; link decides link vs. sign-in
    fun signInWithGoogle(alternative: Boolean) {
        // The coroutine runs in the composition's scope, so getCredential can suspend while the
        // system account UI is open.
        scope.launch {
            isLoading = true
            statusMessage = ""
            try {
                // getIdentifier returns 0 when the app has no string resource with this name. The
                // throw then lands in the catch below, which shows the generic failure message
                // because this text contains neither "reauth" nor a cancellation.
                val webClientResource = context.resources.getIdentifier("default_web_client_id", "string", context.packageName)
                if (webClientResource == 0) throw IllegalArgumentException("Enable Google sign-in in Firebase and replace app/google-services.json, then rebuild.")
                val credentialManager = CredentialManager.create(context)
                // With alternative set, the request lists every account on the device, not only
                // previously authorised ones, and never auto-selects. Otherwise it uses the Sign
                // in with Google option built from the same client id.
                val googleOption = if (alternative) GetGoogleIdOption.Builder()
                    .setServerClientId(context.getString(webClientResource))
                    .setFilterByAuthorizedAccounts(false)
                    .setAutoSelectEnabled(false)
                    .build() else GetSignInWithGoogleOption.Builder(context.getString(webClientResource)).build()
                val request = GetCredentialRequest.Builder().addCredentialOption(googleOption).build()
                val response = credentialManager.getCredential(context, request)
                val credential = response.credential
                // Only a custom credential of the Google ID token type is accepted; anything else
                // fails with a prompt to pick a Google account.
                if (credential !is CustomCredential || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    throw IllegalArgumentException("Choose a Google account.")
                }
                val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
                val firebaseCredential = GoogleAuthProvider.getCredential(idToken, null)
                val auth = FirebaseAuth.getInstance()
                val linkingUser = auth.currentUser
                // This check comes before the !! below, so the non-null assertion is reached only
                // when a user exists.
                if (link && linkingUser == null) throw IllegalStateException("Sign in to your existing account first.")
                val task = if (link) linkingUser!!.linkWithCredential(firebaseCredential) else auth.signInWithCredential(firebaseCredential)
                // The coroutine ends before Firebase finishes, so isLoading is cleared only here
                // or in the catch. accountLinked flips only on a successful link, never on a plain
                // sign-in.
                task.addOnCompleteListener {
                    isLoading = false
                    if (it.isSuccessful && link) accountLinked = true
                    statusMessage = if (it.isSuccessful) {
                        if (link) "Google linked. Your profile and groups are preserved." else "Signed in."
                    } else {
                        "Google sign-in failed: ${it.exception?.localizedMessage.orEmpty()}. If Google already belongs to another account, do not delete either account; contact support."
                    }
                }
            } catch (error: Exception) {
                isLoading = false
                val message = error.localizedMessage.orEmpty()
                // The message text is tested before the exception type, so a cancellation whose
                // message mentions reauth gets the re-authentication hint.
                if (message.contains("reauth", ignoreCase = true)) {
                    statusMessage = "Google needs you to sign in again on this phone. Choose another account below, or open Google account settings and finish signing in."
                } else if (error is GetCredentialCancellationException) {
                    statusMessage = "Sign-in was cancelled or could not finish. Try again when ready."
                } else {
                    statusMessage = "Google sign-in could not finish. Try another account. If it still fails, check your phone’s Google sign-in and the app’s Firebase configuration."
                }
                Log.w("FriendPickerAuth", "Google credential request failed", error)
            }
        }
    }

    // Sign-in mode shows GoldenLoginPage, with the help sheet layered on top while showHelp is
    // set, then returns before the link panel.
    if (!link) {
        GoldenLoginPage(
            busy = isLoading,
            message = statusMessage,
            onGoogle = { signInWithGoogle(false) },
            onLegacy = { showPhoneOtp = true },
            onNotices = onDismiss,
            onAlternative = { signInWithGoogle(true) },
            onAccountSettings = { showHelp = true },
        )
        if (showHelp) SignInHelp(onClose = { showHelp = false })
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Your Google account", style = MaterialTheme.typography.titleLarge)
        if (accountLinked) Text("Google is linked. Your profile and groups are preserved.")
        else {
            Text("Link Google before signing out to keep your existing profile and groups.")
            // Because link is true here, passing false selects the Sign in with Google option, and
            // the result is linked rather than used to sign in.
            Button(onClick = { signInWithGoogle(false) }, modifier = Modifier.fillMaxWidth(), enabled = !isLoading) { Text(if (isLoading) "Connecting…" else "Link Google account") }
        }
        if (statusMessage.isNotBlank()) Text(statusMessage)
    }
}
