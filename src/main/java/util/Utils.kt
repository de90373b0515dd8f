/*
 * Small helpers that each take a string resource id and show it to the donor: a sign-in dialog, a
 * long snackbar or a long toast.
 */
package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import br.com.velrerix.ibnacionalbetelalvorada.R
import com.google.android.material.snackbar.Snackbar

object DialogUtils {
    /** Says the donor must sign in; its button opens the sign-in page for a result with [requestCode]. */
    fun createLoginDialog(activity: Activity, requestCode: Int): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(R.string.login_title)
        .setMessage(R.string.login_message)
        .setPositiveButton(R.string.login_title) { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.login_url)))
            // Started for a result, so the activity's onActivityResult receives requestCode when
            // the sign-in page returns. The dialog is only created here, and the caller must show
            // it.
            activity.startActivityForResult(intent, requestCode)
        }
        .create()
}

object MessageUtils {
    fun showSnackbar(context: Context, view: View, messageId: Int) =
        Snackbar.make(view, messageId, Snackbar.LENGTH_LONG).show()
}

object ToastUtils {
    fun show(activity: Activity, messageId: Int) = Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show()
}
