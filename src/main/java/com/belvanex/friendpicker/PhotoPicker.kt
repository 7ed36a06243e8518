/*
 * Runs resizedPhoto on the IO dispatcher with any exception caught, then reports back through
 * shared Compose state: the photo string on success, a status message on failure.
 */
package com.belvanex.friendpicker

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun pickPhoto(
    context: Context,
    uri: Uri,
    photoBusy: MutableState<Boolean>,
    photo: MutableState<String?>,
    status: MutableState<String>,
) {
    val photoResult = withContext(Dispatchers.IO) { runCatching { resizedPhoto(context, uri) } }
    // Reset on both outcomes, before either result is applied.
    photoBusy.value = false
    if (photoResult.isSuccess) {
        photo.value = photoResult.getOrThrow()
    }
    if (photoResult.exceptionOrNull() != null) {
        status.value = "Cannot use this photo. Choose another image."
    }
}
