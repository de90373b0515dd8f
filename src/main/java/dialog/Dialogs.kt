/*
 * Dialogs built on AlertDialog, and none of them shows itself. BaseDialog adds a copy-to-clipboard
 * positive button. The ActionDialog and LoadingDialog builders configure one dialog created with
 * the builder and return it from build. The billet and pix builders keep only their text and make
 * a new dialog, with title, message and copy button, on each build.
 */
package dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import br.com.velrerix.ibnacionalbetelalvorada.R

/** The app's dialogs are AlertDialogs: each builder sets texts, an icon and buttons, so no layout is needed. */
open class BaseDialog(context: Context) : AlertDialog(context) {
    /** A button that copies [code], for the billet and pix dialogs. */
    protected fun setCopyButton(code: String) = setButton(BUTTON_POSITIVE, context.getString(R.string.copy)) { _, _ ->
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied code is also the clip's label, and AlertDialog dismisses itself after this
        // listener runs.
        clipboard.setPrimaryClip(ClipData.newPlainText(code, code))
    }
}

class ActionDialog(context: Context) : BaseDialog(context) {
    class Builder(private val context: Context) {
        /**
         * Created with the builder, so every setter acts on this one dialog and each build returns
         * it again.
         */
        private val dialog = ActionDialog(context)
        private var showCloseButton = false
        /**
         * onClose is read when Close is tapped, so a listener set after build still applies;
         * setShowCloseButton takes effect only before build.
         */
        private var onClose = {}

        fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

        fun setShowCloseButton(show: Boolean) = apply { showCloseButton = show }

        fun setOnCloseListener(listener: () -> Unit) = apply { onClose = listener }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener) =
            apply { dialog.setButton(BUTTON_POSITIVE, text, listener) }

        fun setContent(title: String, message: String) = apply {
            dialog.setTitle(title)
            dialog.setMessage(message)
        }

        fun build(): ActionDialog {
            if (showCloseButton) dialog.setButton(BUTTON_NEGATIVE, context.getString(R.string.close)) { _, _ -> onClose() }
            return dialog
        }
    }
}

class LoadingDialog(context: Context) : BaseDialog(context) {
    class Builder(private val context: Context) {
        private val dialog = LoadingDialog(context)

        fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

        fun setContent(title: Int, content: Int) = apply {
            dialog.setTitle(title)
            // The title is passed as a resource id; the content is resolved here to its string.
            dialog.setMessage(context.getString(content))
        }

        fun setIcon(icon: Int) = apply { dialog.setIcon(icon) }

        fun build() = dialog
    }
}

class BilletDialog(context: Context) : BaseDialog(context) {
    class Builder(private val context: Context) {
        private var billet = ""
        private var description = ""

        fun setBillet(billet: String) = apply { this.billet = billet }

        fun setDescription(description: String) = apply { this.description = description }

        fun build() = BilletDialog(context).apply {
            setTitle(R.string.payment_billet_title)
            // The billet line and the description fill the string resource's placeholders in that
            // order.
            setMessage(context.getString(R.string.payment_billet_msg, billet, description))
            setCopyButton(billet)
        }
    }
}

class PixDialog(context: Context) : BaseDialog(context) {
    class Builder(private val context: Context) {
        private var pix = ""

        fun setPix(pix: String) = apply { this.pix = pix }

        fun build() = PixDialog(context).apply {
            setTitle(R.string.payment_pix_title)
            // The message is the pix code itself, the same text that the copy button copies.
            setMessage(pix)
            setCopyButton(pix)
        }
    }
}
