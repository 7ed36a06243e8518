/*
 * Holds up to three captured values and, when invoked, runs the action that kind selects. Kind 0
 * writes a worker's progress to the database inside nested c, o and k calls, and only when the
 * spec's state is 2. The other kinds send an API request, handle location or notification
 * permission, pick media, like a post or save an emergency contact list. Kind 0 returns null, any
 * other kind returns N3.p_2.a.
 */
package app.work.tasks;

import I.Z_2;
import I.e0_2;

import W1.t_2;

import app.friends.ApiHelper;
import app.friends.AppStateHolder;
import app.friends.EmergencyContact;
import app.core.ResponseHandler;
import app.friends.SafetyUi;
import app.location.LocationConsentUtils;
import app.media.MediaPicker;
import app.posts.LikeState;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import java.util.List;
import java.util.UUID;

// One class for several captured actions; "kind" selects which one runs.
public final class ProgressAction implements a4.a_2 {

    /**
     * Values 0 to 5 each pick their own case; any other value runs the default branch.
     */
    public final int kind;

    public final Object first;
    public final Object second;
    public final Object third;

    public ProgressAction(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ProgressUpdater updater = (ProgressUpdater) this.first;
                UUID id = (UUID) this.second;
                W1.f data = (W1.f) this.third;
                String uuid = id.toString();
                t_2 logger = t_2.e();
                logger.a(ProgressUpdater.TAG, "Updating progress for " + id + " (" + data + ")");
                WorkDatabase workDatabase = updater.database;
                // In this case, o runs only after the body succeeds and k runs on both the success
                // and failure paths, each path calling it once.
                workDatabase.c();
                try {
                    f2.p_2 workSpec = workDatabase.t().h(uuid);
                    // A missing spec throws; the catch below logs it, calls k and rethrows.
                    if (workSpec == null) {
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    }
                    // State 2 is RUNNING.
                    if (workSpec.b == 2) {
                        f2.m_2 progress = new f2.m_2(uuid, data);
                        f2.n_2 workProgressDao = workDatabase.s();
                        // The progress write gets its own c, o and k calls on the database held by
                        // the progress DAO, with k in finally so it runs even when the write
                        // fails.
                        WorkDatabase workDatabase_Impl = (WorkDatabase_Impl) workProgressDao.a;
                        workDatabase_Impl.b();
                        workDatabase_Impl.c();
                        try {
                            ((f2.b_2) workProgressDao.b).f(progress);
                            workDatabase_Impl.o();
                        } finally {
                            workDatabase_Impl.k();
                        }
                    } else {
                        // Another state is only logged as a warning; the outer o still runs
                        // afterward.
                        t_2.e().h(ProgressUpdater.TAG, "Ignoring setProgressAsync(...). WorkSpec (" + uuid + ") is not in a RUNNING state.");
                    }
                    workDatabase.o();
                } catch (Throwable th) {
                    try {
                        t_2.e().d(ProgressUpdater.TAG, "Error updating Worker progress", th);
                        throw th;
                    } finally {
                        workDatabase.k();
                    }
                }
                workDatabase.k();
                return null;
            }
            case 1: {
                final a4.c_2 callback = (a4.c_2) this.first;
                final Context context = (Context) this.second;
                e0_2 intState = (e0_2) this.third;
                // The ResponseHandler with kind 4 receives the callback, context and int state to
                // act on the response.
                ApiHelper.request("me/free", "DELETE", null, new ResponseHandler(callback, context, intState, 4));
                break;
            }
            case 2: {
                Context context = (Context) this.first;
                a4.c_2 callback = (a4.c_2) this.second;
                c.j_2 requester = (c.j_2) this.third;
                // With permission already held, consent is stored as agreed, the shared counter is
                // raised by one (for example 3 becomes 4) and the callback gets TRUE.
                if (LocationConsentUtils.hasLocationPermission(context)) {
                    LocationConsentUtils.getConsentPreferences(context).edit().putBoolean("agreed", true).apply();
                    e0_2 updateState = AppStateHolder.refreshCounter;
                    updateState.h(updateState.g() + 1);
                    callback.invoke(Boolean.TRUE);
                    break;
                } else {
                    // Without permission, fine and coarse location are both requested and the
                    // callback is not invoked here.
                    requester.N(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                    break;
                }
            }
            case 3: {
                Context context = (Context) this.first;
                c.j_2 requester = (c.j_2) this.second;
                Z_2 mutableState = (Z_2) this.third;
                // Android 13 and later need the notification permission first.
                boolean needsPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Y0.c_2.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED;
                // Below Android 13, or with the permission already granted, the state moves
                // straight to "location".
                if (needsPermission) {
                    requester.N("android.permission.POST_NOTIFICATIONS");
                    break;
                } else {
                    mutableState.setValue("location");
                    break;
                }
            }
            case 4:
                MediaPicker.pick((Context) this.first,
                        (String) this.second,
                        (Z_2) this.third);
                break;
            case 5: {
                String postId = (String) this.first;
                Z_2 likeState = (Z_2) this.second;
                Z_2 countState = (Z_2) this.third;

                LikeState.like(
                        postId,
                        likeState,
                        countState
                );
                break;
            }
            default: {
                EmergencyContact contact = (EmergencyContact) this.first;
                Z_2 contactsState = (Z_2) this.second;
                final Context context = (Context) this.third;
                // The new list from O3.n_2.S of the current contacts and this contact is passed to
                // saveContacts together with the state.
                List addOrReplace = O3.n_2.S((List) contactsState.getValue(), contact);
                SafetyUi.saveContacts(context, contactsState, addOrReplace);
                break;
            }
        }
        return N3.p_2.a;
    }
}
