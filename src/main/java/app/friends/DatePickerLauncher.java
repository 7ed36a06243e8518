/*
 * Opens the platform date picker dialog, seeded with the stored date. Its listener receives the
 * same callback, context, date and single-use flag, so the dialog's result goes through
 * DateSetListener back to onDateSelected.
 */
package app.friends;

import android.app.DatePickerDialog;
import android.content.Context;
import java.time.ZonedDateTime;

public final class DatePickerLauncher implements a4.a_2 {
   public final Context context;
   public final ZonedDateTime date;
   public final boolean isSingleUse;
   public final a4.c_2 onDateSelected;

   public DatePickerLauncher(a4.c_2 onDateSelected, Context context, ZonedDateTime date, boolean isSingleUse) {
      super();
      this.context = context;
      this.date = date;
      this.isSingleUse = isSingleUse;
      this.onDateSelected = onDateSelected;
   }

   @Override
   public final Object invoke() {
      a4.c_2 onDateSelected = this.onDateSelected;
      DateSetListener listener = new DateSetListener(onDateSelected, context, date, isSingleUse);
      // For 15 March the dialog is seeded with year 2024-style values year, month 2 and day 15.
      int year = date.getYear();
      // DatePickerDialog months are zero-based
      int month = date.getMonthValue() - 1;
      int dayOfMonth = date.getDayOfMonth();
      DatePickerDialog dialog = new DatePickerDialog(context, listener, year, month, dayOfMonth);
      // Sets the minimum to one second before now, so earlier days cannot be chosen while today
      // stays selectable.
      dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
      dialog.show();
      return N3.p_2.a;
   }
}
