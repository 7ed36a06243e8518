/*
 * Immutable value holding one field's key, label, limit, numeric flag and optional help.
 */
package app.friends

data class DetailField(
    val key: String,
    val label: Int,
    val limit: Int,
    val number: Boolean = false,
    val help: Int? = null,
)
