/*
 * Compose screens and helpers for safety actions: a block confirmation, an emergency-contacts
 * editor and a report dialog, plus block and unblock calls. Blocking, unblocking and reporting all
 * go through ApiHelper.request, whose callback gives an error string that callers here treat as
 * failure when non-null. Emergency contacts live in composable state and are mirrored to per-user
 * SharedPreferences by saveContacts, which every edit path calls with a fresh list copy. Dialog
 * flags and form fields are remember'd MutableStates, so they reset when a composable leaves
 * composition.
 */
package app.friends

import android.content.Context
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.util.loadEmergencyContacts
import com.belvanex.friendpicker.R
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONArray
import org.json.JSONObject

object SafetyUi {

    /**
     * Ordered pairs of the code sent to the server and the label resource shown. The list order is
     * the radio-button order in the report dialog, and the first value of the chosen pair becomes
     * the "reason" field.
     */
    val REPORT_REASONS = listOf(
        "harassment" to R.string.report_reason_harassment,
        "inappropriate" to R.string.report_reason_inappropriate,
        "spam" to R.string.report_reason_spam,
        "impersonation" to R.string.report_reason_impersonation,
        "danger" to R.string.report_reason_danger,
        "child_safety" to R.string.report_reason_child_safety,
        "other" to R.string.report_reason_other
    )

    /**
     * Confirming does not delete anything locally; it blocks userId through blockUser. The message
     * shown is the server error if there is one, otherwise the done text with the name filled in.
     * onClose gets true only when the block call reported no error, and false on dismiss or
     * failure.
     */
    @Composable
    fun showDeleteContactDialog(name: String, userId: String, onClose: (Boolean) -> Unit) {
        val showMessage = ScreenRenderer.LocalShowMessage.current
        val context = LocalContext.current
        ScreenRenderer.confirmDialog(
            title = stringResource(R.string.safety_delete_contact_title, name),
            message = stringResource(R.string.safety_delete_contact_message, name),
            confirmText = stringResource(R.string.delete),
            destructive = true,
            onConfirm = {
                blockUser(userId) { error ->
                    showMessage(error ?: context.getString(R.string.safety_delete_contact_done, name))
                    onClose(error == null)
                }
            },
            onDismiss = { onClose(false) }
        )
    }

    /**
     * The list is read once through remember, so later changes to the stored preferences are
     * picked up only when the screen re-enters composition. Every edit copies list.value into a
     * new ArrayList before changing it, so saveContacts assigns a new object and the state change
     * triggers recomposition.
     */
    @Composable
    fun EmergencyContactsScreen() {
        val context = LocalContext.current
        val list = remember { mutableStateOf(loadEmergencyContacts(context)) }
        val showAdd = remember { mutableStateOf(false) }
        val newName = remember { mutableStateOf("") }
        val newPhone = remember { mutableStateOf("") }

        // Picks a phone entry from the device contacts and appends it to the saved list
        val pickContact = rememberLauncherForActivityResult(A1.C_2(4)) { uri ->
            if (uri != null) {
                // Only the first row is used, and a null or empty cursor adds nothing. Columns are
                // read by position, 0 for the name and 1 for the number, matching the projection
                // order.
                context.contentResolver.query(
                    uri,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    ),
                    null, null, null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val updated = ArrayList(list.value)
                        updated.add(EmergencyContact(cursor.getString(0), cursor.getString(1)))
                        saveContacts(context, list, updated)
                    }
                }
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                stringResource(R.string.safety_emergency_contacts_info),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // With no saved contacts, a warning notice is shown above the add controls.
            if (list.value.isEmpty()) {
                ScreenRenderer.notice(stringResource(R.string.safety_emergency_empty), NoticeType.Warning)
            }
            for (contact in list.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UserAvatar(null, null, contact.name, 36)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(contact.name, style = MaterialTheme.typography.bodyLarge)
                        Text(
                            contact.phone,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // ArrayList.remove drops the first element that equals() contact, so with two
                    // equal entries a tap on either row removes the earlier one.
                    IconButton(onClick = {
                        val updated = ArrayList(list.value)
                        updated.remove(contact)
                        saveContacts(context, list, updated)
                    }) {
                        Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
                    }
                }
            }
            // The add controls show only while fewer than five contacts are saved. At four, both
            // buttons appear, and one more add reaches five and hides them.
            if (list.value.size < 5) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { pickContact.launch(null) }) {
                        Text(stringResource(R.string.safety_pick_contact))
                    }
                    OutlinedButton(onClick = { showAdd.value = true }) {
                        Text(stringResource(R.string.add))
                    }
                }
            }
        }

        // Add requires both fields to be non-blank, and the values are trimmed before saving, so "
        // 555 0100 " is stored as "555 0100". Invalid input leaves the dialog open with no
        // message. Cancel and outside taps keep the typed text, because only a successful add
        // clears the fields.
        if (showAdd.value) {
            AlertDialog(
                onDismissRequest = { showAdd.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        if (newName.value.isNotBlank() && newPhone.value.isNotBlank()) {
                            val updated = ArrayList(list.value)
                            updated.add(EmergencyContact(newName.value.trim(), newPhone.value.trim()))
                            saveContacts(context, list, updated)
                            newName.value = ""; newPhone.value = ""; showAdd.value = false
                        }
                    }) { Text(stringResource(R.string.add)) }
                },
                dismissButton = {
                    TextButton(onClick = { showAdd.value = false }) { Text(stringResource(R.string.cancel)) }
                },
                title = { Text(stringResource(R.string.safety_add_emergency_contact)) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = newName.value,
                            onValueChange = { newName.value = it },
                            label = { Text(stringResource(R.string.name)) }
                        )
                        OutlinedTextField(
                            value = newPhone.value,
                            onValueChange = { newPhone.value = it },
                            label = { Text(stringResource(R.string.safety_phone_label)) }
                        )
                    }
                }
            )
        }
    }

    /**
     * Updates the state first so the UI changes at once, then writes the whole list as a JSON
     * array of {name, phone} objects under the key "list". The preferences file name includes the
     * signed-in uid, so each account keeps its own list. With no signed-in user, every save goes
     * to the same file name with no uid. apply() writes asynchronously and does not report
     * failure.
     */
    fun saveContacts(context: Context, list: MutableState<List<EmergencyContact>>, new: ArrayList<EmergencyContact>) {
        list.value = new
        val arr = JSONArray()
        new.forEach { arr.put(JSONObject().put("name", it.name).put("phone", it.phone)) }
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        context.getSharedPreferences("emergency_contacts_$uid", Context.MODE_PRIVATE)
            .edit().putString("list", arr.toString()).apply()
    }

    /**
     * Shows a report dialog for target. The user picks one of REPORT_REASONS and may add free
     * text, and submit posts {reason, additional_info} to reports/<target.userId>. Submit stays
     * disabled until a reason is chosen, because the initial selection is empty and matches no
     * code. While isSubmitting is true, submit and cancel are disabled and outside taps do not
     * dismiss.
     */
    @Composable
    fun showAddContactSheet(target: ReportTarget, onDismiss: () -> Unit) {
        val showMessage = ScreenRenderer.LocalShowMessage.current
        val context = LocalContext.current
        val selectedReason = remember { mutableStateOf("") }
        val additionalInfo = remember { mutableStateOf("") }
        val isLoading = remember { mutableStateOf(false) }
        val isSubmitting = remember { mutableStateOf(false) }
        val error = remember { mutableStateOf("") }
        val currentUid = FirebaseAuth.getInstance().currentUser?.uid

        AlertDialog(
            onDismissRequest = { if (!isSubmitting.value) onDismiss() },
            confirmButton = {
                Button(
                    onClick = {
                        isSubmitting.value = true
                        error.value = ""
                        val body = JSONObject()
                            .put("reason", selectedReason.value)
                            .put("additional_info", additionalInfo.value)
                        ApiHelper.request("reports/${target.userId}", "POST", body) { _, message ->
                            isSubmitting.value = false
                            // A null message counts as success, which shows a confirmation and
                            // closes the dialog. Otherwise the text is shown in red under the form
                            // and the dialog stays open so the user can retry.
                            if (message == null) {
                                showMessage(context.getString(R.string.safety_report_sent))
                                onDismiss()
                            } else {
                                error.value = message
                            }
                        }
                    },
                    enabled = !isLoading.value && selectedReason.value.isNotEmpty() && !isSubmitting.value
                ) {
                    // The spinner replaces the button label while the request is in flight.
                    if (isSubmitting.value) CircularProgressIndicator()
                    else Text(stringResource(R.string.safety_report_submit))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss, enabled = !isSubmitting.value) {
                    Text(stringResource(R.string.cancel))
                }
            },
            icon = { Icon(Icons.Default.Warning, contentDescription = null) },
            title = { Text(stringResource(R.string.safety_report_title, target.phoneNumber)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (isLoading.value) {
                        CircularProgressIndicator()
                    } else {
                        // Selection is single: each button compares its own code with
                        // selectedReason, so choosing one deselects the rest.
                        REPORT_REASONS.forEach { (value, labelRes) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(
                                    selected = selectedReason.value == value,
                                    onClick = { selectedReason.value = value }
                                )
                                Text(stringResource(labelRes), style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                        // The extra-info field is disabled when no user is signed in, but a reason
                        // can still be chosen and sent.
                        OutlinedTextField(
                            value = additionalInfo.value,
                            onValueChange = { additionalInfo.value = it },
                            enabled = currentUid != null,
                            label = { Text(stringResource(R.string.safety_report_info_hint)) }
                        )
                        // Each submit clears error, so a stale message disappears when the user
                        // retries.
                        if (error.value.isNotBlank()) {
                            Text(error.value, color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        )
    }

    /**
     * Posts {user_id} to blocks and forwards only the error argument, dropping any response body.
     */
    fun blockUser(userId: String, callback: (String?) -> Unit) {
        ApiHelper.request("blocks", "POST", JSONObject().put("user_id", userId)) { _, error ->
            callback(error)
        }
    }

    /**
     * Sends a DELETE with no body to blocks/<userId>. userId is placed into the path as is, so it
     * must not contain characters that change the path.
     */
    fun unblockUser(userId: String, callback: (String?) -> Unit) {
        ApiHelper.request("blocks/$userId", "DELETE") { _, error ->
            callback(error)
        }
    }
}
