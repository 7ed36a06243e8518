/*
 * Fills a shared user-id-to-bitmap cache for a friend list. Each missing photo is loaded with
 * PhotoLoader on the IO dispatcher and written back on the caller's context. Friends without a
 * photo version, and users already cached, are skipped, and loads run one after another.
 */
package app.friends

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LoadFriendPhotosCoroutine(
    private val friends: List<JSONObject>?,
    private val photosCache: SnapshotStateMap<String, Bitmap>,
    private val appContext: Context
) {

    suspend fun run() {
        if (friends == null) return
        for (friend in friends) {
            val version = ApiHelper.getPhotoVersion(friend) ?: continue
            val stringOrEmpty = ApiHelper.getStringOrEmpty(friend, "user_id")
            var bitmap: Bitmap? = photosCache.get(stringOrEmpty)
            if (bitmap == null) {
                val context = appContext
                val dispatcher = withContext(Dispatchers.IO) {
                    PhotoLoader(stringOrEmpty, version, context).invoke()
                }
                // A null load leaves no entry, so a later run tries that user again.
                if (dispatcher != null) {
                    photosCache.put(stringOrEmpty, dispatcher)
                }
            }
        }
    }
}
