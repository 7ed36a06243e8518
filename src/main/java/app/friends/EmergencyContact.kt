/*
 * Pairs a display name with a phone number as one immutable value.
 */
package app.friends

data class EmergencyContact(val name: String, val phone: String) {
}
