/*
 * Finishes a sign-in task by clearing the busy flag. It sets successState only when the task
 * succeeded with signInRequired true, then shows the success text, an empty message or the failure
 * text. A failed task leaves successState untouched.
 */
package app.friends

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SignInResultListener<T>(
    val signInRequired: Boolean,
    val context: Context,
    val busyState: MutableState<Boolean>,
    val successState: MutableState<Boolean>,
    val messageState: MutableState<String>
) : OnCompleteListener<T>
{
    override fun onComplete(task: Task<T>)
    {
        busyState.value = false

        if (task.isSuccessful && signInRequired)
        {
            successState.value = true
        }

        messageState.value = if (task.isSuccessful)
        {
            if (signInRequired) context.getString(R.string.friend_picker_state_signed_in_success) else ""
        }
        else
        {
            context.getString(R.string.friend_picker_error_google_signin_failed)
        }
    }
}
