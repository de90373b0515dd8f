/*
 * Sends a plain-text intent whose text is the given text with the link on its own line after it,
 * started inside a chooser that carries the content's title.
 */
package share

import android.content.Context
import android.content.Intent
import br.com.velrerix.ibnacionalbetelalvorada.R

/** Shares a donation type's text and link through the system's send chooser. */
class ShareHelper(private val context: Context, private val content: ShareContent) {
    fun share() = send(content.text)

    /** Says that the donor has just donated to the type. */
    fun shareAfterDonation() = send(context.getString(R.string.share_after_donation, content.title))

    private fun send(text: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "$text\n${content.link}")
        context.startActivity(Intent.createChooser(intent, content.title))
    }
}
