package app.friends;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class ParentTouchInterceptor implements View.OnTouchListener {
    // Keeps the parent from intercepting on down and move, releases it on up and cancel.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // Action codes: 0 is down, 2 is move, 1 is up, 3 is cancel. Any other action returns
        // without touching the parent.
        if (actionMasked == 0 || actionMasked == 2) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else {
            if (actionMasked != 1 && actionMasked != 3) {
                return false;
            }
            ViewParent parent2 = view.getParent();
            if (parent2 != null) {
                parent2.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Always returns false, so the view still receives and handles every event itself.
        return false;
    }
}
