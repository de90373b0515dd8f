/*
 * Tests the payment sheet end to end under Robolectric. Each test launches the donations screen
 * against the local API server, opens the sheet from a list item, fills it through donate and
 * waits for the closing dialog with result. Assertions then read that dialog's texts and the
 * donations the server recorded through serverDonations, so each test checks both what the donor
 * sees and what was sent. Captcha outcomes are set through ShadowSafetyNetClient.failure, which
 * the base class resets after each test.
 */
package br.com.velrerix.presentation.donation.options

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.EditText
import android.widget.TextView
import br.com.velrerix.ibnacionalbetelalvorada.R
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ShadowSafetyNetClient

class DonatingTest : DonationTestBase() {
    private fun title(id: Int) = activity.getString(id)

    @Test
    fun cardDonationShowsProcessingThenSuccess() {
        launch()
        // Position 0 of the methods list opens the sheet on the Tithe type, as the next assertion
        // checks.
        click(binding.methodsList, 0)
        assertEquals("Tithe", sheet.requireView().findViewById<TextView>(R.id.donationTypeName).text)

        donate(R.id.creditCard, *card)
        // result waits past the loading dialog, so the later check on a shown LoadingDialog proves
        // that one appeared during processing.
        val success = result()
        assertEquals(title(R.string.payment_credit_card_success_title), success.text(R.id.alertTitle))
        assertTrue(ShadowDialog.getShownDialogs().any { it is LoadingDialog })
        val sent = serverDonations().getJSONObject(0)
        // Month 7 and year 2049 must reach the server as a zero-padded two-digit month and year,
        // and installments stays the text 3.
        assertEquals("07/49" to "3", sent.getString("expirationDate") to sent.getString("installments"))

        // Its Share button shares the donation once; the next share is plain again.
        success.getButton(BUTTON_POSITIVE).performClick()
        assertEquals("I have just donated to Tithe!\nhttps://church.example.org/donation-types/tithe", sharedText())
        click(binding.categories, 1, R.id.share)
        assertEquals("Building\nhttps://church.example.org/donation-types/building", sharedText())
    }

    @Test
    fun billetAndPixShowTheirCodes() {
        launch()
        click(binding.methodsList, 0)
        // A billet needs only an amount. Its result must contain the code the server generated and
        // the donor's email.
        donate(R.id.billet, R.id.amount to "25")
        val billet = result().text()
        assertTrue(billet.contains(serverDonations().getJSONObject(0).getString("code")) && billet.contains("maria@example.org"))

        // The second donation is recorded at index 1, and a pix result shows nothing but its code.
        click(binding.methodsList, 1)
        donate(R.id.pix, R.id.amount to "10")
        val pix = result().text()
        assertEquals(serverDonations().getJSONObject(1).getString("code"), pix)
    }

    @Test
    fun declinedCardShowsTheServersMessageWithTryAgainAndClose() {
        launch()
        click(binding.methodsList, 1)
        // Fields are filled in order, so this card number, given after *card, replaces the one in
        // card.
        donate(R.id.creditCard, *card, R.id.cardNumber to "4111111111111112")
        val error = result()
        assertEquals(title(R.string.payment_credit_card_failed_title), error.text(R.id.alertTitle))
        assertEquals("Card declined: the number is not valid.", error.text())

        // Try again keeps the sheet open but clears its amount, so the next donate must fill every
        // field again.
        error.getButton(BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertTrue(sheet.isAdded && sheet.requireView().findViewById<EditText>(R.id.amount).text.isEmpty())

        donate(R.id.creditCard, *card, R.id.expirationYear to "2020")
        val expired = result()
        assertEquals("Card declined: the card has expired.", expired.text())
        // Close removes the sheet, which leaves the fragment with no child fragments.
        expired.getButton(BUTTON_NEGATIVE).performClick()
        idleUntil { fragment.childFragmentManager.fragments.isEmpty() }
    }

    @Test
    fun withoutADonorTheLoginDialogShowsAndNothingIsSent() {
        // Without a donor in the data, the app asks for a sign-in instead of sending the donation.
        launch(data().apply { remove("donor") })
        click(binding.methodsList, 0)
        donate(R.id.pix, R.id.amount to "10")
        val login = result()
        assertEquals(title(R.string.login_title), login.text(R.id.alertTitle))
        assertEquals(0, serverDonations().length())

        // The attempt has ended, so Donate works again and asks for the login once more.
        login.dismiss()
        donate(R.id.pix)
        assertEquals(title(R.string.login_title), result().text(R.id.alertTitle))
    }

    @Test
    fun captchaFailuresShowTheirMessages() {
        launch()
        click(binding.methodsList, 0)
        // Each status gives its own toast: a timeout gives the reproved text and an internal error
        // gives the error text.
        for ((status, message) in listOf(Status.RESULT_TIMEOUT to R.string.payment_captcha_reproved, Status(CommonStatusCodes.INTERNAL_ERROR) to R.string.payment_captcha_error)) {
            ShadowSafetyNetClient.failure = status
            donate(R.id.pix, R.id.amount to "10")
            // The wait is on the latest toast rather than on result, because a captcha failure is
            // shown as a toast.
            idleUntil { ShadowToast.getTextOfLatestToast() == title(message) }
        }
    }

    @Test
    fun aSecondTypeReusesTheOpenSheetAndAnEmptyAmountIsRefused() {
        launch()
        click(binding.methodsList, 0)
        val first = sheet
        first.requireView().findViewById<EditText>(R.id.amount).setText("5")
        // Tapping another type must reuse the same sheet instance and only change its type name.
        click(binding.categories, 1)
        assertTrue(first === sheet)
        assertEquals("Building", first.requireView().findViewById<TextView>(R.id.donationTypeName).text)

        // Although 5 was typed before the switch, the amount ends with an error and the server
        // gets nothing, so an empty amount is refused.
        donate(R.id.billet)
        idleUntil { true }
        assertNotNull(first.requireView().findViewById<EditText>(R.id.amount).error)
        assertEquals(0, serverDonations().length())
    }

    @Test
    fun aBlockedDonorUnlocksAndThenDonates() {
        val data = data()
        // A blocked donor with no email gets a blocked message that gives the name and phone.
        data.getJSONObject("donor").put("blocked", true).getJSONObject("contact").remove("email")
        launch(data)
        click(binding.methodsList, 0)
        donate(R.id.pix, R.id.amount to "10")
        val blocked = result()
        assertEquals(activity.getString(R.string.blocked_message, "Maria", "+55 51 99999-0000"), blocked.text())

        // The positive button only dismisses the dialog. The negative and neutral buttons then
        // open the profile URL and the support URL.
        blocked.getButton(BUTTON_POSITIVE).performClick()
        idleUntil { !blocked.isShowing }
        blocked.getButton(BUTTON_NEGATIVE).performClick()
        idleUntil { true }
        assertEquals(title(R.string.profile_url), shadowOf(activity).nextStartedActivity.dataString)
        blocked.getButton(BUTTON_NEUTRAL).performClick()
        idleUntil { true }
        assertEquals(title(R.string.support_url), shadowOf(activity).nextStartedActivity.dataString)

        // A new attempt now ends in the pix result rather than in the blocked dialog.
        click(binding.methodsList, 0)
        donate(R.id.pix, R.id.amount to "10")
        assertEquals(title(R.string.payment_pix_title), result().text(R.id.alertTitle))
        assertFalse(blocked.isShowing)
    }
}
