/*
 * Coroutine body that rebuilds the in-memory id maps from the "pending_off" string set in the
 * consent preferences. It empties AppStateHolder.selectedIds and then marks each stored id as
 * selected (TRUE) and as pending with FALSE. It never suspends and finishes in one call.
 */
package app.friends;

import android.content.Context;

import java.util.Set;

import app.location.LocationConsentUtils;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.collections.EmptySet;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import results.CoroutineUtils;
import kotlinx.coroutines.CoroutineScope;

public final class PendingOffLoader extends SuspendLambda implements Function2 {
    public final Context context;

    public PendingOffLoader(Context context, Continuation completion) {
        super(2, completion);
        this.context = context;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new PendingOffLoader(this.context, completion);
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return ((PendingOffLoader) create(((CoroutineScope) scope), ((Continuation) continuation))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object sourcedata) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(sourcedata);
        // selectedIds is emptied first so that only ids from the stored set stay selected.
        // pendingIds is not cleared, so its other entries remain and matching ids are overwritten.
        AppStateHolder.selectedIds.clear();
        // Restore the ids still waiting to be turned off.
        Set<String> pendingOff = LocationConsentUtils.getConsentPreferences(this.context).getStringSet("pending_off", EmptySet.INSTANCE);
        // A null set is treated like an empty one, leaving selectedIds empty and pendingIds
        // untouched.
        if(pendingOff == null) {
            pendingOff = EmptySet.INSTANCE;
        }
        for(Object object1: pendingOff) {
            String str = (String)object1;
            // For the stored set {"a","b"}, both maps gain a and b, with pendingIds holding FALSE
            // and selectedIds holding TRUE for each.
            AppStateHolder.pendingIds.put(str, Boolean.FALSE);
            AppStateHolder.selectedIds.put(str, Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
