/*
 * JSON and HTTP helpers shared by the friend screens. request checks for a signed-in Firebase user
 * and fetches that user's ID token without forcing a refresh. When the token task completes,
 * ApiRequestListener receives the callback, body, path and method. The JSON readers turn missing
 * or null fields into empty lists, empty strings or null instead of throwing.
 */
package app.friends

import app.util.ErrorText
import com.belvanex.friendpicker.R
import com.google.firebase.auth.FirebaseAuth
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject

object ApiHelper {

    @JvmField
    val JSON_MEDIA_TYPE: MediaType =
        "application/json".toMediaType()

    @JvmStatic
    fun getObjectList(obj: JSONObject, key: String): List<JSONObject> {
        // A missing key, or a value that is not an array, gives an empty list.
        val optJSONArray = obj.optJSONArray(key) ?: return emptyList()
        val list = ArrayList<JSONObject>()
        for (i in 0 until optJSONArray.length()) {
            val optJSONObject = optJSONArray.optJSONObject(i)
            // Elements that are not objects are dropped, so [{"a":1}, 5, null] yields one object.
            if (optJSONObject != null) {
                list.add(optJSONObject)
            }
        }
        return list
    }

    @JvmStatic
    fun request(
        path: String,
        method: String = "GET",
        body: JSONObject? = null,
        callback: (JSONObject?, String?) -> Unit
    ) {
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser == null) {
            // When no user is signed in, the callback gets a null result and an error text, and no
            // request is made.
            callback.invoke(null, ErrorText.fromResource(R.string.error_signed_out))
        } else {
            currentUser.getIdToken(false).addOnCompleteListener(
                ApiRequestListener(
                    callback, body, path, method
                )
            )
        }
    }

    @JvmStatic
    fun getPhotoVersion(obj: JSONObject): Long? {
        // A field that is absent or JSON null gives null. Otherwise optLong applies, which returns
        // 0 for a value it cannot read as a number.
        return if (!obj.has("photo_version") || obj.isNull("photo_version")) null else obj.optLong(
            "photo_version"
        )
    }

    @JvmStatic
    fun getStringOrEmpty(obj: JSONObject, key: String): String {
        // isNull is also true for a missing key, so absent and null both give "".
        return if (obj.isNull(key)) "" else obj.optString(key)
    }
}
