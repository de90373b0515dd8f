/*
 * Checks the donations home screen against varied server data: what its lists show, how empty
 * sections and errors appear, and what its buttons and share actions start. Each test changes the
 * default data before launch. Where a test needs other data partway through, it stops the server
 * and starts a new one, because every server uses the same port.
 */
package br.com.velrerix.presentation.donation.options

import android.view.View
import android.widget.TextView
import br.com.velrerix.ibnacionalbetelalvorada.R
import br.com.velrerix.presentation.donation.bankaccount.BankAccountActivity
import br.com.velrerix.presentation.donation.report.DonationReportTabsActivity
import com.google.android.material.tabs.TabLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.ShadowFirebaseAnalytics

class DonationsScreenTest : DonationTestBase() {
    @Test
    fun showsTheOptionsFromTheServer() {
        launch()

        assertTrue(binding.content.isShown)
        // The default data gives two items in the methods list and three types in the grid.
        assertEquals(2, binding.methodsList.adapter!!.itemCount)
        assertEquals(3, binding.categories.adapter!!.itemCount)
        assertTrue(binding.menuBankAccount.isShown)
        // Launch logs exactly one analytics event, the home screen view.
        assertEquals(
            listOf("screen_view" to "donation_home"),
            ShadowFirebaseAnalytics.events.map { it.first to it.second.getString("screen_name") }
        )
    }

    @Test
    fun emptyListsHideTheirSectionsOrShowTheEmptyState() {
        // An empty featured list hides the methods list and a null bank account hides its button,
        // while the grid stays shown.
        launch(data().put("featured", JSONArray()).put("bankAccount", JSONObject.NULL))
        assertEquals(listOf(false, true, false), binding.run { listOf(methodsList, categories, menuBankAccount) }.map { it.isShown })

        stopServer()
        // With both featured and types empty, the whole empty state shows.
        launch(data().put("featured", JSONArray()).put("types", JSONArray()))
        assertTrue(binding.empty.isShown)
    }

    @Test
    fun errorsShowTheirViewsAndRetryLoadsAgain() {
        // A status of 500 in the data makes the screen show the general error view.
        launch(data().put("status", 500))
        assertTrue(binding.errorView.root.isShown)
        assertEquals(activity.getString(R.string.donation_type_error_options), binding.errorView.message.text)

        // With no server running, the retry cannot connect, so the internet error view shows
        // instead.
        stopServer()
        binding.errorView.retryBtn.performClick()
        idleUntil { !binding.loading.isShown }
        assertTrue(binding.errorInternetView.root.isShown)
        assertEquals(activity.getString(R.string.donation_type_error_options_internet), binding.errorInternetView.message.text)

        // Once the server is back, the internet view's own retry button loads the content.
        startServer(data())
        binding.errorInternetView.retryBtnInternet.performClick()
        idleUntil { !binding.loading.isShown }
        assertTrue(binding.content.isShown)
    }

    @Test
    fun sharingGridTypesStartsSendChoosersAndAnUnknownTypeShowsTheSnackbar() {
        launch()
        click(binding.categories, 0, R.id.share)
        assertEquals("Help our missionaries.\nhttps://church.example.org/donation-types/missions", sharedText())
        click(binding.categories, 2, R.id.share)
        assertEquals("Social work\nhttps://church.example.org/donation-types/social", sharedText())

        stopServer()
        // The grid still shows the old items, but with no types on the server, sharing one fails
        // with the share_error snackbar.
        startServer(data().put("types", JSONArray()))
        click(binding.categories, 2, R.id.share)
        val snackbar = com.google.android.material.R.id.snackbar_text
        idleUntil { activity.findViewById<TextView>(snackbar)?.text == activity.getString(R.string.share_error) }
    }

    @Test
    fun theBankAccountButtonOpensTheAccount() {
        launch()
        binding.menuBankAccount.performClick()
        // Robolectric records the started intent without opening the activity, so the test builds
        // the screen from that intent.
        val screen = Robolectric.buildActivity(BankAccountActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(
            activity.getString(R.string.bank_account_details, "001 - Banco do Brasil", "1234-5", "67890-1", "Igreja Batista Nacional"),
            screen.findViewById<TextView>(R.id.bankAccount).text.toString()
        )
    }

    @Test
    fun myDonationsShowsEachUnderItsTab() {
        launch()
        // Opens the report again on each call and returns the list text under each of its three
        // tabs, in tab order.
        fun report(): List<String> {
            activity.findViewById<View>(R.id.menu_my_donations).performClick()
            val screen = Robolectric.buildActivity(DonationReportTabsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            val tabs = screen.findViewById<TabLayout>(R.id.tabs)
            idleUntil { tabs.tabCount == 3 }
            return (0..2).map { tabs.getTabAt(it)!!.select(); screen.findViewById<TextView>(R.id.donations).text.toString() }
        }
        val none = activity.getString(R.string.my_donations_empty)
        assertEquals(listOf(none, none, none), report())

        click(binding.methodsList, 0)
        donate(R.id.creditCard, *card)
        val authorization = result().let { serverDonations().getJSONObject(0).getString("code") }
        click(binding.methodsList, 1)
        donate(R.id.pix, R.id.amount to "10")
        val pix = result().text()
        // Tab 0 lists the card donation with its authorization code, tab 1 stays empty and tab 2
        // lists the pix donation with its code, with amounts shown to two decimals.
        assertEquals(listOf("Tithe: 50.00, $authorization", none, "Offering: 10.00, $pix"), report())
    }
}
