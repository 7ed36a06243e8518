// Stand-in for Firebase Authentication's user (see FirebaseAuth.kt). Its ID token is what the backend
// replacement (stubs/backend) reads: URL-safe Base64 of {"uid", "phone", "name"}.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

interface UserInfo {
    val providerId: String
}

class GetTokenResult internal constructor(val token: String?)

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val phoneNumber: String?,
    private val name: String?,
) {
    internal var googleSub: String? = null

    val providerData: List<UserInfo>
        get() = listOfNotNull("firebase", phoneNumber?.let { "phone" }, googleSub?.let { GoogleAuthProvider.PROVIDER_ID })
            .map { id -> object : UserInfo { override val providerId = id } }

    /**
     * forceRefresh is ignored here: unlike Firebase's signed, expiring JWT, this token never
     * changes for a user.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val claims = JSONObject().put("uid", uid).put("phone", phoneNumber ?: JSONObject.NULL).put("name", name ?: JSONObject.NULL)
        return Tasks.forResult(GetTokenResult(Base64.encodeToString(claims.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))
    }

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = auth.link(this, credential)
}
