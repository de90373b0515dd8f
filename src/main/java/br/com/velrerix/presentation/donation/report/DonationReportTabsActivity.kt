/*
 * Fetches the donor's donations once per creation and shows them as text, filtered by the selected
 * tab. methods fixes the tab order and pairs each server method value with its tab title. A failed
 * fetch shows an error text and adds no tabs.
 */
package br.com.velrerix.presentation.donation.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.com.velrerix.data.DonationApi
import br.com.velrerix.ibnacionalbetelalvorada.R
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.inject

/** The donor's donations from the server, one tab per payment method. */
class DonationReportTabsActivity : AppCompatActivity() {
    private val api by inject<DonationApi>()

    /**
     * Tabs are added in this order and onTabSelected indexes methods by tab position, so the two
     * must stay aligned.
     */
    private val methods = listOf(
        "credit_card" to R.string.payment_credit_card,
        "billet" to R.string.payment_billet,
        "pix" to R.string.payment_pix
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donation_report)
        setTitle(R.string.my_donations)

        val tabs = findViewById<TabLayout>(R.id.tabs)
        val list = findViewById<TextView>(R.id.donations)
        // Tied to the activity's lifecycle: the request is cancelled on destroy, and a recreation
        // fetches again.
        lifecycleScope.launch {
            val array = try {
                api.getDonations()
            } catch (e: Exception) {
                list.setText(R.string.my_donations_error)
                return@launch
            }
            val donations = List(array.length()) { array.getJSONObject(it) }
            // The listener is added before the tabs because the first tab added to an empty
            // TabLayout is selected, which fills the list without a tap.
            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Example: donations with methods pix, billet and pix make the third tab show
                    // two entries separated by a blank line, and the first tab show the empty
                    // message.
                    val lines = donations.filter { it.getString("method") == methods[tab.position].first }.map(::describe)
                    list.text = lines.joinToString("\n\n").ifEmpty { getString(R.string.my_donations_empty) }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
            methods.forEach { tabs.addTab(tabs.newTab().setText(it.second)) }
        }
    }

    private fun describe(donation: JSONObject) = getString(
        R.string.my_donation_line,
        donation.getString("typeName"),
        donation.getDouble("amount"),
        donation.getString("code")
    )

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, DonationReportTabsActivity::class.java))
    }
}
