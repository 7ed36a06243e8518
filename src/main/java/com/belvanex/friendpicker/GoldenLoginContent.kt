/*
 * Lays out a welcome screen's sign-in area in two parts. The first is a branding column (logo,
 * title, tagline and three feature pills) whose sizes depend on a compact flag. The second is a
 * class that holds sign-in state and callbacks, and its Content draws the action column. While
 * busy is true, every button is disabled and a progress indicator is shown. A non-blank message
 * adds an info card and two recovery buttons, and a null onNotices hides the Notices button.
 */
package com.belvanex.friendpicker

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stacks the branding top to bottom, centred horizontally. Compact mode shrinks the top gap from
 * 22 to 14 dp, the halo from 152 to 130 dp and the logo from 122 to 104 dp, while every spacer
 * below the logo keeps its fixed height.
 */
@Composable
private fun AnimatedVisibilityScope.GoldenLoginContent(compact: Boolean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            "E A S Y P I C K E R",
            color = WelcomeGold,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(if (compact) 14.dp else 22.dp))

        // The Box is larger than the logo, so the translucent circle behind it shows as a ring; in
        // full mode 152 − 122 leaves 15 dp on each side, and in compact mode 130 − 104 leaves 13
        // dp.
        Box(
            modifier = Modifier.size(if (compact) 130.dp else 152.dp),
            contentAlignment = Alignment.Center
        ) {
            // The content lambda is empty, so only the circular 48%-white fill is drawn, filling
            // the Box beneath the logo that follows.
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = CircleShape,
                color = Color.White.copy(alpha = 0.48f)
            ) {}
            Image(
                painter = painterResource(R.drawable.friendpicker_logo),
                contentDescription = "FriendPicker logo",
                modifier = Modifier
                    .size(if (compact) 104.dp else 122.dp)
                    .clip(RoundedCornerShape(28.dp))
            )
        }

        Spacer(Modifier.height(20.dp))
        Text(
            "FriendPicker",
            color = WelcomeInk,
            fontSize = 34.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "Your circle, connected",
            color = WelcomeInk,
            fontSize = 21.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 28.sp
        )
        Spacer(Modifier.height(12.dp))
        // The explicit line break always splits the text after "stay"; a narrow width may still
        // wrap either half further.
        Text(
            "Make plans, share moments and stay\nconnected with your favourite people.",
            color = WelcomeMuted,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp
        )

        Spacer(Modifier.height(20.dp))
        // spacedBy puts 6 dp between the three pills, and Top alignment lines up their top edges
        // if the pills differ in height.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            FeaturePill(Icons.Default.People, "Circles")
            FeaturePill(Icons.Default.DateRange, "Plans")
            FeaturePill(Icons.Default.Place, "Places")
        }
    }
}

/**
 * All properties are private vals, so a different busy or message value needs a new instance;
 * Content reads them on each composition and keeps no state of its own.
 */
private class GoldenLoginContent(
    private val busy: Boolean,
    private val onGoogle: () -> Unit,
    private val message: String,
    private val onAlternative: () -> Unit,
    private val onAccountSettings: () -> Unit,
    private val onLegacy: () -> Unit,
    private val onNotices: (() -> Unit)?,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Your circle starts here",
                color = WelcomeInk,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(13.dp))
            // Disabled while busy, so the Google button can't be pressed again until busy turns
            // false.
            GoogleBrandButton(enabled = !busy, onClick = onGoogle)
            // The spinner and status text are added below the Google button rather than replacing
            // it, so the column grows while busy and shrinks back afterwards.
            if (busy) {
                Spacer(Modifier.height(12.dp))
                CircularProgressIndicator(
                    Modifier.size(22.dp),
                    color = WelcomeGold,
                    strokeWidth = 2.dp,
                )
                Text(
                    "Connecting securely…",
                    color = WelcomeMuted,
                    fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "No SMS code needed · Your email stays private",
                color = WelcomeMuted,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
            // This block and the next test the same condition, so the message card and both
            // recovery buttons appear together; a message of only whitespace counts as blank and
            // shows none of them.
            if (message.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Surface(shape = RoundedCornerShape(16.dp), color = Color.White.copy(alpha = 0.85f)) {
                    Text(
                        message,
                        Modifier.padding(14.dp),
                        color = WelcomeInk,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // The recovery buttons follow the same busy rule as the other buttons, so none of them
            // can fire while a sign-in is in progress.
            if (message.isNotBlank()) {
                TextButton(onClick = onAlternative, enabled = !busy) {
                    Text("Use a different Google account", color = WelcomeGold)
                }
                TextButton(onClick = onAccountSettings, enabled = !busy) {
                    Text("Open Android account settings", color = WelcomeGold)
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                TextButton(onClick = onLegacy, enabled = !busy) {
                    Text("Other sign-in options", color = WelcomeMuted)
                }
                // A null onNotices removes the button entirely instead of showing it disabled; the
                // smart cast to non-null works because the property is a private val.
                if (onNotices != null) {
                    TextButton(onClick = onNotices, enabled = !busy) {
                        Text("Notices", color = WelcomeMuted)
                    }
                }
            }
            // Closing line of the column, shown whatever the values of busy or message.
            Text(
                "Location sharing is always your choice.",
                color = WelcomeMuted,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
