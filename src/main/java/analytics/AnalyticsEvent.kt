/*
 * Collects string parameters in one Bundle and sends them all with logEvent under the given name;
 * each log call resends every parameter put so far.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** An analytics event: its parameters, logged under a name with Firebase Analytics. */
class AnalyticsEvent {
    private val params = Bundle()

    fun putString(key: String, value: String) = params.putString(key, value)

    fun log(context: Context, name: String) = FirebaseAnalytics.getInstance(context).logEvent(name, params)
}
