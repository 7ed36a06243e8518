// Stand-in for the device's Google account provider (Google Play services' Credential Manager provider, which
// can't be had here). androidx.credentials finds it through the service meta-data in the app's manifest, as it
// finds the real one. It holds the local accounts of the setting google.accounts (comma-separated e-mail
// addresses; a JVM system property): "Sign in with Google" gives the first, the account chooser the last. Its
// Google ID token is URL-safe Base64 of {"sub", "email", "name"}, which the Firebase stand-in reads.
package accounts

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.UUID
import java.util.concurrent.Executor
import org.json.JSONObject

/** The manifest entry that names the provider. */
class GoogleAccountProviderHolder : Service() {
    override fun onBind(intent: Intent?) = null
}

class GoogleAccountProvider(private val context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val accounts = System.getProperty("google.accounts", "friend@example.com").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val account = request.credentialOptions.firstNotNullOfOrNull {
            when (it) {
                is GetSignInWithGoogleOption -> accounts.firstOrNull()
                is GetGoogleIdOption -> accounts.lastOrNull()
                else -> null
            }
        }
        executor.execute {
            if (account == null) callback.onError(NoCredentialException("No Google account on this device."))
            else callback.onResult(GetCredentialResponse(GoogleIdTokenCredential.Builder().setId(account).setIdToken(idToken(account)).build()))
        }
    }

    private fun idToken(email: String): String {
        val claims = JSONObject().put("sub", UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString())
            .put("email", email).put("name", email.substringBefore('@'))
        return Base64.encodeToString(claims.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("Google accounts are not created here.")) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}
