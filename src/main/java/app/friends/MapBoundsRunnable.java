/*
 * Moves a map camera to show a list of JSON points. With one point, the camera centers on that
 * point's latitude and longitude. Otherwise, the precomputed bounds become a LatLngBounds with
 * scaled padding. The update reaches the map by passing a parcel to the map delegate. Any failure,
 * including a wrapped RemoteException, goes to j3.b_2.l, and run then returns quietly.
 */
package app.friends;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlinx.coroutines.CoroutineScope;

public final class MapBoundsRunnable implements Runnable {
    public final a3.a_2 mapHolder;
    public final ArrayList points;
    public final c3.c_2 bounds;
    public final float padding;

    public MapBoundsRunnable(CoroutineScope coroutineScope, a3.a_2 mapHolder, ArrayList points, c3.c_2 bounds, float padding) {
        this.mapHolder = mapHolder;
        this.points = points;
        this.bounds = bounds;
        this.padding = padding;
    }

    @Override
    public final void run() {
        try {
            K3.c_2 cameraUpdate;
            // Exactly one point takes the centering path. Zero or several points take the bounds
            // path, which first checks that bounds.c is not NaN.
            if (this.points.size() == 1) {
                JSONObject point = (JSONObject) this.points.get(0);
                cameraUpdate = a3.c_2.w(new LatLng(point.optDouble("latitude"), point.optDouble("longitude")));
            } else {
                c3.c_2 bounds = this.bounds;
                com.google.android.gms.common.internal.F_2.j("no included points", !Double.isNaN(bounds.c));
                // The padding factor scales 56 and the result is truncated. Example: a factor of
                // 2.75 gives (int) 154.0 = 154.
                int paddingPx = (int) (56 * this.padding);
                // LatLngBounds takes the southwest corner first, so a and c form that corner and b
                // and d form the northeast one.
                cameraUpdate = a3.c_2.v(new LatLngBounds(new LatLng(bounds.a, bounds.c), new LatLng(bounds.b, bounds.d)), paddingPx);
            }
            // Moves the map camera through the map delegate
            try {
                zza delegate = this.mapHolder.a;
                S2.a_2 value = (S2.a_2) cameraUpdate.b;
                Parcel parcel = delegate.zza();
                zzc.zzg(parcel, value);
                delegate.zzc(4, parcel);
                return;
            } catch (RemoteException e) {
                // A failed remote call is wrapped in A1.o_2 so that the outer catch handles it
                // like any other failure.
                throw new A1.o_2(e);
            }
        } catch (Throwable th) {
            j3.b_2.l(th);
            return;
        }
    }
}
