/*
 * Opens a map at the latitude and longitude read from a JSON object, through ComponentsKt.openMap,
 * when run as a no-argument callback.
 */
package app.friends;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class LocationSetter implements Function0 {
   public final int kind;
   public final Context context;
   public final JSONObject json;

   public LocationSetter(Context context, JSONObject json, int kind) {
      this.kind = kind;
      this.context = context;
      this.json = json;
   }

   @Override
   public final Object invoke() {
      // Kind 0 and every other kind run the same steps, so kind has no effect here.
      switch(this.kind) {
      case 0: {
         String latitudeKey = "latitude";
         // org.json's optDouble returns NaN when the key is missing or not numeric, and that NaN
         // is passed on to openMap.
         double latitude = json.optDouble(latitudeKey);
         String longitudeKey = "longitude";
         double longitude = json.optDouble(longitudeKey);
         ComponentsKt.openMap(context, latitude, longitude);
         break;
      }
      default: {
         String latitudeKey = "latitude";
         double latitude = json.optDouble(latitudeKey);
         String longitudeKey = "longitude";
         double longitude = json.optDouble(longitudeKey);
         ComponentsKt.openMap(context, latitude, longitude);
      }
      }

      return Unit.INSTANCE;
   }
}
