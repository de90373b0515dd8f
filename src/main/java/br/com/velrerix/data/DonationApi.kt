/*
 * Wraps the server's endpoints as suspend calls that all go through request, which does the HTTP
 * exchange, sends an optional JSON body and returns the raw response text. Each public method
 * parses that text into a JSONObject, a JSONArray or a Donor. A non-2xx status becomes an
 * HttpException before any parsing happens.
 */
package br.com.velrerix.data

import br.com.velrerix.domain.model.donation.Contact
import br.com.velrerix.domain.model.donation.Donor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** The church's server: JSON over HTTP below [baseUrl]. An unreachable server raises an IOException. */
class DonationApi(private val baseUrl: String) {
    /** A non-2xx answer: the server's error code (else the HTTP status) and its message. */
    class HttpException(val code: Int, message: String) : Exception(message)

    suspend fun getDonationOptions() = JSONObject(request("GET", "donation-options"))

    suspend fun getDonor(): Donor {
        val json = JSONObject(request("GET", "donor"))
        /**
         * A missing contact object gives a null contact, and a missing name, email or phone inside
         * it gives null.
         */
        val contact = json.optJSONObject("contact")?.let {
            Contact(it.optString("name", null), it.optString("email", null), it.optString("phone", null))
        }
        return Donor(json.getString("id"), json.getString("email"), contact)
    }

    suspend fun donate(donation: JSONObject) = JSONObject(request("POST", "donations", donation))

    /**
     * The empty JSON object makes this a POST with a body and a JSON content type; the response
     * text is returned unparsed.
     */
    suspend fun unlockDonor() = request("POST", "donor/unlock", JSONObject())

    suspend fun getShareContent(resourceUri: String) = JSONObject(request("GET", "$resourceUri/share"))

    suspend fun getDonations() = JSONArray(request("GET", "donations"))

    /**
     * Opens a new connection per call on Dispatchers.IO, so the calling thread is not blocked;
     * paths have no leading slash, so baseUrl must end with one.
     */
    private suspend fun request(method: String, path: String, body: JSONObject? = null) = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val status = connection.responseCode
        // errorStream can be null for an error with no body, which leaves text empty.
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (status !in 200..299) {
            // Example: a 403 with {"code":403,"message":"blocked"} throws code 403 and message
            // "blocked"; a 500 with a body that is not JSON keeps 500 and uses the raw body as the
            // message.
            val error = runCatching { JSONObject(text) }.getOrNull()
            throw HttpException(error?.optInt("code", status) ?: status, error?.optString("message") ?: text)
        }
        text
    }
}
