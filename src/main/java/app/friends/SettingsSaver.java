/*
 * Forwards a location request to LocationConsentUtils.handleLocationRequest with the stored mode,
 * flag state, time state, context and preferences. The constructor takes these values in a
 * different order from the call, so matching arguments by position is not enough.
 */
package app.friends;

import android.content.Context;
import android.content.SharedPreferences;
import app.location.LocationConsentUtils;

public final class SettingsSaver implements a4.a_2 {
   public final int mode;
   public final Context context;
   public final SharedPreferences prefs;
   public final I.e0_2 timeState;
   public final I.Z_2 flagState;

   public SettingsSaver(int mode, I.Z_2 flagState, I.e0_2 timeState, Context context, SharedPreferences prefs) {
      super();
      this.mode = mode;
      this.context = context;
      this.prefs = prefs;
      this.timeState = timeState;
      this.flagState = flagState;
   }

   @Override
   public final Object invoke() {
      I.e0_2 timeState = this.timeState;
      I.Z_2 flagState = this.flagState;
      LocationConsentUtils.handleLocationRequest(this.mode, flagState, timeState, this.context, this.prefs);
      return N3.p_2.a;
   }
}
