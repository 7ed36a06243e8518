/*
 * Implements single-argument callbacks for location consent, auth and lifecycle wiring, map setup,
 * snackbars, form input and contact picking, with kind selecting the branch in invoke. Both
 * constructors only store kind and the two untyped slots, so each caller must pair a kind with
 * values of the types its branch casts to. Branches that register an observer or listener return a
 * DisposeAction or LifecycleDisposeAction holding what they registered. Kind 7 returns the map
 * view, and every other branch returns Unit.
 */
package app.friends

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.Lifecycle
import app.lifecycle.ObserverAdapter
import app.location.LocationConsentUtils
import com.google.android.gms.maps.MapView
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.osmdroid.views.MapView as OsmMapView

class ShareResultHandler : (Any?) -> Any? {
    val kind: Int
    val primary: Any?
    val secondary: Any?

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * This constructor sets the same fields with the parameters in a different order and requires
     * primary to be a MutableState.
     */
    constructor(secondary: Any?, primary: MutableState<*>, kind: Int) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (this.kind) {
            0 -> {
                // Kind 0 resets the pending value to null and counts only confirmed answers.
                val pendingValue = primary as MutableState<Boolean?>
                val counter = secondary as MutableIntState
                val confirmed = p1 as Boolean
                pendingValue.value = null
                if (confirmed) counter.intValue++
            }
            1 -> {
                LocationConsentUtils.setGroupLocationEnabled(primary as Context, secondary as String, p1 as Boolean)
            }
            2 -> {
                val lifecycle = secondary as Lifecycle
                val state = primary as MutableState<*>
                // The returned action holds this lifecycle and observer.
                val observer = ObserverAdapter(state, 1)
                lifecycle.addObserver(observer)
                return DisposeAction(0, lifecycle, observer)
            }
            3 -> {
                val context = primary as Context
                val onResult = secondary as (Boolean) -> Unit
                val result = p1 as Map<*, *>
                // Location counts as granted if either the fine or the coarse entry is true; a
                // missing key counts as false.
                val granted = result["android.permission.ACCESS_FINE_LOCATION"] == true ||
                    result["android.permission.ACCESS_COARSE_LOCATION"] == true
                // The answer is stored as agreed and the shared revision counter is bumped before
                // onResult runs.
                LocationConsentUtils.getConsentPreferences(context).edit().putBoolean("agreed", granted).apply()
                LocationConsentState.revision.intValue++
                onResult.invoke(granted)
            }
            4 -> {
                val auth = secondary as FirebaseAuth
                val state = primary as MutableState<*>
                val listener = AuthStateObserver(state)
                auth.addAuthStateListener(listener)
                return DisposeAction(1, auth, listener)
            }
            5 -> {
                val scope = primary as CoroutineScope
                val snackbarHostState = secondary as SnackbarHostState
                val text = p1 as String
                scope.launch {
                    snackbarHostState.showSnackbar(text)
                }
            }
            6 -> {
                val lifecycle = primary as Lifecycle
                val mapView = secondary as MapView
                val observer = ObserverAdapter(mapView, 2)
                lifecycle.addObserver(observer)
                // Brings a map view up to the lifecycle's current state: a STARTED lifecycle gets
                // onStart, and a RESUMED one gets both onStart and onResume, since RESUMED ranks
                // above STARTED.
                if (lifecycle.currentState >= Lifecycle.State.STARTED) {
                    mapView.onStart()
                }
                if (lifecycle.currentState >= Lifecycle.State.RESUMED) {
                    mapView.onResume()
                }
                return LifecycleDisposeAction(lifecycle, observer, mapView, 1)
            }
            7 -> {
                val mapView = secondary as MapView
                val state = primary as MutableState<*>
                // The view is returned at once, while the map itself is delivered later through
                // MapReadyHandler.
                mapView.getMapAsync(MapReadyHandler(state))
                return mapView
            }
            8 -> {
                val lifecycle = primary as Lifecycle
                val mapView = secondary as OsmMapView
                val observer = ObserverAdapter(mapView, 3)
                lifecycle.addObserver(observer)
                // The osmdroid view gets onResume only when the lifecycle is already resumed; this
                // branch makes no onStart call.
                if (lifecycle.currentState >= Lifecycle.State.RESUMED) {
                    mapView.onResume()
                }
                return LifecycleDisposeAction(lifecycle, observer, mapView, 2)
            }
            9 -> {
                val values = primary as SnapshotStateMap<String, String>
                val field = secondary as InputField
                var value = p1 as String
                val key = field.key
                if (field.number) {
                    // Number fields keep only digits, so 12a3 becomes 123.
                    value = value.filter { it.isDigit() }
                }
                // The entry is stored under field.key, not field.name.
                values.put(key, i4.e_2.h0(field.name, value))
            }
            else -> {
                val context = secondary as Context
                val contacts = primary as MutableState<List<ShareMember>>
                val result = p1 as ActivityResult
                val uri = result.data?.data
                // Only a successful pick that carries a data URI is read; a cancelled pick changes
                // nothing.
                if (result.resultCode == Activity.RESULT_OK && uri != null) {
                    // runCatching absorbs query failures and leaves the list unchanged.
                    runCatching {
                        context.contentResolver
                            .query(uri, arrayOf("display_name", "data1"), null, null, null)
                            ?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    val name = cursor.getString(0) ?: ""
                                    // The phone keeps only digits and plus signs before it is
                                    // checked for blankness or duplicates.
                                    val phone = (cursor.getString(1) ?: "").filter { it.isDigit() || it == '+' }
                                    // At most five contacts, each phone number only once
                                    if (!phone.isBlank() && contacts.value.size < 5) {
                                        if (contacts.value.none { it.phone == phone }) {
                                            // A blank contact name falls back to the phone number
                                            // as the display name.
                                            val displayName = if (name.isBlank()) phone else name
                                            TrustedContacts.save(context, contacts, contacts.value + ShareMember(displayName, phone))
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        }
        return Unit
    }
}
