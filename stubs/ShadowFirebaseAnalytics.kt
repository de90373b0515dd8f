// Stand-in for the Firebase Analytics service, which can't be reached here (and whose client
// drops events under Robolectric): a Robolectric shadow of the real FirebaseAnalytics client
// that keeps and prints each logged event.
package stubs

import android.content.Context
import android.os.Bundle
import com.google.android.gms.internal.measurement.zzez
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    @Implementation
    protected fun __constructor__(client: zzez?) {}

    /**
     * Keeps and prints the event, where the library's logEvent sends it to Firebase Analytics.
     */
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to Bundle(params)
        println("analytics: $name $params")
    }

    companion object {
        val events = mutableListOf<Pair<String, Bundle>>()

        @Implementation
        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics(null)
    }
}
