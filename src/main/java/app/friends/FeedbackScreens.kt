/*
 * Compose screens for a feedback flow: a finished screen that animates in and then reports
 * completion, an alert-style screen with an image submit button and icon actions, a close
 * confirmation dialog, and a continue screen that opens system settings pages. Each full screen
 * stacks its content in a Box over LoadingGlow, which paints a full-size accent backdrop.
 * areAnimationsEnabled reads the system animator scale once per call site, and its result decides
 * whether the screens animate or show their content at once. The file-level colour constants keep
 * text and icon colours the same across all screens.
 */
package app.friends

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val defaultIndex: Int = 0

/**
 * Colours are 0xAARRGGBB literals with alpha FF, so they are fully opaque.
 */
private val titleColor = Color(0xFF382A12)
private val subtitleColor = Color(0xFF6F6046)
/**
 * Also the glow colour, but LoadingGlow replaces its alpha with the current progress value.
 */
private val accentColor = Color(0xFFB47C12)

/**
 * With animations on, alpha goes from 0 to 1 and scale from 0.86 to 1 with default specs. With
 * them off, both start at 1, so the content shows at once. onFinished runs 1000 ms after the scale
 * animation ends, or after just 1000 ms when animations are off.
 */
@Composable
fun FinishedContent(onFinished: () -> Unit) {
    val animationEnabled = areAnimationsEnabled()
    // The initial value is chosen only at first composition, because remember keeps the same
    // Animatable across recompositions.
    val alpha = remember { Animatable(if (animationEnabled) 0.0f else 1.0f) }
    val scale = remember { Animatable(if (animationEnabled) 0.86f else 1.0f) }
    // The effect below is keyed on Unit and never restarts, so the lambda is read from this state
    // to call the newest onFinished passed in, not the one captured at first composition.
    val latestOnFinished = rememberUpdatedState(onFinished)

    // Runs once when this content enters composition. If the content leaves before the delay ends,
    // the coroutine is cancelled and onFinished is not called.
    LaunchedEffect(Unit) {
        if (animationEnabled) {
            // Alpha animates in a child coroutine while the scale animation suspends this one, so
            // the two run together and the delay starts only when scale reaches 1.
            launch { alpha.animateTo(1.0f) }
            scale.animateTo(1.0f)
        }
        delay(1000)
        latestOnFinished.value.invoke()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Drawn first, so it sits behind the centred column in the Box.
        LoadingGlow(animationEnabled)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Reading scale.value and alpha.value here makes the image follow every animation
            // frame.
            Image(
                painter = painterResource(R.drawable.generated_avatar_0960),
                contentDescription = stringResource(R.string.bubble_feedback_submitted_title),
                modifier = Modifier
                    .size(150.dp)
                    .scale(scale.value)
                    .alpha(alpha.value)
                    .clip(RoundedCornerShape(34.dp))
            )
            Spacer(Modifier.height(24.dp))

            Text(
                text = stringResource(R.string.bubble_feedback_submitted_message),
                modifier = Modifier.alpha(alpha.value),
                color = titleColor,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(6.dp))

            Text(
                text = stringResource(R.string.bubble_feedback_wait_message),
                modifier = Modifier.alpha(alpha.value),
                color = subtitleColor,
                fontSize = 16.sp
            )
        }

        // Sits outside the animated column and reads no alpha, so it is visible from the first
        // frame at the bottom edge.
        Text(
            text = stringResource(R.string.bubble_feedback_feedback_apology),
            color = subtitleColor,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .systemBarsPadding()
                .padding(bottom = 24.dp),
            fontSize = 12.sp
        )
    }
}

@Composable
fun HeaderText(icon: ImageVector, title: String, subtitle: String) {
    // Top alignment keeps the badge level with the title when the subtitle wraps onto several
    // lines.
    Row(verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(Color(0xFFFFE7A3)),
            contentAlignment = Alignment.Center
        ) {
            // A null contentDescription marks the icon as decorative; the title text carries the
            // meaning.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = accentColor
            )
        }
        Spacer(Modifier.width(14.dp))

        Column {
            Text(
                text = title,
                color = titleColor,
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp
            )
            Text(
                text = subtitle,
                color = subtitleColor,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}

/**
 * When animated, progress rises linearly from 0 to 1 over 3800 ms and then restarts at 0, so the
 * glow fades in and snaps back. For example, at 1900 ms the alpha is about 0.5. When not animated,
 * the alpha is fixed at 0.5.
 */
@Composable
fun LoadingGlow(animated: Boolean) {
    val infiniteProgress = if (animated) {
        val infiniteTransition = androidx.compose.animation.core.rememberInfiniteTransition(label = "glow")
        infiniteTransition.animateFloat(
            initialValue = 0.0f,
            targetValue = 1.0f,
            animationSpec = androidx.compose.animation.core.infiniteRepeatable(
                animation = androidx.compose.animation.core.tween(
                    durationMillis = 3800,
                    easing = androidx.compose.animation.core.LinearEasing
                ),
                repeatMode = androidx.compose.animation.core.RepeatMode.Restart
            ),
            label = "glow"
        ).value
    } else {
        0.5f
    }
    // The Canvas fills its parent, so the caller's Box sets the glow's size.
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawRect(color = accentColor.copy(alpha = infiniteProgress))
    }
}

//region Screens

@Composable
fun AlertDialogContent(
    show: Boolean,
    message: String,
    onGoogle: () -> Unit,
    onDismiss: (() -> Unit)?,
    onAlternative: () -> Unit,
    onHelp: () -> Unit
) {
    val context = LocalContext.current
    val animationEnabled = areAnimationsEnabled()
    // With animations on, visible starts false, so AnimatedVisibility sees a false-to-true change
    // and plays its enter transitions. With them off, it starts true and the content appears
    // without animating.
    val visible = remember { mutableStateOf(!animationEnabled) }

    // Runs after the first composition, so the initial false state is composed once before it
    // flips to true.
    LaunchedEffect(Unit) {
        visible.value = true
    }

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Full-screen glow overlay
        LoadingGlow(animationEnabled)

        // Overlay stays in place; only these group animate
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The image fades in and slides up from a quarter of its height below, both over 600
            // ms. For example, a 400 px tall image starts 100 px lower.
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn(animationSpec = tween(durationMillis = 600)) +
                    slideInVertically(animationSpec = tween(durationMillis = 600)) { fullHeight -> fullHeight / 4 }
            ) {
                Image(
                    painter = painterResource(R.drawable.generated_avatar_0960),
                    contentDescription = stringResource(R.string.bubble_feedback_submitted_title)
                )
            }
            Spacer(Modifier.height(36.dp))
            // This group starts 150 ms later and fades over 700 ms, so the message and buttons
            // settle after the image.
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn(animationSpec = tween(durationMillis = 700, delayMillis = 150))
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = message,
                        color = subtitleColor
                    )
                    // show only enables or disables the submit image; it is drawn either way.
                    SubmitButton(show, onGoogle)
                    Row(horizontalArrangement = Arrangement.Center) {
                        IconButton(onClick = onAlternative) {
                            Icon(Icons.Default.Email, contentDescription = null)
                        }
                        IconButton(onClick = onHelp) {
                            Icon(Icons.Default.Info, contentDescription = null)
                        }
                        // Passing null for onDismiss removes the close icon entirely.
                        if (onDismiss != null) {
                            IconButton(onClick = onDismiss) {
                                Icon(Icons.Default.Close, contentDescription = null)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * An image stands in for a button. When disabled, it is drawn at half alpha and its click handler
 * is switched off. widthIn then fillMaxWidth makes it fill the available width up to 280 dp, and
 * FillWidth scales the image to that width with its height following the aspect ratio.
 * RoundedCornerShape(50) means 50 percent corners, a pill shape; clipping before clickable keeps
 * the ripple inside that pill.
 */
@Composable
fun SubmitButton(enabled: Boolean, onClick: () -> Unit) {
    Image(
        painter = painterResource(R.drawable.generated_avatar_0961),
        contentDescription = stringResource(R.string.bubble_feedback_submit_button),
        modifier = Modifier
            .widthIn(max = 280.dp)
            .fillMaxWidth()
            .wrapContentHeight()
            .alpha(if (enabled) 1.0f else 0.5f)
            .clip(RoundedCornerShape(50))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentScale = ContentScale.FillWidth
    )
}


/**
 * Tapping outside the dialog, pressing back and the confirm button all call onClose. The checkbox
 * state lives only in this composition and resets to unchecked each time the dialog is shown.
 */
@Composable
fun CloseDialog(onClose: () -> Unit) {
    val context = LocalContext.current
    val checked = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button(
                onClick = onClose,
                shape = CircleShape
            ) {
                Text(stringResource(R.string.bubble_feedback_discard))
            }
        },
        title = {
            Text(
                text = stringResource(R.string.bubble_feedback_close_warning_title),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = checked.value, onCheckedChange = { checked.value = it })
                Text(
                    text = context.getString(R.string.bubble_feedback_close_warning_message)
                )
            }
        }
    )
}

/**
 * Unlike the other screens, this one has no entry animation; only the glow depends on the
 * animation setting.
 */
@Composable
fun ContinueScreen(onContinue: () -> Unit) {
    val context = LocalContext.current

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        LoadingGlow(areAnimationsEnabled())

        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp, 20.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.generated_avatar_0960),
                contentDescription = stringResource(R.string.bubble_feedback_submitted_title),
                modifier = Modifier
                    .size(96.dp)
                    .clip(RoundedCornerShape(24.dp))
            )

            Text(
                text = stringResource(R.string.bubble_feedback_continue_title),
                color = titleColor,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(R.string.bubble_feedback_continue_message),
                color = subtitleColor,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            // The white card at 90 percent alpha lets the glow show faintly through. Its 520 dp
            // width cap matches the continue button below.
            Surface(
                modifier = Modifier
                    .widthIn(max = 520.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                color = Color.White.copy(alpha = 0.9f)
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    HeaderText(
                        Icons.Default.CheckCircle,
                        stringResource(R.string.bubble_feedback_submitted_message),
                        stringResource(R.string.bubble_feedback_wait_message)
                    )
                }
            }
            Text(
                text = stringResource(R.string.bubble_feedback_maybe_later),
                color = subtitleColor,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )

            Row(horizontalArrangement = Arrangement.Center) {
                // Opens the system app-details page for this package through a package: URI.
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the composition's
                // context is not an Activity.
                TextButton(onClick = {
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }) {
                    Icon(Icons.Default.Info, contentDescription = null)
                }
                // Opens this app's notification settings page, chosen by EXTRA_APP_PACKAGE. This
                // settings action exists on API 26 and later.
                TextButton(onClick = {
                    context.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }) {
                    Icon(Icons.Default.Notifications, contentDescription = null)
                }
            }

            // The width is capped at 520 dp and the height kept at 54 dp or more, giving a large
            // pill-shaped target. Its colours come from Primary and OnPrimary.
            Button(
                onClick = onContinue,
                modifier = Modifier
                    .widthIn(max = 520.dp)
                    .fillMaxWidth()
                    .heightIn(min = 54.dp),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(containerColor = Primary, contentColor = OnPrimary)
            ) {
                Icon(Icons.Default.Check, contentDescription = null)
            }
        }
    }
}

// Falls back to true when the system setting can't be read.
@Composable
fun areAnimationsEnabled(): Boolean {
    // Animations count as on when ANIMATOR_DURATION_SCALE is above 0. For example, 0.5 gives true
    // and 0 gives false. A missing setting reads as the 1.0 default, and any exception turns into
    // true through getOrDefault. Because of remember, the value is read once per call site and is
    // not updated if the setting changes while that composable stays composed.
    val context = androidx.compose.ui.platform.LocalContext.current
    return remember {
        runCatching {
            android.provider.Settings.Global.getFloat(
                context.contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f
            ) > 0.0f
        }.getOrDefault(true)
    }
}

//endregion
