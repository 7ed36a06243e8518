/*
 * Lets the user create, view and edit a profile: the name, a photo shrunk to a small JPEG in
 * Base64, and a fixed set of detail fields. ProfileConnection loads the current user from
 * "auth/me". It fills its Compose state from that JSON, switches between a read-only view and an
 * edit form, and sends the whole profile with a PUT to "profile". Photos picked from the gallery
 * go through resizedPhoto on the IO dispatcher before they reach state. Each network callback
 * first checks a shared active flag, so nothing is written after the screen leaves composition.
 */
package com.belvanex.friendpicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Pairs of JSON detail key and on-screen label; this order sets the order of fields in the form,
 * in the read-only view and in the saved details object.
 */
private val detailFields = listOf(
    "birthday" to "Birthday (MM-DD, e.g. 10-26)", "home_location" to "Place (city / town)", "work_location" to "Office or business location",
    "occupation" to "Occupation / business", "family_count" to "Number of family members", "family_names" to "Family members' names",
    "languages" to "Languages", "about" to "About me"
)

/**
 * Returns the picked image as NO_WRAP Base64 JPEG text, with its longest side at most 512 px and
 * turned upright. It throws IllegalArgumentException for images it can't size or for output over
 * 500,000 bytes, and IllegalStateException when decoding fails. The URI is opened three times:
 * once for bounds, once for pixels, once for EXIF.
 */
internal fun resizedPhoto(context: Context, uri: Uri): String {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
    // A stream that is null or can't be parsed leaves the bounds at zero or below, so this catches
    // both before any pixels are decoded.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IllegalArgumentException("Unsupported image.")
    var sample = 1
    // Doubles the sample until both sides fit in 1024 px. For example, 4000x3000 goes from 1 to 2
    // (2000 is still over) to 4 (1000x750), so the full bitmap is never held in memory.
    while (bounds.outWidth / sample > 1024 || bounds.outHeight / sample > 1024) sample *= 2
    val decoded = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
        ?: throw IllegalStateException("Cannot open image.")
    // Scale is capped at 1, so small images are never enlarged. The 1000x750 example gets 512/1000
    // = 0.512 and becomes 512x384; maxOf(1, …) keeps very thin images from reaching zero width.
    val scale = minOf(1f, 512f / maxOf(decoded.width, decoded.height))
    val scaled = Bitmap.createScaledBitmap(decoded, maxOf(1, (decoded.width * scale).toInt()), maxOf(1, (decoded.height * scale).toInt()), true)
    // Apply the EXIF orientation so the stored photo is upright.
    val orientation = try { context.contentResolver.openInputStream(uri).use { stream -> if (stream != null) ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) else ExifInterface.ORIENTATION_NORMAL } } catch (_: Exception) { ExifInterface.ORIENTATION_NORMAL }
    // Each EXIF orientation maps to the matrix that undoes it; the transpose and transverse cases
    // rotate first and then mirror horizontally.
    val matrix = Matrix().apply {
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> setScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> { setRotate(90f); postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> { setRotate(-90f); postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(270f)
            else -> Unit
        }
    }
    // A new bitmap is made only when the matrix does something. The intermediate scaled copy is
    // recycled here only when it is neither the result nor the decoded bitmap, which is recycled
    // next.
    val ready = if (matrix.isIdentity) scaled else Bitmap.createBitmap(scaled, 0, 0, scaled.width, scaled.height, matrix, true).also { if (it != scaled && scaled != decoded) scaled.recycle() }
    val output = ByteArrayOutputStream()
    ready.compress(Bitmap.CompressFormat.JPEG, 82, output)
    // Frees the decoded bitmap unless it is itself the final image, which is freed on the next
    // line after compression.
    if (ready != decoded) decoded.recycle()
    ready.recycle()
    // The limit is on the compressed JPEG bytes; the Base64 text returned is about a third larger.
    if (output.size() > 500_000) throw IllegalArgumentException("Choose a smaller photo.")
    return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
}

/**
 * With setupOnly true, the screen opens straight into a shorter form (name, photo, place only),
 * hides Cancel, and calls onSaved after a confirmed save.
 */
@Composable fun ProfileConnection(setupOnly: Boolean = false, onSaved: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf<JSONObject?>(null) }
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var photo by remember { mutableStateOf<String?>(null) }
    var status by remember { mutableStateOf("") }
    var photoBusy by remember { mutableStateOf(false) }
    // A plain state holder, not a delegated var, so that apiCall callbacks capture one shared
    // object whose value is set false on dispose.
    val active = remember { mutableStateOf(true) }
    val details = remember { mutableStateMapOf<String, String>() }
    DisposableEffect(Unit) { onDispose { active.value = false } }
    // Copies a user JSON object into the editable state. The isNull checks turn JSON nulls into
    // empty fields, and a blank photo becomes null. All detail keys are overwritten, so no values
    // from earlier edits are left behind.
    fun fill(json: JSONObject) {
        name = json.optString("display_name"); phone = if (json.isNull("phone")) "" else json.optString("phone")
        photo = if (json.isNull("photo_base64")) null else json.optString("photo_base64").ifBlank { null }
        val d = json.optJSONObject("details") ?: JSONObject()
        for ((key, _) in detailFields) details[key] = if (d.isNull(key)) "" else d.optString(key)
    }
    fun load() {
        loading = true; status = ""
        // After the load, any error except the two handled below stays in status; a success with
        // setupOnly true still opens the editor.
        apiCall("auth/me") { response, error ->
            if (!active.value) return@apiCall
            loading = false
            if (error != null) {
                // These errors mean there is no profile yet, so start editing a new one.
                if (error == "Item unavailable. Refresh the list." || error == "Save your name in Settings first.") {
                    saved = null; editing = true
                    // A new profile starts with the phone number of the signed-in Firebase user,
                    // or empty when there is none.
                    phone = FirebaseAuth.getInstance().currentUser?.phoneNumber.orEmpty()
                    status = "Add your name, photo and place to continue."
                } else {
                    status = error
                }
            } else {
                saved = response?.optJSONObject("user")
                saved?.let(::fill)
                editing = setupOnly
            }
        }
    }
    LaunchedEffect(Unit) { load() }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            photoBusy = true
            // The resize runs off the main thread. On any exception the message goes to status and
            // photo becomes null, which disables Save until another photo is picked; photoBusy is
            // cleared either way.
            scope.launch { photo = try { withContext(Dispatchers.IO) { resizedPhoto(context, uri) } } catch (e: Exception) { status = e.message.orEmpty(); null }; photoBusy = false }
        }
    }
    // Decodes the Base64 photo again only when it changes. A photo that won't decode gives null,
    // which shows the placeholder text and blocks saving.
    val bitmap = remember(photo) { try { photo?.let { val data = Base64.decode(it, Base64.DEFAULT); BitmapFactory.decodeByteArray(data, 0, data.size) } } catch (_: Exception) { null } }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Text(if (setupOnly) "Let’s get to know you" else "My profile", style = MaterialTheme.typography.headlineMedium)
        if (setupOnly) Text("Add your name, a profile photo and your city or town. You can edit them and add more details later in Settings.")
        if (loading || saving || photoBusy) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (status.isNotBlank()) Text(status)
        if (!loading) {
            if (bitmap != null) Image(bitmap.asImageBitmap(), "Profile photo", Modifier.size(120.dp).clip(CircleShape), contentScale = ContentScale.Crop)
            else Text("No profile photo added")
            Text(if (phone.isNotBlank()) "Phone: $phone" else "Signed in with Google")
            if (editing) {
                OutlinedTextField(name, { name = it.take(100) }, Modifier.fillMaxWidth(), enabled = !saving, label = { Text("Name") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { OutlinedButton({ picker.launch("image/*") }, enabled = !saving && !photoBusy) { Text(if (photo.isNullOrBlank()) "Add photo" else "Change photo") } }
                OutlinedTextField(details["home_location"].orEmpty(), { details["home_location"] = it.take(300) }, Modifier.fillMaxWidth(), enabled = !saving, label = { Text("Place (city / town) *") }, supportingText = { Text("Required") }, singleLine = true)
                Text("Name, photo and place are required.", style = MaterialTheme.typography.bodySmall)
                if (!setupOnly) {
                    Text("More details — optional", style = MaterialTheme.typography.titleMedium)
                    detailFields.filter { it.first != "home_location" }.forEach { (key, label) ->
                        val max = when (key) { "family_count" -> 4; "family_names" -> 1000; "about" -> 500; "birthday" -> 5; "languages" -> 150; "occupation" -> 100; else -> 300 }
                        OutlinedTextField(details[key].orEmpty(), { value -> details[key] = (if (key == "family_count") value.filter(Char::isDigit) else value).take(max) }, Modifier.fillMaxWidth(), enabled = !saving, label = { Text(label) }, keyboardOptions = KeyboardOptions(keyboardType = if (key == "family_count") KeyboardType.Number else KeyboardType.Text))
                    }
                }
                Text("Saving creates your profile. New profiles share the name, photo, place and optional details you enter with your group members. Your name and photo identify you in groups. Profile privacy in Settings controls additional details; existing choices for those details are kept. Live GPS needs Android location permission and your group Location switch.", style = MaterialTheme.typography.bodySmall)
                // Save needs a non-blank name and place plus a photo that decodes, with no save or
                // photo work in progress.
                val canSave = !saving && !photoBusy && name.isNotBlank() && !photo.isNullOrBlank() && bitmap != null && !details["home_location"].isNullOrBlank()
                Button({
                    val countText = details["family_count"].orEmpty()
                    // Digits alone can still be too large: "1500" passes the input filter but is
                    // rejected here, while "0999" parses to 999 and is accepted. A blank count is
                    // allowed.
                    if (countText.isNotBlank() && (countText.toIntOrNull() == null || countText.toInt() > 1000)) {
                        status = "Family count must be between 0 and 1000."; return@Button
                    }
                    // Every detail key is sent, even when it is hidden in setup mode. family_count
                    // goes as an integer or JSON null, and the other fields as trimmed strings, so
                    // blank fields are sent as empty strings.
                    val d = JSONObject(); detailFields.forEach { (key, _) -> d.put(key, if (key == "family_count") countText.toIntOrNull() ?: JSONObject.NULL else details[key].orEmpty().trim()) }
                    saving = true
                    apiCall("profile", "PUT", JSONObject().put("display_name", name.trim()).put("photo_base64", photo ?: JSONObject.NULL).put("details", d)) { response, error ->
                        if (!active.value) return@apiCall
                        saving = false
                        if (error != null) status = error else {
                            val savedUser = response?.optJSONObject("user")
                            // The save is accepted only when the response holds a user that passes
                            // profileBasicsComplete. Otherwise the editor stays open with the
                            // typed values kept, so the user can try again.
                            if (savedUser == null || !profileBasicsComplete(savedUser)) status = "Profile save was not confirmed. Please try again." else { saved = savedUser; fill(savedUser); editing = false; status = "Profile saved."; onSaved() }
                        }
                    }
                }, Modifier.fillMaxWidth(), enabled = canSave) { Text(if (setupOnly) "Save and continue" else "Save profile") }
                // Cancel drops the unsaved edits by refilling every field, the photo included,
                // from the last saved user.
                if (saved != null && !setupOnly) TextButton({ saved?.let(::fill); editing = false; status = "" }, enabled = !saving) { Text("Cancel") }
            } else {
                if (saved != null) {
                    Text(name, style = MaterialTheme.typography.titleLarge)
                    detailFields.forEach { (key, label) -> val value = details[key].orEmpty(); if (value.isNotBlank()) Text("$label: $value") }
                    Button({ editing = true; status = "" }) { Text("Edit profile") }
                }
            }
            // Retry appears only when a load failed with no profile and the editor is closed, and
            // calls load again.
            if (status.isNotBlank() && saved == null && !editing) TextButton({ load() }) { Text("Retry") }
        }
    }
}
