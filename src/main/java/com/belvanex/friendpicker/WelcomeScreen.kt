/*
 * Draws the app's welcome screens in Compose over a shared, softly animated gold backdrop.
 * BrandSplash is a timed splash that calls back when it ends. GoldenLoginPage lays out the sign-in
 * choices and passes every tap to a callback from the caller. WelcomeGate lists legal notices from
 * a JSON object and shows each one in a dialog. Every screen asks welcomeMotion whether the system
 * animator scale allows motion, and freezes or skips its animation when it does not; the screens
 * keep only local UI state and leave sign-in work and navigation to their callers.
 */
package com.belvanex.friendpicker

import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

/**
 * Shared palette, internal so it is visible across the module: Ink for titles and the dark account
 * button, Muted for secondary text, Gold for pill icons and backdrop specks.
 */
internal val WelcomeInk = Color(0xFF382A12)
internal val WelcomeMuted = Color(0xFF746344)
internal val WelcomeGold = Color(0xFFB47C12)

/** The text for the device's language: Italian, English or French, English otherwise. */
internal fun tr(it: String, en: String, fr: String): String =
    when (Locale.getDefault().language) {
        "it" -> it
        "fr" -> fr
        else -> en
    }

// Rispetta la scala animazioni di sistema: false quando l'utente le ha disattivate.
@Composable
private fun welcomeMotion(): Boolean {
    // The context is read during composition, but remember has no keys, so the setting is read
    // once per call site; a change in system settings while the screen is up is not seen until the
    // composable leaves and re-enters composition.
    val context = LocalContext.current
    return remember {
        // getFloat returns the 1f default when the setting is absent, and a thrown exception also
        // falls back to true, so motion is on unless the scale is exactly 0; a reduced scale such
        // as 0.5 still counts as motion.
        runCatching {
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) > 0f
        }.getOrDefault(true)
    }
}

/**
 * Paints the full-size background: a cream vertical gradient, two faint gold circles that drift in
 * opposite directions, a white haze at the lower right and four small gold specks. Every position
 * and most radii are fractions of the canvas size, so the layout scales with the screen.
 */
@Composable
private fun GoldenBackdrop(moving: Boolean) {
    // glow eases from 0 to 1 over 3.8 s and back again (Reverse), without end. With motion off it
    // stays fixed at 0.5, so the circles rest halfway through their drift.
    val glow = if (moving) {
        // The transition is created in only one branch. All callers in this file pass the
        // remembered welcomeMotion value, so the branch stays the same for the life of a call
        // site.
        rememberInfiniteTransition(label = "golden atmosphere").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(3_800, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "soft glow",
        ).value
    } else {
        0.5f
    }

    Canvas(modifier = Modifier.fillMaxSize()) {
        val width = size.width
        val height = size.height
        drawRect(Brush.verticalGradient(listOf(Color(0xFFFFFCF3), Color(0xFFFFF1CA), Color(0xFFFFFAEC))))
        // Top-right glow, centred almost at the right edge with a radius of 0.58 of the width, so
        // most of it lies off screen. At width 1080 px the radius is about 626 px; the centre
        // moves down by up to 12 dp as glow reaches 1.
        drawCircle(
            color = Color(0xFFE8B638).copy(alpha = 0.10f),
            radius = width * 0.58f,
            center = Offset(width * 0.98f, height * 0.14f + 12.dp.toPx() * glow),
        )
        // Lower-left glow; it moves up by 12 dp × glow, opposite to the top circle, so the two
        // drift apart and back together.
        drawCircle(
            color = Color(0xFFEBB13A).copy(alpha = 0.09f),
            radius = width * 0.56f,
            center = Offset(width * 0.04f, height * 0.78f - 12.dp.toPx() * glow),
        )
        drawCircle(
            color = Color.White.copy(alpha = 0.55f),
            radius = width * 0.40f,
            center = Offset(width * 0.88f, height * 0.81f),
        )
        // Even-indexed specks get a 3 dp radius and odd ones 2 dp. Each pair holds fractions of
        // width and height, e.g. (0.13, 0.12) sits near the top-left corner.
        listOf(0.13f to 0.12f, 0.86f to 0.34f, 0.12f to 0.61f, 0.87f to 0.91f).forEachIndexed { index, point ->
            drawCircle(
                color = WelcomeGold.copy(alpha = 0.16f),
                radius = (if (index % 2 == 0) 3f else 2f).dp.toPx(),
                center = Offset(width * point.first, height * point.second),
            )
        }
    }
}

/**
 * Fades the logo and titles in while scaling the logo from 0.82 to 1, then calls onFinished once.
 * With motion off, everything starts fully shown and the callback runs right away.
 */
@Composable
fun BrandSplash(onFinished: () -> Unit) {
    val moving = welcomeMotion()
    // The start values depend on motion, so that with animation off the content is already opaque
    // and at full size and never pops.
    val alpha = remember { Animatable(if (moving) 0f else 1f) }
    val scale = remember { Animatable(if (moving) 0.82f else 1f) }
    // The effect below is keyed on Unit and never restarts; rememberUpdatedState lets it call the
    // newest onFinished rather than the one captured at first composition.
    val currentOnFinished by rememberUpdatedState(onFinished)

    // The alpha (780 ms) and scale (1050 ms) animations run in parallel child coroutines, while
    // the delay starts at once. The callback therefore fires about 1350 ms after launch, roughly
    // 300 ms after the scale settles.
    LaunchedEffect(Unit) {
        if (moving) {
            launch { alpha.animateTo(1f, tween(780, easing = FastOutSlowInEasing)) }
            launch { scale.animateTo(1f, tween(1_050, easing = FastOutSlowInEasing)) }
            delay(1_350)
        }
        currentOnFinished()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        GoldenBackdrop(moving = moving)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // scale and alpha are read during composition, so every animation frame recomposes
            // this box. The translucent disc and the logo grow and fade together.
            Box(
                modifier = Modifier
                    .size(202.dp)
                    .scale(scale.value)
                    .alpha(alpha.value),
                contentAlignment = Alignment.Center,
            ) {
                Surface(
                    modifier = Modifier.size(202.dp),
                    shape = CircleShape,
                    color = Color.White.copy(alpha = 0.35f),
                ) {}
                // The 152 dp logo sits inside the 202 dp disc, which leaves a 25 dp pale ring
                // around it.
                Image(
                    painter = painterResource(R.drawable.friendpicker_logo),
                    contentDescription = "FriendPicker logo",
                    modifier = Modifier.size(152.dp).clip(RoundedCornerShape(34.dp)),
                )
            }
            Spacer(Modifier.height(26.dp))
            // The title and tagline only fade; they take the same alpha but not the scale.
            Text(
                "FriendPicker",
                modifier = Modifier.alpha(alpha.value),
                color = WelcomeInk,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Your circle, connected",
                modifier = Modifier.alpha(alpha.value),
                color = WelcomeMuted,
                fontSize = 16.sp,
            )
        }
        // The footer lies outside the animated column, aligned to the bottom inside the
        // safe-drawing area. It takes no alpha, so it is visible from the first frame.
        Text(
            "An BelvaNex app",
            modifier = Modifier.align(Alignment.BottomCenter).safeDrawingPadding().padding(bottom = 26.dp),
            color = WelcomeMuted,
            fontSize = 12.sp,
        )
    }
}

/**
 * Stadium-shaped label with a small gold icon. The icon has no content description, so screen
 * readers read only the label text.
 */
@Composable
internal fun FeaturePill(icon: ImageVector, label: String) {
    Surface(
        shape = RoundedCornerShape(percent = 50),
        color = Color.White.copy(alpha = 0.68f),
        border = BorderStroke(1.dp, Color(0xFFEEDDB4)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = WelcomeGold)
            Text(label, color = WelcomeMuted, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * A drawable stands in for a Material button. Its width is capped at 280 dp and its height follows
 * the 4.425 ratio, about 63 dp at full width. When disabled it draws at half alpha and clickable
 * ignores taps. clip comes before clickable, so the press ripple stays inside the pill shape, and
 * Role.Button makes accessibility services announce it as a button.
 */
@Composable
fun GoogleBrandButton(enabled: Boolean, onClick: () -> Unit) {
    Image(
        painter = painterResource(R.drawable.google_signin_button),
        contentDescription = "Sign in with Google",
        modifier = Modifier
            .widthIn(max = 280.dp)
            .fillMaxWidth()
            .aspectRatio(4.425f)
            .alpha(if (enabled) 1f else 0.50f)
            .clip(RoundedCornerShape(percent = 50))
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentScale = ContentScale.Fit,
    )
}

/**
 * Sign-in page with no state of its own beyond the entry animation; each action is a callback.
 * While busy is true, only the Google and account buttons are disabled. The settings, owner and
 * legal text buttons stay tappable, and the legal button appears only when onNotices is non-null.
 */
@Composable
fun GoldenLoginPage(
    busy: Boolean,
    message: String,
    onGoogle: () -> Unit,
    onLegacy: () -> Unit,
    onNotices: (() -> Unit)?,
    onAlternative: () -> Unit,
    onAccountSettings: () -> Unit,
) {
    val moving = welcomeMotion()
    // With motion off, entered starts true, so AnimatedVisibility shows its content at once with
    // no enter transition. With motion on, it starts false and the effect flips it after the first
    // composition, which plays the entry. The flag is not saveable, so recreating the screen
    // replays the entry.
    var entered by remember { mutableStateOf(!moving) }
    LaunchedEffect(Unit) { entered = true }
    Box(modifier = Modifier.fillMaxSize()) {
        GoldenBackdrop(moving = moving)
        BoxWithConstraints(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
            // maxHeight is measured after the safe-drawing insets. Below 800 dp the spacers
            // shrink, e.g. 24 dp instead of 34 dp before the buttons.
            val compact = maxHeight < 800.dp
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // heightIn(min = viewport height) makes the column at least as tall as the screen,
                // so Arrangement.Center centres the content when it fits, while the outer
                // verticalScroll lets it grow and scroll when it does not. The 22 dp padding comes
                // after heightIn, so it sits inside that minimum. The 460 dp width cap keeps the
                // column narrow on tablets.
                Column(
                    modifier = Modifier
                        .widthIn(max = 460.dp)
                        .fillMaxWidth()
                        .heightIn(min = this@BoxWithConstraints.maxHeight)
                        .padding(vertical = 22.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The header fades in over 650 ms and rises from a sixth of its own height
                    // below its place, e.g. 50 px for a 300 px block.
                    AnimatedVisibility(
                        visible = entered,
                        enter = fadeIn(tween(650)) + slideInVertically(tween(650)) { it / 6 },
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            val symbol = 88.dp
                            Image(
                                painter = painterResource(R.drawable.friendpicker_logo),
                                contentDescription = "FriendPicker logo",
                                modifier = Modifier.size(symbol).alpha(0.96f).clip(RoundedCornerShape(28.dp)),
                            )
                            Spacer(Modifier.height(if (compact) 12.dp else 16.dp))
                            Text(
                                tr(
                                    "FriendPicker",
                                    "FriendPicker",
                                    "FriendPicker",
                                ),
                                color = WelcomeInk,
                                fontSize = 31.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                            )
                            Spacer(Modifier.height(12.dp))
                            Text(
                                tr(
                                    "Missioni sociali e partite tra amici",
                                    "Social missions and fun with your friends",
                                    "Missions sociales et parties entre amis",
                                ),
                                color = WelcomeInk,
                                fontSize = 22.sp,
                                lineHeight = 27.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center,
                            )
                            Spacer(Modifier.height(if (compact) 14.dp else 18.dp))
                        }
                    }
                    Spacer(Modifier.height(if (compact) 24.dp else 34.dp))
                    // The button group starts 150 ms after the header and rises from a fifth of
                    // its height, so it trails the header into view.
                    AnimatedVisibility(
                        visible = entered,
                        enter = fadeIn(tween(700, delayMillis = 150)) + slideInVertically(tween(700, delayMillis = 150)) { it / 5 },
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            GoogleBrandButton(enabled = !busy, onClick = onGoogle)

                            // Text that is blank or only whitespace is hidden. Any other message
                            // shows in red under the Google button.
                            if (message.isNotBlank()) {
                                Spacer(Modifier.height(12.dp))
                                Text(
                                    message,
                                    color = Color(0xFFA13E3E),
                                    textAlign = TextAlign.Center,
                                    fontSize = 13.sp,
                                )
                            }

                            Spacer(Modifier.height(6.dp))
                            Button(
                                onClick = onAlternative,
                                enabled = !busy,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 48.dp),
                                shape = RoundedCornerShape(percent = 50),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = WelcomeInk,
                                    contentColor = Color.White,
                                ),
                            ) {
                                Text(
                                    tr(
                                        "Usa un account FriendPicker",
                                        "Use a FriendPicker account",
                                        "Utiliser un compte FriendPicker",
                                    ),
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = Color.White,
                                )
                            }

                            // This button has no enabled flag, so it stays tappable while busy.
                            TextButton(
                                onClick = onAccountSettings,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(
                                    tr(
                                        "Creazione account, recupero password e impostazioni",
                                        "Create account, reset password and settings",
                                        "Création de compte, réinitialisation mot de passe et paramètres",
                                    ),
                                    color = WelcomeMuted,
                                    textAlign = TextAlign.Center,
                                    fontSize = 12.sp,
                                )
                            }

                            Spacer(Modifier.height(2.dp))
                            Text(
                                tr(
                                    "Continuando accetti Termini di servizio e Privacy.",
                                    "By continuing you accept Terms of service and Privacy.",
                                    "En continuant, vous acceptez les Conditions d'utilisation et la Confidentialité.",
                                ),
                                modifier = Modifier.fillMaxWidth(),
                                color = WelcomeMuted,
                                fontSize = 11.sp,
                                lineHeight = 15.sp,
                                textAlign = TextAlign.Center,
                            )
                            // Small grey links in one row. The legal link is composed only when
                            // the caller gives onNotices; otherwise the owner link stands alone.
                            Row {
                                TextButton(onClick = onLegacy) {
                                    Text(
                                        tr("Proprietario", "Owner sign-in", "Connexion propriétaire"),
                                        fontSize = 10.sp,
                                        color = Color.Gray,
                                    )
                                }
                                if (onNotices != null) {
                                    TextButton(onClick = onNotices) {
                                        Text(
                                            tr("Note legali", "Legal", "Mentions légales"),
                                            fontSize = 10.sp,
                                            color = Color.Gray,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Welcome screen with one outlined button per key of notices. Tapping a button opens a dialog that
 * shows that key's string value, and Continue hands control to onContinue.
 */
@Composable
fun WelcomeGate(notices: JSONObject, onContinue: () -> Unit) {
    // Holds the title of the open notice, or null when no dialog is shown. rememberSaveable keeps
    // an open dialog open across activity recreation.
    var document by rememberSaveable { mutableStateOf<String?>(null) }
    Box(modifier = Modifier.fillMaxSize()) {
        GoldenBackdrop(moving = welcomeMotion())
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Spacer(Modifier.height(16.dp))
            Image(
                painter = painterResource(R.drawable.friendpicker_logo),
                contentDescription = "FriendPicker logo",
                modifier = Modifier.size(100.dp).clip(RoundedCornerShape(24.dp)),
            )
            Text(
                "Welcome to your circle",
                color = WelcomeInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                "A little closer to the people who matter.",
                color = WelcomeMuted,
                textAlign = TextAlign.Center,
            )
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = Color.White.copy(alpha = 0.85f),
            ) {
            }
            // The key iterator is walked on every composition, and each key becomes a button in
            // iteration order. An empty object gives no buttons, which leaves only Continue.
            val keys = notices.keys()
            while (keys.hasNext()) {
                val title = keys.next()
                OutlinedButton(
                    onClick = { document = title },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text(title)
                }
            }
            Button(
                onClick = onContinue,
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                shape = RoundedCornerShape(percent = 50),
            ) {
                Text("Continue")
            }
        }
    }
    // Copying the delegated state into a local val lets the null check smart-cast it for the
    // dialog below.
    val shown = document
    if (shown != null) {
        // Dismissing the dialog and pressing Done both clear document. The title came from the
        // same object's keys, so getString looks up an existing entry. Long text is capped at 430
        // dp and scrolls inside the dialog.
        AlertDialog(
            onDismissRequest = { document = null },
            confirmButton = { TextButton(onClick = { document = null }) { Text("Done") } },
            title = { Text(shown) },
            text = {
                Text(
                    notices.getString(shown),
                    modifier = Modifier.heightIn(max = 430.dp).verticalScroll(rememberScrollState()),
                )
            },
        )
    }
}
