/*
 * Implements a single Function2 whose behaviour is chosen by kind, with payload cast to whatever
 * type that branch needs. Kinds 0 and 1 find the next delimiter in a character sequence from a
 * start index and return its index and length as a Pair, or null when none is found. Kind 2 posts
 * a status message for a location sharing session, and kind 3 marks group ids in a map. Any other
 * kind, including the 4 set by the ComposableLambda constructor, renders themed content.
 */
package app.profile

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import app.friends.LocationSharingSession
import app.friends.StatusMessages
import app.friends.ThemedContent
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONObject

/** Shared implementation of several two-argument lambdas; [kind] selects which one runs. */
public class DispatchingInvoker(
  public val payload: Any,
  public val kind: Int
) : Function2<Any?, Any?, Any?> {
  /**
   * Always sets kind 4 and ignores its second argument, which sends calls to the else branch.
   */
  public constructor(content: ComposableLambda, ignored: Int) : this(content as Any, 4)

  public override operator fun invoke(arg1: Any?, arg2: Any?): Any? {
    return when (this.kind) {
        0 -> {
          val delimiters = payload as CharArray
          val sequence = arg1 as CharSequence
          val index = sequence.indexOfAny(delimiters, arg2 as Int, false)
          // Each delimiter is one character, so the length is always 1; for example, "a,b" from 0
          // gives Pair(1, 1).
          if (index >= 0) Pair(index, 1) else null
        }
        1 -> {
          @Suppress("UNCHECKED_CAST")
          val delimiters = payload as List<String>
          val sequence = arg1 as CharSequence
          val startIndex = arg2 as Int
          val match: Pair<Int, String>? = if (delimiters.size == 1) {
            val delimiter = delimiters.single()
            val index = sequence.indexOf(delimiter, startIndex, false)
            if (index >= 0) Pair(index, delimiter) else null
          } else {
            var found: Pair<Int, String>? = null
            // Starts below zero are clamped to 0. The first index with any match wins, and at that
            // index the earlier list entry wins: ["ab", "a"] in "xab" gives (1, "ab").
            for (index in startIndex.coerceAtLeast(0)..sequence.length) {
              // String receivers compare through the String overload of regionMatches
              val delimiter = if (sequence is String) {
                delimiters.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
              } else {
                delimiters.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
              }
              if (delimiter != null) {
                found = Pair(index, delimiter)
                break
              }
            }
            found
          }
          // Reports the delimiter's length instead of its text, turning (1, "ab") into (1, 2).
          match?.let { Pair(it.first, it.second.length) }
        }
        2 -> {
          val session = payload as LocationSharingSession
          var message = arg2 as String?
          if (!session.isMuted) {
            if (message == null) {
              // Without a message, the current time is formatted, for example as "3:05 PM", and
              // inserted into a string resource.
              val time = Instant.now().atZone(ZoneId.of("Asia/Kolkata"))
                .format(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH))
              message = session.context.getString(2131624222, time)
            }
            StatusMessages.post(message)
          }
          Unit
        }
        3 -> {
          @Suppress("UNCHECKED_CAST")
          val groups = payload as MutableMap<String, Boolean>
          // A null arg1 or a missing "group_ids" array leaves the map unchanged, and repeated ids
          // are simply set to true again.
          val ids = (arg1 as JSONObject?)?.optJSONArray("group_ids")
          if (ids != null) {
            for (i in 0 until ids.length()) {
              groups[ids.getString(i)] = true
            }
          }
          Unit
        }
        else -> {
          ThemedContent(payload as ComposableLambda, arg1 as Composer, updateChangedFlags(7))
          Unit
        }
    }
  }
}
