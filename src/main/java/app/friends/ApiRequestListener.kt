/*
 * Turns a finished token task into an authenticated JSON call to the backend. onComplete reads a
 * bearer token from the task result, builds an OkHttp request from the stored path, method and
 * body, and enqueues it on the shared ApiClient.client. The outcome goes back through the stored
 * callback as a JSONObject or an error string. The constructor values are untyped and cast on use,
 * so onComplete needs an (Any?, String?) -> Unit callback, a JSONObject or null body, and a String
 * path and method.
 */
package app.friends

import android.os.CancellationSignal
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import app.res.string
import com.belvanex.friendpicker.FriendPickerApp
import com.belvanex.friendpicker.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import java.io.IOException
import java.util.concurrent.Executor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class ApiRequestListener(
    val callback: Any?,
    val body: Any?,
    val path: Any?,
    val method: Any?
) : OnCompleteListener<Any?>, OnFailureListener {

    override fun onComplete(task: Task<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val callback = callback as (Any?, String?) -> Unit
        val body = body as JSONObject?
        val path = path as String
        val method = method as String
        // A failed task, a null result or a null value inside it gives no token, and the callback
        // then gets the localized not-signed-in message without any network call.
        val token = if (task.isSuccessful) {
            (task.result as n3.m_2?)?.a
        } else {
            null
        }
        if (token == null) {
            callback(null, FriendPickerApp.string(R.string.error_not_signed_in))
            return
        }
        // A null body is sent as an empty JSON object, and the GET and DELETE branches below
        // ignore requestBody.
        val info = body?.toString() ?: "{}"
        val requestBody = info.toRequestBody(ApiHelper.JSON_MEDIA_TYPE)
        val builder = Request.Builder()
        builder.url("https://api.service.example/api/app/$path")
        builder.addHeader("Authorization", "Bearer $token")
        // Matching is exact and case-sensitive, so "post" or "PATCH" both fall through to a GET.
        when (method) {
            "PUT" -> builder.put(requestBody)
            "POST" -> builder.post(requestBody)
            "DELETE" -> builder.delete()
            else -> builder.get()
        }
        val request = builder.build()
        ApiClient.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Connection errors, timeouts and cancellation arrive here; the exception message
                // is passed as the error, or the class name when the message is null.
                callback(null, e.message ?: e.javaClass.simpleName)
            }

            override fun onResponse(call: Call, response: Response) {
                // use() closes the response. A 2xx body is passed as a JSONObject (null when it is
                // not one); for a non-2xx status, the response text is passed as the error. The
                // callback runs on the OkHttp worker thread, not the main thread.
                response.use {
                    val text = it.body?.string()
                    // A 2xx response whose text is empty or not a JSON object reaches the callback
                    // as (null, null), so a null error does not guarantee data.
                    if (it.isSuccessful) callback(text?.let { body -> runCatching { JSONObject(body) }.getOrNull() }, null) else callback(null, text)
                }
            }
        })
    }

    override fun onFailure(e: Exception) {
        CredentialProviderPlayServicesImpl.`$r8$lambda$DXdUqnt3NaHNieUz1yrHmEmv_IE`(
            callback as CredentialProviderPlayServicesImpl,
            body as CancellationSignal,
            path as Executor,
            method as m1.d_2,
            e
        )
    }
}
