/*
 * Holds a donation type's title, share text and link for sharing.
 */
package share

data class ShareContent(val title: String, val text: String, val link: String)
