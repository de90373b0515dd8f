package br.com.velrerix.presentation.donation.options

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.ShadowFirebaseAnalytics

class DonationsScreenTest : DonationTestBase() {
    @Test
    fun showsTheOptionsFromTheServer() {
        launch()

        assertTrue(binding.content.isShown)
        assertEquals(2, binding.methodsList.adapter!!.itemCount)
        assertEquals(3, binding.categories.adapter!!.itemCount)
        assertTrue(binding.menuBankAccount.isShown)
        assertEquals(listOf("screen_view" to "donation_home"), ShadowFirebaseAnalytics.events.map { it.first to it.second.getString("screen_name") })
    }
}
