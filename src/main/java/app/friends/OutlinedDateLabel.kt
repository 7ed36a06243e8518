/*
 * Draws the icon named in the class comment, then a spacer, then one string joining label and
 * dateTime formatted with English day and month names.
 */
package app.friends

import F.E3
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Button content: an icon followed by "label: date". */
class OutlinedDateLabel(
    @JvmField val label: String,
    @JvmField val dateTime: ZonedDateTime,
    @JvmField val dateOnly: Boolean,
) : a4.f {
  override fun b(
      scope: Any?,
      composerArg: Any?,
      changedArg: Any?,
  ): Any? {
    val composer = composerArg as I.o_2
    val changed = (changedArg as Number).toInt()
    if ((changed and 0x11) == 16 && composer.B()) {
      composer.R()
    } else {
      F.X0_2.b(b3.c_2.y(), null, androidx.compose.foundation.layout.c_2.j(U.o_2.a, 18), 0L, composer, 432, 8)
      r.c_2.c(composer, androidx.compose.foundation.layout.c_2.n(8))
      // With dateOnly true a value prints like "Tue, 4 Mar 2025", otherwise like "Tue, 4 Mar ·
      // 3:05 PM"; Locale.ENGLISH keeps these names fixed on any device locale, and dateTime is
      // shown in its own zone.
      val formatter =
          DateTimeFormatter.ofPattern(if (dateOnly) "EEE, d MMM yyyy" else "EEE, d MMM · h:mm a", Locale.ENGLISH)
      val dateText = dateTime.format(formatter)

      // Label "Due" with a date-only value yields "Due: Tue, 4 Mar 2025".
      E3.b("$label: $dateText", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
    }
    return N3.p_2.a
  }
}
