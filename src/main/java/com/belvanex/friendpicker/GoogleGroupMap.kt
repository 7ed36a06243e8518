/*
 * Shows a group of people as photo markers on an embedded Google map inside Compose, and clears
 * that user's cached map preferences. personIcon draws each marker bitmap, and GoogleGroupMap
 * places one marker per person with coordinates. The map is only built when a Maps key is present.
 * A MapView lives for the composable's lifetime and follows the host lifecycle. The camera
 * auto-fits only when the set of located people changes, and a Re-center button forces a refit.
 */
package com.belvanex.friendpicker

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.Base64
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.File

/**
 * Preference files are found by listing the shared_prefs folder for names starting with
 * map_cache_<uid>. Each name has ".xml" stripped so it can be opened and cleared. If the folder
 * listing returns null, nothing happens.
 */
fun clearMapCaches(context:Context, uid:String) { File(context.applicationInfo.dataDir,"shared_prefs").listFiles()?.filter{it.name.startsWith("map_cache_$uid")}?.forEach{context.getSharedPreferences(it.name.removeSuffix(".xml"),Context.MODE_PRIVATE).edit().clear().apply()} }

// Marker bitmap: round photo (or initial) above a name label.
fun personIcon(p:JSONObject):Bitmap { val bitmap=Bitmap.createBitmap(160,100,Bitmap.Config.ARGB_8888); val canvas=Canvas(bitmap); val paint=Paint(Paint.ANTI_ALIAS_FLAG)
 // The outer circle has radius 29 and the photo is clipped to radius 25, leaving a 4 px colored
 // ring that marks live versus not live.
 paint.color=if(p.optBoolean("live")) 0xFFD6A21D.toInt() else 0xFF888888.toInt(); canvas.drawCircle(80f,32f,29f,paint)
 // A missing or undecodable photo ends up as null, either through a Base64 exception caught by
 // runCatching or a null decode, so the initial letter is drawn instead.
 val photo=runCatching{ val bytes=Base64.decode(text(p,"photo_base64"),Base64.DEFAULT); BitmapFactory.decodeByteArray(bytes,0,bytes.size) }.getOrNull()
 // save/restore keeps the circular clip from cutting off the label drawn below. The photo is
 // scaled into a 50×50 box, and after this it is no longer needed.
 if(photo!=null){ canvas.save(); val clip=Path(); clip.addCircle(80f,32f,25f,Path.Direction.CW); canvas.clipPath(clip); canvas.drawBitmap(photo,null,RectF(55f,7f,105f,57f),paint); canvas.restore(); photo.recycle() }
 else { paint.color=Color.WHITE; paint.textSize=28f; paint.textAlign=Paint.Align.CENTER; canvas.drawText(text(p,"display_name").take(1),80f,42f,paint) }
 // The label strip spans y 64–98 under the 64 px photo area, and names are cut to 15 characters to
 // fit the 160 px width.
 paint.color=Color.WHITE; canvas.drawRoundRect(0f,64f,160f,98f,8f,8f,paint); paint.color=Color.BLACK; paint.textSize=19f; paint.textAlign=Paint.Align.CENTER; canvas.drawText(text(p,"display_name").take(15),80f,88f,paint)
 return bitmap }

/**
 * Reads the Maps key from manifest metadata once. A blank key shows a setup message and returns
 * before any MapView exists.
 */
@Composable
fun GoogleGroupMap(people:List<JSONObject>) { val context=LocalContext.current; val key=remember { runCatching { context.packageManager.getApplicationInfo(context.packageName,PackageManager.GET_META_DATA).metaData?.getString("com.google.android.geo.API_KEY") }.getOrNull().orEmpty() }
 if(key.isBlank()){ Text("Google Maps needs setup. Use Standard map for now. Add the restricted Maps SDK key to local.properties and rebuild (instructions included in the ZIP)."); return }
 // MapView needs onCreate before its other lifecycle calls. fitKey stores the joined user_ids of
 // the last auto-fitted set.
 val lifecycle=LocalLifecycleOwner.current.lifecycle; val view=remember { MapView(context).apply{onCreate(null)} }; val mapState=remember { mutableStateOf<GoogleMap?>(null) }; val loaded=remember { mutableStateOf(false) }; val failedToLoad=remember { mutableStateOf(false) }; val fitKey=remember { mutableStateOf("") }
 // On dispose the view is paused, stopped and destroyed in that order.
 DisposableEffect(view,lifecycle){ val observer=LifecycleEventObserver{_,event->when(event){Lifecycle.Event.ON_START->view.onStart(); Lifecycle.Event.ON_RESUME->view.onResume(); Lifecycle.Event.ON_PAUSE->view.onPause(); Lifecycle.Event.ON_STOP->view.onStop(); else->Unit}}; lifecycle.addObserver(observer); if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) view.onStart(); if(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) view.onResume(); onDispose{lifecycle.removeObserver(observer); view.onPause(); view.onStop(); view.onDestroy()} }
 // getMapAsync delivers the map later, and putting it into mapState re-runs the effects keyed on
 // map.
 AndroidView({view.apply{getMapAsync{googleMap->mapState.value=googleMap; googleMap.uiSettings.isZoomControlsEnabled=true; googleMap.setOnMapLoadedCallback{loaded.value=true}}}}, Modifier.fillMaxWidth().height(340.dp))
 val map=mapState.value
 // Twelve seconds after a map arrives, a still-unloaded map flips failedToLoad.
 LaunchedEffect(map){delay(12_000); if(!loaded.value) failedToLoad.value=true}
 if(failedToLoad.value && !loaded.value) Text("Google map has not loaded. Check internet, Maps SDK activation and the Maps key restriction for this installed APK certificate. Choose Standard map above to continue.")
 // Clearing fitKey makes the next marker refresh refit too. The camera move is posted and wrapped
 // because newLatLngBounds throws before the view has a size.
 TextButton(onClick={fitKey.value=""; mapState.value?.let{googleMap->val located=people.filter{!it.isNull("latitude") && !it.isNull("longitude")}; if(located.isNotEmpty()){val bounds=LatLngBounds.Builder(); located.forEach{point->bounds.include(LatLng(point.optDouble("latitude"),point.optDouble("longitude")))}; view.post{runCatching{googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),70))}}}}}){ Text("Re-center") }
 // Keying on every person's serialized JSON redraws all markers whenever any field changes;
 // clear() removes the previous ones first.
 LaunchedEffect(map,people.joinToString{it.toString()},loaded.value){val googleMap=mapState.value?:return@LaunchedEffect; googleMap.clear(); val located=people.filter{!it.isNull("latitude") && !it.isNull("longitude")}; val boundsBuilder=LatLngBounds.Builder(); located.forEach{person->val position=LatLng(person.optDouble("latitude"),person.optDouble("longitude")); boundsBuilder.include(position); val icon=personIcon(person); val name=text(person,"display_name"); val activity=text(person, "updated_at"); googleMap.addMarker(MarkerOptions().position(position).title(name).snippet((if(person.optBoolean("live")) "Fresh: " else "Last location: ")+activityTime(activity)).icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f,0.5f)); icon.recycle()}
  // Auto-fit happens only when the located ids change. For example, "a, b" followed again by "a,
  // b" leaves the camera alone. A single person gets zoom 14 because bounds around one point have
  // no extent.
  if(located.isEmpty()) fitKey.value=""; val currentKey=located.joinToString{text(it,"user_id")}; if(located.isNotEmpty() && currentKey!=fitKey.value){view.post{runCatching{if(located.size==1) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(located[0].optDouble("latitude"),located[0].optDouble("longitude")),14f)) else googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),70))}}; fitKey.value=currentKey} }
}
