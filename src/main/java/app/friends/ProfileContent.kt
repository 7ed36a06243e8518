/*
 * Renders a height-capped, scrollable profile column: the avatar, the subtitle as heading, a note
 * for the own profile, the status text, then the detail entries read from profileState, and
 * finally a row of action buttons unless the profile is private. The profile parameter only
 * supplies the avatar's photo version, while every detail comes from profileState.value, so the
 * two can differ. Clicks go through remembered action objects: the own profile gets an
 * OwnProfileAction, other profiles get a StateUpdateAction on activityLog, and both get one on
 * bioState.
 */
package app.friends

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
public fun ProfileContent(
  isSelf: Boolean,
  name: String,
  profile: JSONObject?,
  subtitle: String,
  isPrivate: Boolean,
  statusText: MutableState<String>,
  profileState: MutableState<JSONObject?>,
  navController: (String) -> Unit,
  context: Context,
  shareLink: (String) -> Unit,
  activityLog: MutableState<Boolean>,
  bioState: MutableState<Boolean>
) {
  Column(
    modifier = Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState()).fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(10.dp),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // The own profile passes no lookup key to the avatar
    val email = if (isSelf) null else name
    // The photo version is read from the profile parameter, not from profileState.
    val version = ApiHelper.getPhotoVersion(profile)
    ProfileAvatar(email, version, subtitle, 96.dp)
    Text(text = subtitle, style = MaterialTheme.typography.headlineSmall)
    if (isSelf) {
      Text(text = stringResource(2131624319), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // A status that is empty or only whitespace shows no line at all.
    if (!statusText.value.isBlank()) {
      Text(text = statusText.value)
    }
    val p = profileState.value
    if (p != null) {
      val details = p.optJSONObject("details")
      // A missing "details" object becomes an empty JSONObject, so every lookup below runs on an
      // object rather than on null.
      val det = details ?: JSONObject()
      if (!ApiHelper.getStringOrEmpty(det, "home_location").isBlank()) {
        HomeLocationCard(ApiHelper.getStringOrEmpty(det, "home_location"), 0L, 0L)
      }
      // optBoolean yields false when "profile_shared" is absent, so a profile without that key
      // also shows this note.
      if (!p.optBoolean("profile_shared")) {
        Text(
          text = stringResource(2131624320),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodySmall
        )
      }
      Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Detail keys and the string resources of their labels
        val fields = listOf(
          "birthday" to 2131624352,
          "occupation" to 2131624364,
          "work_location" to 2131624371,
          "languages" to 2131624361,
          "family_count" to 2131624358,
          "family_names" to 2131624360,
          "about" to 2131624348
        )
        // The list order sets the display order, and a field shows its label and value only when
        // its value is non-blank; for example, details holding only "occupation" and "about"
        // produce two label/value pairs in that order.
        for (t in fields) {
          val key = t.first
          val label = t.second
          if (!ApiHelper.getStringOrEmpty(det, key).isBlank()) {
            Text(
              text = stringResource(label),
              color = MaterialTheme.colorScheme.primary,
              style = MaterialTheme.typography.labelMedium
            )
            Text(text = ApiHelper.getStringOrEmpty(det, key), style = MaterialTheme.typography.bodyMedium)
          }
        }
      }
    }
    // Private profiles get neither the divider nor any buttons.
    if (!isPrivate) {
      HorizontalDivider()
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (isSelf) {
          // Keyed on all five inputs, so a new action is built whenever any of them changes; the
          // unkeyed remembers below keep the action from the first composition.
          val onClick = remember(name, navController, context, subtitle, shareLink) {
            OwnProfileAction(name, navController, context, subtitle, shareLink, 0)
          }
          Button(onClick = onClick, content = ProfileSheetButtons.ownProfileLabel)
        } else {
          val onClick = remember { StateUpdateAction(activityLog, 10) }
          Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            content = ProfileSheetButtons.friendLabel
          )
        }
        val onClick = remember { StateUpdateAction(bioState, 11) }
        Button(onClick = onClick, content = ProfileSheetButtons.commonLabel)
      }
    }
  }
}
