/*
 * Keeps at most one pending check-in reminder job in WorkManager under a fixed unique name, and
 * cancels that job together with its notification.
 */
package app.friends

import android.app.NotificationManager
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.belvanex.friendpicker.CheckinReminderWorker
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit

object CheckinReminderScheduler {

    // Schedules the reminder five minutes before the given instant.
    @JvmStatic
    fun scheduleCheckinReminder(
        context: Context,
        instant: Instant
    ) {
        // The delay is the time until the instant minus five minutes, so an instant 20 minutes
        // away gives 900000 ms.
        val l = Duration.between(Instant.now(), instant).minusMinutes(5L).toMillis()
        // An instant already within five minutes, or in the past, clamps to zero so the worker
        // runs at once.
        val l2 = if (l < 0L) 0L else l
        val e = OneTimeWorkRequest.Builder(CheckinReminderWorker::class.java)
        val timeUnit = TimeUnit.MILLISECONDS
        e.setInitialDelay(l2, timeUnit)
        val v = e.build()
        val workManager = WorkManager.getInstance(context)
        // REPLACE cancels any earlier reminder, so scheduling again moves the reminder instead of
        // adding a second one.
        workManager.enqueueUniqueWork(
            "checkin-reminder",
            ExistingWorkPolicy.REPLACE,
            v
        )
    }

    @JvmStatic
    fun cancelCheckinReminder(
        context: Context
    ) {
        // Uses the same unique name as scheduling, then clears the fixed-id notification if a
        // NotificationManager is available.
        WorkManager.getInstance(context).cancelUniqueWork("checkin-reminder")
        (context.getSystemService(NotificationManager::class.java) as NotificationManager?)?.cancel(7701)
    }
}
