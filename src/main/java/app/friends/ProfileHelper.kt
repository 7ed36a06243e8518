/*
 * Builds the profile form, the screen that decides whether the form is needed, and the conversion
 * of a picked image into the Base64 JPEG stored in the profile. ProfileStatusContent loads the own
 * profile and calls onComplete at once when it is complete. Otherwise it shows
 * ProfileDetailsContent in its first-run mode. ProfileDetailsContent copies the profile JSON into
 * local Compose state once, runs picked images through encodeProfilePhoto on the IO dispatcher,
 * and passes the name, photo, detail map and adult confirmation to saveProfile. Failures from
 * loading, encoding and saving are shown as on-screen text rather than left to propagate.
 */
package app.friends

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
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException

/**
 * Optional detail fields, in on-screen order; each key is also the key read from and written to
 * the profile's details object.
 */
val profileFields = listOf(
    DetailField("birthday", R.string.profile_birthday, 5, 8),
    DetailField("occupation", R.string.profile_occupation, 100, 24),
    DetailField("work_location", R.string.profile_work_location, 300, 24),
    DetailField("languages", R.string.profile_languages, 150, 24),
    DetailField("family_count", R.string.profile_family_count, 4, 16),
    DetailField("family_names", R.string.profile_family_names, 1000, 24),
    DetailField("about", R.string.profile_about, 500, 24)
)

/**
 * Form with two modes. With editable true, as ProfileStatusContent passes it, the optional detail
 * fields are hidden and saving needs the terms checkbox. With editable false, the detail fields
 * are shown and the terms row is absent, so editing stays true. A sign-out button appears only
 * when onSignOut is not null.
 */
@Composable
fun ProfileDetailsContent(
    profile: JSONObject?,
    editable: Boolean,
    onSaved: (JSONObject) -> Unit,
    onSignOut: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Initial values are read from profile only on first composition; these remember calls have no
    // keys, so a later, different profile argument does not reset the fields.
    var displayName by remember {
        mutableStateOf(profile?.getStringOrEmpty("display_name").orEmpty())
    }
    // A blank stored photo is kept as null rather than as an empty string.
    var photo by remember {
        mutableStateOf(
            profile?.getStringOrEmpty("photo_base64")?.takeIf { it.isNotBlank() }
        )
    }
    // "home_location" is kept together with the optional detail fields.
    val details = remember {
        // Every field key plus home_location gets an entry, so the reads below find a value even
        // when the profile has no details object. Being snapshot state, each edit recomposes the
        // fields that read it.
        SnapshotStateMap<String, String>().apply {
            val source = profile?.optJSONObject("details") ?: JSONObject()
            (profileFields.map { it.key } + "home_location").forEach { key ->
                put(key, source.getStringOrEmpty(key))
            }
        }
    }
    // Read from the profile on each composition, not remembered. When it is already true, the
    // confirmation checkbox is hidden and confirmed starts true, so it never blocks saving.
    val adultConfirmed = profile?.optBoolean("adult_confirmed") == true
    var confirmed by remember { mutableStateOf(adultConfirmed) }
    // Starts as !editable. In the first-run flow this is the unticked terms agreement. In the
    // other mode it starts and stays true, because no checkbox toggles it.
    var editing by remember { mutableStateOf(!editable) }
    var saving by remember { mutableStateOf(false) }
    var processingPhoto by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }
    // Recomputed only when the photo string changes, so recomposition from typing does not decode
    // the image again.
    val bitmap = remember(photo) { decodeBase64Bitmap(photo) }
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        val selectedUri = uri ?: return@rememberLauncherForActivityResult
        processingPhoto = true
        errorMessage = ""
        scope.launch {
            // A failed encode, such as a photo over the size limit, keeps the previous photo and
            // shows the message. Without a message, the exception's class name is shown instead.
            // The file reads and decoding run off the main thread, so the progress bar can show.
            runCatching { withContext(Dispatchers.IO) { encodeProfilePhoto(context, selectedUri) } }
                .onSuccess { photo = it }
                .onFailure { errorMessage = it.message ?: it.javaClass.simpleName }
            processingPhoto = false
        }
    }
    // All five conditions must hold. For example, a new user with a name, home location and photo
    // still cannot save until both the adult and terms boxes are ticked.
    val canSave = displayName.isNotBlank() && bitmap != null &&
        details["home_location"].orEmpty().isNotBlank() && confirmed && editing
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The photo or placeholder and the camera button are stacked, with the button at the
            // bottom-end corner; all three open the picker only while not saving.
            Box(contentAlignment = Alignment.BottomEnd) {
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = stringResource(R.string.profile_photo),
                        modifier = Modifier.size(116.dp).clip(CircleShape)
                            .clickable(enabled = !saving) { launcher.launch("image/*") },
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(
                        modifier = Modifier.size(116.dp).clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primaryContainer)
                            .clickable(enabled = !saving) { launcher.launch("image/*") },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Filled.Person,
                            contentDescription = null,
                            modifier = Modifier.size(56.dp),
                            tint = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }
                SmallFloatingActionButton(
                    onClick = { if (!saving) launcher.launch("image/*") },
                    containerColor = MaterialTheme.colorScheme.primary
                ) {
                    Icon(Icons.Filled.PhotoCamera, contentDescription = null)
                }
            }
        }
        // Visible for the whole encode, from the pick until encodeProfilePhoto returns or fails.
        if (processingPhoto) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        Text(
            stringResource(if (bitmap == null) R.string.profile_add_photo else R.string.profile_edit_photo),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        OutlinedTextField(
            value = displayName,
            onValueChange = { displayName = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !saving,
            label = { Text(stringResource(R.string.profile_display_name)) },
            singleLine = true
        )
        // Home location is required by canSave and is shown in both modes, unlike the fields
        // below.
        OutlinedTextField(
            value = details["home_location"].orEmpty(),
            onValueChange = { details["home_location"] = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !saving,
            label = { Text(stringResource(R.string.profile_home_location)) },
            supportingText = { Text(stringResource(R.string.profile_home_location_hint)) },
            singleLine = true
        )
        if (!editable) {
            SectionHeader(stringResource(R.string.profile_optional_details))
            // Each field's text lives in details under its key, so values survive recomposition
            // and go to saveProfile together.
            profileFields.forEach { field ->
                val hint = field.hintRes
                OutlinedTextField(
                    value = details[field.key].orEmpty(),
                    onValueChange = { details[field.key] = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                    label = { Text(stringResource(field.labelRes)) },
                    supportingText = if (hint != null) {
                        { Text(stringResource(hint)) }
                    } else {
                        null
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (field.numeric) KeyboardType.Number else KeyboardType.Text
                    ),
                    singleLine = field.key != "about" && field.key != "family_names"
                )
            }
        }
        NoticeCard(stringResource(R.string.profile_visible_info), NoticeKind.Info, Icons.Outlined.Info)
        if (!adultConfirmed) {
            Row(
                modifier = Modifier.fillMaxWidth().clickable { confirmed = !confirmed },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(checked = confirmed, onCheckedChange = { confirmed = it })
                Text(stringResource(R.string.profile_adult_confirm), style = MaterialTheme.typography.bodyMedium)
            }
        }
        if (editable) {
            Row(
                modifier = Modifier.fillMaxWidth().clickable { editing = !editing },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(checked = editing, onCheckedChange = { editing = it })
                Text(stringResource(R.string.profile_agree_terms), style = MaterialTheme.typography.bodyMedium)
            }
            Row {
                TextButton(onClick = { openTermsOfService(context) }) {
                    Text(stringResource(R.string.terms_of_service))
                }
                TextButton(onClick = { openPrivacyPolicy(context) }) {
                    Text(stringResource(R.string.privacy_policy))
                }
            }
        }
        if (errorMessage.isNotBlank()) {
            Text(
                errorMessage,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // saving disables the inputs and this button until saveProfile reports back through its
        // callback. details.toMap() passes a plain-map copy rather than the live state map.
        Button(
            onClick = {
                saving = true
                errorMessage = ""
                saveProfile(context, displayName, photo, details.toMap(), confirmed) { result ->
                    saving = false
                    // On success the returned JSON goes to onSaved. On failure the message, or the
                    // class name, is shown above the button and the form becomes usable again.
                    result
                        .onSuccess { onSaved(it) }
                        .onFailure { errorMessage = it.message ?: it.javaClass.simpleName }
                }
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
            enabled = canSave && !saving && !processingPhoto
        ) {
            if (saving) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(if (editable) R.string.profile_continue else R.string.save))
            }
        }
        if (onSignOut != null) {
            TextButton(
                onClick = onSignOut,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                enabled = !saving
            ) {
                Text(stringResource(R.string.sign_out))
            }
        }
    }
}

/**
 * Decides whether profile setup is needed. status is "loading", "error" or "form", and any value
 * other than the first two renders the form.
 */
@Composable
fun ProfileStatusContent(
    onComplete: () -> Unit,
    onSignOut: () -> Unit
) {
    var status by remember { mutableStateOf("loading") }
    var errorText by remember { mutableStateOf("") }
    var profile by remember { mutableStateOf<JSONObject?>(null) }
    var reloadKey by remember { mutableIntStateOf(0) }
    // Lets the effect and the save callback call the newest onComplete without restarting the load
    // when the caller passes a new lambda.
    val currentOnComplete by rememberUpdatedState(onComplete)
    // Reloads the own profile whenever the retry counter changes.
    LaunchedEffect(reloadKey) {
        // Resetting here makes a retry show the spinner again instead of the previous error.
        status = "loading"
        errorText = ""
        runCatching { loadOwnProfile() }
            .onSuccess { loaded ->
                if (isProfileComplete(loaded)) {
                    // A complete profile skips the form entirely; status is left at "loading", so
                    // no form is drawn.
                    currentOnComplete()
                } else {
                    profile = loaded
                    status = "form"
                }
            }
            .onFailure {
                errorText = it.message ?: it.javaClass.simpleName
                status = "error"
            }
    }
    Box(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
    ) {
        Column(
            modifier = Modifier.fillMaxSize().systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            when (status) {
                "loading" -> {
                    Spacer(Modifier.height(80.dp))
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                "error" -> {
                    Spacer(Modifier.height(40.dp))
                    StatusMessage(Icons.Filled.CloudOff, stringResource(R.string.profile_error), errorText) {
                        // Incrementing reloadKey restarts the LaunchedEffect above, which loads
                        // the profile again.
                        Button(onClick = { reloadKey++ }) {
                            Text(stringResource(R.string.retry))
                        }
                        TextButton(onClick = onSignOut) {
                            Text(stringResource(R.string.sign_out))
                        }
                    }
                }
                else -> {
                    ScreenHeader(
                        stringResource(R.string.setup_profile_title),
                        stringResource(R.string.setup_profile_subtitle)
                    )
                    // The saved JSON is ignored; a successful save simply counts as completion.
                    ProfileDetailsContent(profile, true, onSaved = { currentOnComplete() })
                    TextButton(
                        onClick = onSignOut,
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    ) {
                        Text(stringResource(R.string.sign_out))
                    }
                }
            }
        }
    }
}

/**
 * Downscales the picked image to at most 512 px, applies its EXIF orientation
 * and returns it as a Base64 encoded JPEG.
 */
@Throws(FileNotFoundException::class)
fun encodeProfilePhoto(context: Context, uri: Uri): String {
    // The first pass reads only the dimensions, without allocating pixels. A stream that cannot be
    // decoded leaves them non-positive, and the image is rejected below.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
        throw IllegalArgumentException("Unsupported image")
    }
    // Doubles the sample size until both sides fit in 1024 px, so the full-size image is never
    // decoded. For example, 4000x3000 tries 1 and 2, then stops at 4, giving about 1000x750.
    var sampleSize = 1
    while (bounds.outWidth / sampleSize > 1024 || bounds.outHeight / sampleSize > 1024) {
        sampleSize *= 2
    }
    // A fresh stream is opened because use closed the one read for the bounds.
    val decoded = context.contentResolver.openInputStream(uri).use {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    } ?: throw IllegalStateException("Cannot open image")
    // Continuing 1000x750: scale is min(1, 512/1000) = 0.512, giving 512x384. Images already
    // within 512 px keep scale 1, and max(1, ...) stops a very thin image from getting a zero
    // side.
    val scale = Math.min(1.0f, 512.0f / Math.max(decoded.width, decoded.height))
    var scaled = Bitmap.createScaledBitmap(
        decoded,
        Math.max(1, (decoded.width * scale).toInt()),
        Math.max(1, (decoded.height * scale).toInt()),
        true
    )
    // EXIF is read from a third stream; a null stream or any parse failure falls back to 1,
    // meaning no transform.
    val orientation = try {
        context.contentResolver.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
        } ?: 1
    } catch (e: Exception) {
        1
    }
    val matrix = Matrix()
    // Values 2 to 8 are the standard EXIF orientations: horizontal mirror, 180, vertical mirror,
    // transpose, 90 clockwise, transverse and 270. Any other value leaves the matrix as identity,
    // so no copy is made.
    when (orientation) {
        2 -> matrix.setScale(-1.0f, 1.0f)
        3 -> matrix.postRotate(180.0f)
        4 -> matrix.setScale(1.0f, -1.0f)
        5 -> {
            matrix.setRotate(90.0f)
            matrix.postScale(-1.0f, 1.0f)
        }
        6 -> matrix.postRotate(90.0f)
        7 -> {
            matrix.setRotate(-90.0f)
            matrix.postScale(-1.0f, 1.0f)
        }
        8 -> matrix.postRotate(270.0f)
    }
    // The transform runs on the already downscaled bitmap, which keeps the copy small; a 90 or 270
    // degree turn makes 512x384 into 384x512.
    if (!matrix.isIdentity) {
        val rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.width, scaled.height, matrix, true)
        // createScaledBitmap can hand back decoded itself when the size is unchanged, so the
        // intermediate is recycled here only when it is a separate bitmap; decoded is handled
        // after compression.
        if (rotated !== scaled && scaled !== decoded) {
            scaled.recycle()
        }
        scaled = rotated
    }
    val output = ByteArrayOutputStream()
    // Compression must happen before any recycling, because scaled is the bitmap being written.
    scaled.compress(Bitmap.CompressFormat.JPEG, 84, output)
    // Both bitmaps are freed before the size check, so the too-large path does not hold on to
    // them.
    if (scaled !== decoded) {
        decoded.recycle()
    }
    scaled.recycle()
    // The limit applies to the JPEG bytes; the Base64 string returned is about a third larger.
    if (output.size() > 500000) {
        throw IllegalArgumentException("Photo too large")
    }
    // NO_WRAP leaves out line breaks, so the string is one unbroken value.
    return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
}
