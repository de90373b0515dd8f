/*
 * Recognizes a blocked-donor error and builds its dialog. isBlockedUserError is true only for a
 * PaymentErrorThrowable with code 403; null or any other throwable gives false.
 * createBlockedDialog returns the dialog without showing it, and a null name or contact appears as
 * empty text in the message.
 */
package br.com.velrerix.presentation.user.widgets.unlock

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import br.com.velrerix.domain.model.paymentnew.PaymentErrorThrowable
import br.com.velrerix.ibnacionalbetelalvorada.R
import dialog.BaseDialog

/** The dialog for a blocked donor, whose buttons call [onUnlock], [onProfile] and [onSupport]. */
class BlockedUserComponent(
    private val context: Context,
    private val activity: Activity,
    private val onProfile: () -> Unit,
    private val onSupport: () -> Unit,
    private val onUnlock: () -> Unit
) {
    fun isBlockedUserError(throwable: Throwable?) = (throwable as? PaymentErrorThrowable)?.code == BLOCKED_CODE

    fun createBlockedDialog(name: String?, contact: String?) = BaseDialog(activity).apply {
        setTitle(R.string.blocked_title)
        setMessage(context.getString(R.string.blocked_message, name.orEmpty(), contact.orEmpty()))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.unlock)) { _, _ -> }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.profile)) { _, _ -> onProfile() }
        setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.support)) { _, _ -> onSupport() }
        // Unlock keeps the dialog open: it closes when the server confirms the unlock.
        setOnShowListener { getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onUnlock() } }
    }

    companion object {
        const val BLOCKED_CODE = 403
    }
}
