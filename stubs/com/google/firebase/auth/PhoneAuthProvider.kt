// Stand-in for Firebase's phone sign-in (see FirebaseAuth.kt). No SMS is sent: as with Firebase's test numbers,
// only the numbers of the setting firebase.auth.testPhoneNumbers ("+<number>=<6-digit code>", comma-separated;
// a JVM system property) get a code, and that code signs the number's user in.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String) : AuthCredential("phone")

class PhoneAuthOptions private constructor(
    internal val phoneNumber: String,
    internal val timeoutMillis: Long,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
) {
    class Builder internal constructor() {
        private var phoneNumber = ""
        private var timeoutMillis = 60_000L
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(number: String) = apply { phoneNumber = number }
        fun setTimeout(timeout: Long, unit: TimeUnit) = apply { timeoutMillis = unit.toMillis(timeout) }
        /**
         * The activity is dropped in this stub, unlike Firebase, which uses it for reCAPTCHA and
         * SMS auto-retrieval.
         */
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun build() = PhoneAuthOptions(phoneNumber, timeoutMillis, checkNotNull(callbacks) { "Callbacks are required." })
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder()
    }
}

class PhoneAuthProvider private constructor() {
    class ForceResendingToken internal constructor()

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(error: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }

    companion object {
        /** Verification ids handed out, with their numbers. */
        internal val pending = mutableMapOf<String, String>()

        internal fun testNumbers(): Map<String, String> =
            System.getProperty("firebase.auth.testPhoneNumbers", "+919999999999=123456").split(',')
                .map { it.trim().split('=') }.filter { it.size == 2 }.associate { (number, code) -> number to code }

        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val main = Handler(Looper.getMainLooper())
            if (options.phoneNumber !in testNumbers()) {
                main.post {
                    options.callbacks.onVerificationFailed(
                        FirebaseAuthException("ERROR_OPERATION_NOT_ALLOWED", "SMS can't be sent here; use a test phone number."),
                    )
                }
                return
            }
            val id = UUID.randomUUID().toString()
            pending[id] = options.phoneNumber
            main.post { options.callbacks.onCodeSent(id, ForceResendingToken()) }
            main.postDelayed({ options.callbacks.onCodeAutoRetrievalTimeOut(id) }, options.timeoutMillis)
        }

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
    }
}
