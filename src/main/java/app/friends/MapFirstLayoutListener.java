/*
 * Fits an osmdroid MapView to a list of points at a given zoom once the map reports its first
 * layout, when the view's size is known; the layout bounds passed in are not used.
 */
package app.friends;

import android.view.View;

import java.util.ArrayList;

import org.osmdroid.views.MapView;

public final class MapFirstLayoutListener implements MapView.OnFirstLayoutListener {
    public final ArrayList points;
    public final MapView mapView;
    public final float zoom;
    public MapFirstLayoutListener(ArrayList arrayList, MapView mapView, float zoom) {
        this.points = arrayList;
        this.mapView = mapView;
        this.zoom = zoom;

    }

    @Override
    public void onFirstLayout(View view, int i, int i2, int i3, int i4) {
        InviteMapUpdater.fitMapToPoints(this.points, this.mapView, this.zoom);
    }
}
