/*
 * Holds one shared OkHttp client with a 20-second call timeout, plus a Handler bound to the main
 * thread's looper.
 */
package app.friends

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object HttpClient {
    val client = OkHttpClient.Builder()
        .callTimeout(20, TimeUnit.SECONDS)
        .build()

    val mainHandler = Handler(Looper.getMainLooper())
}
