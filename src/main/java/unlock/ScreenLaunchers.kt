/*
 * Each launcher starts a view intent on a URL read from the activity's string resources, and the
 * system picks the app that opens it.
 */
package unlock

import android.app.Activity
import android.content.Intent
import android.net.Uri
import br.com.velrerix.ibnacionalbetelalvorada.R

/** Opens the donor's profile page (a service of its own) from the settings. */
class ProfileScreenLauncher(private val activity: Activity) {
    fun launch() = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.profile_url))))
}

/** Opens the support contact from the settings. */
class SupportScreenLauncher(private val activity: Activity) {
    fun launch() = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.support_url))))
}
