/*
 * Runs a two-stage phone sign-in screen on Firebase Authentication. The user enters a number and
 * ticks consent, then send checks the number and asks Firebase to deliver a code. Firebase's
 * callbacks store verificationId, and that value switches the screen to code entry. The UI, send,
 * signIn and those async callbacks all share this composable's local state. Writes to busy,
 * message, verificationId and retrySeconds trigger recomposition. busy disables input while a
 * request is running. A successful sign-in only clears busy here, and only a failure sets a
 * message.
 */
package com.belvanex.friendpicker

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

@Composable
fun PhoneLogin(onBack: () -> Unit) {
    // The hosting context must be an Activity, because PhoneAuthOptions.setActivity needs one; any
    // other context makes this cast throw.
    val activity = LocalContext.current as Activity
    val auth = remember { FirebaseAuth.getInstance() }
    // phone, code, verificationId and consent use rememberSaveable, so they survive configuration
    // changes such as rotation. busy, message and retrySeconds start over instead.
    var phone by rememberSaveable { mutableStateOf("+91") }
    var code by rememberSaveable { mutableStateOf("") }
    var verificationId by rememberSaveable { mutableStateOf<String?>(null) }
    var consent by rememberSaveable { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    // A countdown for resending, in seconds; 0 means a resend is allowed.
    var retrySeconds by remember { mutableIntStateOf(0) }

    // Counts the resend cooldown down by one second per step.
    LaunchedEffect(retrySeconds) { if (retrySeconds > 0) { delay(1_000); retrySeconds -= 1 } }

    // Both automatic verification and the manual verify button end here. busy is cleared whether
    // the sign-in succeeds or fails.
    fun signIn(credential: PhoneAuthCredential) {
        busy = true
        auth.signInWithCredential(credential).addOnCompleteListener { task ->
            busy = false
            if (!task.isSuccessful) message = "Verification failed. Check the code or request a new one."
        }
    }

    fun send() {
        // Spaces and hyphens are stripped, so "+44 20 7946-0000" becomes "+442079460000". The
        // regex needs "+", a non-zero digit and 7 to 14 more digits, which is 8 to 15 digits in
        // all. The default "+91" on its own fails.
        val normalized = phone.replace(" ", "").replace("-", "")
        if (!normalized.matches(Regex("\\+[1-9][0-9]{7,14}"))) {
            message = "Enter a complete number with country code, for example +91 followed by your 10-digit number."
            return
        }
        busy = true
        message = ""
        // Clears any earlier code, so a resend starts with an empty field.
        code = ""
        val options = PhoneAuthOptions.newBuilder(auth).setPhoneNumber(normalized).setTimeout(60, TimeUnit.SECONDS).setActivity(activity)
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // When Firebase verifies the number on its own, the user is signed in without
                // typing a code.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) = signIn(credential)
                override fun onVerificationFailed(error: FirebaseException) {
                    busy = false
                    val firebaseError = error as? FirebaseAuthException
                    // A FirebaseAuthException shows its errorCode; any other exception falls back
                    // to its class's simple name.
                    val detail = firebaseError?.errorCode ?: error::class.java.simpleName
                    message = "Firebase error: $detail"
                }
                override fun onCodeSent(sentId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    // Storing sentId switches the UI to the code stage. Setting retrySeconds to 60
                    // starts the LaunchedEffect countdown. The resend token is not kept, so "Send
                    // code again" makes a fresh request through send.
                    verificationId = sentId; busy = false; retrySeconds = 60
                    message = "Enter the verification code. Firebase test numbers use the code configured in the console; no SMS is sent for test numbers."
                }
                // Only clears busy; verificationId stays set, so the user can still type the code.
                override fun onCodeAutoRetrievalTimeOut(sentId: String) { busy = false }
            }).build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    Surface(Modifier.fillMaxSize(), color = Cream) {
        Column(Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painterResource(R.drawable.friendpicker_logo), contentDescription = "FriendPicker", modifier = Modifier.size(150.dp))
            Text("Welcome to FriendPicker", style = MaterialTheme.typography.headlineMedium)
            Text("Your phone number is your login. No email or password.")
            // The number is locked once a code is sent; "Change number" unlocks it.
            OutlinedTextField(value = phone, onValueChange = { phone = it }, modifier = Modifier.fillMaxWidth(), enabled = !busy && verificationId == null, label = { Text("Phone number") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
            Surface(shape = RoundedCornerShape(20.dp), color = Color(0xFFFFEDB4)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = consent, onCheckedChange = { consent = it }, enabled = !busy)
                    Text("I agree to sign in with my phone number and receive a verification code.")
                }
            }
            if (verificationId == null) {
                Button(onClick = { send() }, modifier = Modifier.fillMaxWidth(), enabled = consent && !busy) {
                    Text(if (busy) "Sending..." else "SEND CODE")
                }
            } else {
                // Keeps only digits and at most six, so pasting "12-34 567" gives "123456".
                OutlinedTextField(value = code, onValueChange = { code = it.filter(Char::isDigit).take(6) }, modifier = Modifier.fillMaxWidth(), enabled = !busy, label = { Text("Verification code") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
                // Enabled only when consent is ticked and exactly six digits are entered.
                Button(onClick = { verificationId?.let { signIn(PhoneAuthProvider.getCredential(it, code)) } }, modifier = Modifier.fillMaxWidth(), enabled = !busy && consent && code.length == 6) { Text("VERIFY AND ENTER") }
                // Stays disabled until the countdown reaches 0.
                TextButton(onClick = { send() }, enabled = !busy && consent && retrySeconds == 0) { Text(if (retrySeconds > 0) "Retry available in $retrySeconds s" else "Send code again") }
                // Clearing verificationId returns the screen to the first stage. consent and phone
                // are kept.
                TextButton(onClick = { verificationId = null; code = ""; message = "" }, enabled = !busy) { Text("Change number") }
            }
            if (busy) CircularProgressIndicator()
            if (message.isNotBlank()) Text(message)
            // Disabled while busy, so the user cannot leave during a pending request.
            TextButton(onClick = onBack, enabled = !busy) { Text("Back") }
        }
    }
}
