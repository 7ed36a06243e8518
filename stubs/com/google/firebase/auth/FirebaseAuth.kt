// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here). It keeps the
// signed-in user for the app's run and tells its listeners on sign-in and sign-out. A Google ID token from the
// Google account stand-in (stubs/accounts) signs in that account's user; a phone number signs in as Firebase's
// test numbers do, with the numbers and codes of the setting in PhoneAuthProvider.kt. Its users live in memory.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import org.json.JSONObject

class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

interface AuthResult {
    val user: FirebaseUser?
}

abstract class AuthCredential internal constructor(val provider: String)

internal class GoogleAuthCredential(val idToken: String) : AuthCredential(GoogleAuthProvider.PROVIDER_ID)

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken.orEmpty())
}

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<AuthStateListener>()
    internal val users = mutableMapOf<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        main.post { listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    /**
     * Only this stub's Google and phone credentials sign in; any other credential fails here,
     * unlike Firebase, which also accepts email and other providers.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = try {
            when (credential) {
                is GoogleAuthCredential -> googleUser(credential)
                is PhoneAuthCredential -> phoneUser(credential)
                else -> throw FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "Unsupported credential.")
            }
        } catch (e: FirebaseAuthException) {
            return Tasks.forException(e)
        }
        currentUser = user
        tell()
        return Tasks.forResult(result(user))
    }

    fun signOut() {
        currentUser = null
        tell()
    }

    private fun tell() = listeners.toList().forEach { listener -> main.post { listener.onAuthStateChanged(this) } }

    private fun googleUser(credential: GoogleAuthCredential): FirebaseUser {
        val account = googleAccount(credential.idToken)
        val sub = account.optString("sub")
        return users.values.firstOrNull { it.googleSub == sub }
            ?: FirebaseUser(this, "g-$sub", null, account.optString("name").ifBlank { null })
                .also { it.googleSub = sub; users[it.uid] = it }
    }

    private fun phoneUser(credential: PhoneAuthCredential): FirebaseUser {
        val number = PhoneAuthProvider.pending[credential.verificationId]
        if (number == null || PhoneAuthProvider.testNumbers()[number] != credential.smsCode) {
            throw FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid.")
        }
        return users.values.firstOrNull { it.phoneNumber == number }
            ?: FirebaseUser(this, "p${number.filter(Char::isDigit)}", number, null).also { users[it.uid] = it }
    }

    /**
     * Links only Google credentials, unlike Firebase, which also links phone and other
     * credentials.
     */
    internal fun link(user: FirebaseUser, credential: AuthCredential): Task<AuthResult> {
        if (credential !is GoogleAuthCredential) {
            return Tasks.forException(FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "Unsupported credential."))
        }
        val sub = try { googleAccount(credential.idToken).optString("sub") } catch (e: FirebaseAuthException) { return Tasks.forException(e) }
        if (users.values.any { it !== user && it.googleSub == sub }) {
            return Tasks.forException(FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account."))
        }
        user.googleSub = sub
        return Tasks.forResult(result(user))
    }

    private fun result(signedIn: FirebaseUser) = object : AuthResult { override val user = signedIn }

    /** A Google ID token of the account stand-in: URL-safe Base64 of {"sub", "email", "name"}. */
    private fun googleAccount(idToken: String): JSONObject =
        runCatching { JSONObject(String(Base64.decode(idToken, Base64.URL_SAFE), Charsets.UTF_8)) }
            .getOrNull()?.takeIf { it.optString("sub").isNotBlank() }
            ?: throw FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The Google ID token is malformed.")

    companion object {
        // Needs no FirebaseApp, unlike Firebase, whose getInstance throws when the default app is
        // not initialized.
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
