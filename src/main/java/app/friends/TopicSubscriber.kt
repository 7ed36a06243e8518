/*
 * Every 15 minutes, when notifications may be posted, fetches the messaging token and passes it to
 * handleMessagingToken with the topic. Runs until the coroutine is cancelled.
 */
package app.friends

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging

private suspend fun TopicSubscriber(context: Context, topic: String) {
    while (true) {
        // Android versions before 13 need no runtime notification permission; newer ones must have
        // POST_NOTIFICATIONS granted, or the token fetch is skipped until the next cycle.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU ||
            androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token -> handleMessagingToken(topic, token) }
        }
        // 15 × 60 × 1000 = 900,000 ms between attempts.
        kotlinx.coroutines.delay(15 * 60 * 1000L)
    }
}
