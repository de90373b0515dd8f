// Stand-in for Google Play services' reCAPTCHA, which this machine lacks: a Robolectric shadow of
// the real SafetyNetClient that answers a token made from the site key, or fails with the
// ApiException of the status that a test's own call sets in `failure`.
package stubs

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.safetynet.SafetyNetClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@Implements(SafetyNetClient::class)
class ShadowSafetyNetClient {
    /**
     * The returned task is already complete, while the library's task completes only after its
     * reCAPTCHA check.
     */
    @Implementation
    fun verifyWithRecaptcha(siteKey: String): Task<SafetyNetApi.RecaptchaTokenResponse> {
        failure?.let { return Tasks.forException(ApiException(it)) }
        val token = "$siteKey:${UUID.randomUUID()}"
        val response = SafetyNetApi.RecaptchaTokenResponse()
        response.setResult(object : SafetyNetApi.RecaptchaTokenResult {
            override fun getTokenResult() = token

            override fun getStatus() = Status.RESULT_SUCCESS
        })
        return Tasks.forResult(response)
    }

    companion object {
        var failure: Status? = null
    }
}
