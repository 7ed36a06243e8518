/*
 * Records that the explanation has been shown, resets the counter state to 0, and then starts live
 * sharing with the stored mode.
 */
package app.friends;

import android.content.Context;
import android.content.SharedPreferences;
import app.location.LocationConsentUtils;
import com.belvanex.friendpicker.LiveShareService;

public final class ExplainedOnceAction implements a4.a_2 {
   public final SharedPreferences prefs;
   public final Context context;
   public final int mode;
   public final I.e0_2 state;

   public ExplainedOnceAction(SharedPreferences prefs, Context context, int mode, I.e0_2 state) {
      super();
      this.prefs = prefs;
      this.context = context;
      this.mode = mode;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      // apply() queues the preference write asynchronously, so the flag may not yet be on disk
      // when live sharing starts.
      this.prefs.edit().putBoolean("explained", true).apply();
      LocationConsentUtils.setCounterValue(this.state, 0);
      I.f0_2 untilState = LiveShareService.untilState;
      LiveShareController.startLiveShare(this.context, this.mode);
      return N3.p_2.a;
   }
}
