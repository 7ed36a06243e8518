/*
 * Obtains a Google ID token credential, builds an auth credential from its token and starts a
 * FirebaseAuth task. When reauthRequired is false, that task runs on the default instance. When it
 * is true, the task runs on an instance obtained from the current user. Progress is reported only
 * through the three states. At the start, loading goes true and the message is cleared.
 * Afterwards, SignInResultListener settles them when the task completes, or the catch block
 * settles them if any earlier step throws. The coroutine returns once the listener is attached,
 * not when authentication finishes.
 */
package app.friends

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import likes.LikeState

suspend fun googleSignInCoroutine(
    context: Context,
    useServerClientId: Boolean,
    reauthRequired: Boolean,
    loadingState: MutableState<Boolean>,
    messageState: MutableState<String>,
    resultState: MutableState<Boolean>
)
{
    loadingState.value = true
    messageState.value = ""

    try
    {
        // The id is looked up by name at run time, so a missing resource yields 0 rather than a
        // build error. A 0 becomes the missing-client-id error just below.
        val webClientIdResId =
            context.resources.getIdentifier("default_web_client_id", "string", context.packageName)

        if (webClientIdResId == 0)
        {
            throw IllegalArgumentException(context.getString(R.string.friend_picker_error_web_client_missing))
        }

        val googleIdOption: m1.k_2 = if (useServerClientId)
        {
            val webClientId = context.getString(webClientIdResId)
            // Only this branch rejects an empty id; the other branch passes the string through
            // unchecked.
            require(webClientId.isNotEmpty()) { "serverClientId should not be empty" }
            g3.a_2(webClientId)
        }
        else
        {
            g3.b_2(context.getString(webClientIdResId))
        }

        val credentialResponse = R2.b_2.c(
            context,
            m1.i_2(arrayListOf(googleIdOption).toList())
        )

        val credential = credentialResponse.a
        // Any other credential class or type string ends in the unexpected-credential error.
        if (credential !is m1.h_2 ||
            credential.a != "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")
        {
            throw IllegalArgumentException(context.getString(R.string.friend_picker_error_unexpected_credential))
        }

        val googleIdTokenCredential = LikeState.googleIdTokenFromBundle(credential.b as Bundle)

        val googleAuthCredential =
            n3.o_2(googleIdTokenCredential.c, null)
        val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
        val currentUser = firebaseAuth.f

        // This exception also goes through the catch block, so the user sees whichever text that
        // block's tests pick, not this message.
        if (reauthRequired && currentUser == null)
        {
            throw IllegalStateException(context.getString(R.string.friend_picker_state_google_not_connected))
        }

        val authTask = if (reauthRequired)
        {
            val tenantedAuth = j3.g_2.e((currentUser as o3.e_2).c)
            FirebaseAuth.getInstance(tenantedAuth).b(
                currentUser,
                googleAuthCredential
            )
        }
        else
        {
            firebaseAuth.a(googleAuthCredential)
        }

        authTask.addOnCompleteListener(
            SignInResultListener(
                reauthRequired,
                context,
                loadingState,
                resultState,
                messageState
            )
        )
    }
    catch (exception: Exception)
    {
        loadingState.value = false

        // The tests run in order. Any message containing reauth, in any case, wins even for an
        // n1.b_2. Next, n1.b_2 gives the cancelled text, and everything else gets the generic
        // failure text.
        messageState.value = when
        {
            exception.localizedMessage.orEmpty().contains("reauth", ignoreCase = true) ->
                context.getString(R.string.friend_picker_error_reauth_required)

            exception is n1.b_2 ->
                context.getString(R.string.friend_picker_error_google_signin_cancelled)

            else ->
                context.getString(R.string.friend_picker_error_google_signin_failed)
        }

        Log.w("FriendPickerAuth", "Google credential request failed", exception)
    }
}
