/*
 * Gives each test a running app. launch starts the Python API server on the port of the api_url
 * resource with the test's data, builds MainActivity and waits until loading ends. Tests then work
 * the UI with click, donate and result, which all pump the main looper through idleUntil, because
 * Robolectric runs posted work only when the looper is idled. After each test, stopServer kills
 * the server and resets the state shared by the shadows, so a second launch in the same test needs
 * stopServer before it.
 */
package br.com.velrerix.presentation.donation.options

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.velrerix.ibnacionalbetelalvorada.R
import br.com.velrerix.presentation.MainActivity
import br.com.velrerix.presentation.paymentnew.fragments.PaymentFragment
import dialog.LoadingDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ShadowFirebaseAnalytics
import stubs.ShadowSafetyNetClient
import java.io.File
import java.net.URL

/** Runs the app under Robolectric against the API stand-in, started with each test's data. */
@RunWith(RobolectricTestRunner::class)
abstract class DonationTestBase {
    private var server: Process? = null
    lateinit var activity: MainActivity
    /**
     * Assumes the activity's first fragment is the DonationsFragment. The cast throws if it is
     * not.
     */
    val fragment get() = activity.supportFragmentManager.fragments.first() as DonationsFragment
    val binding get() = fragment.binding
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()

    fun data() = JSONObject(File("stubs/data.json").readText())

    fun startServer(data: JSONObject) {
        // The data is written to a temporary file because the server reads it by path.
        val file = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        val port = URL(RuntimeEnvironment.getApplication().getString(R.string.api_url)).port
        server = ProcessBuilder("python3", "stubs/api_server.py", "$port", file.path)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Reads one line of the server's output before returning, so this call blocks until the
        // server prints that line.
        server!!.inputStream.bufferedReader().readLine()
    }

    @After
    fun stopServer() {
        // Does nothing when no server was started.
        server?.run { destroy(); waitFor() }
        ShadowSafetyNetClient.failure = null
        ShadowFirebaseAnalytics.events.clear()
    }

    fun launch(data: JSONObject = data()) {
        startServer(data)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { !binding.loading.isShown }
    }

    fun idleUntil(condition: () -> Boolean) {
        // Gives up after 20 000 ms with an IllegalStateException. The condition is checked after
        // each idle, with a 10 ms sleep between rounds so that the server's replies can arrive.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Taps a list's item, or the view [id] inside it. */
    fun click(list: RecyclerView, position: Int, id: Int? = null) {
        // Only items that are already bound can be tapped. An unbound position fails the !! with a
        // NullPointerException.
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) item else item.findViewById(id)).performClick()
        idleUntil { true }
    }

    /**
     * single throws unless exactly one payment sheet is attached.
     */
    val sheet get() = fragment.childFragmentManager.fragments.filterIsInstance<PaymentFragment>().single()

    private var before: Dialog? = null

    /** Fills the open payment sheet and taps Donate. */
    fun donate(method: Int, vararg fields: Pair<Int, String>) {
        // Remembers the latest dialog so that result waits for a newer one.
        before = dialog
        val view = sheet.requireView()
        view.findViewById<View>(method).performClick()
        fields.forEach { (id, value) -> view.findViewById<EditText>(id).setText(value) }
        view.findViewById<View>(R.id.donate).performClick()
    }

    /** The dialog that ends the donation attempt. */
    fun result(): AlertDialog {
        // A dialog counts once it differs from the one seen before donate and is not the loading
        // dialog. The cast fails if that dialog is not an AlertDialog.
        idleUntil { dialog != before && dialog !is LoadingDialog }
        return dialog as AlertDialog
    }

    val card = arrayOf(R.id.amount to "50", R.id.cardNumber to "4111111111111111", R.id.securityCode to "123",
        R.id.expirationMonth to "7", R.id.expirationYear to "2049", R.id.installments to "3")

    fun Dialog.text(id: Int = android.R.id.message) = findViewById<TextView>(id).text.toString()

    /** The text of the next send chooser that the app starts. */
    fun sharedText(): String? {
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
    }

    fun serverDonations() = JSONArray(URL(RuntimeEnvironment.getApplication().getString(R.string.api_url) + "donations").readText())
}
