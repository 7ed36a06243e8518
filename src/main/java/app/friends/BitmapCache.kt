package app.friends

import android.graphics.Bitmap
import android.util.LruCache

/**
 * LRU bitmap cache whose size is measured in KiB.
 */
class BitmapCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    /**
     * Integer division, so a bitmap under 1024 bytes counts as zero toward maxSize.
     */
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
}
