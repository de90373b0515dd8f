/*
 * Drives the donor state and donation requests for the donation screen. The donor is fetched once
 * at creation. Each send method builds a donation JSON, then publishes Loading followed by Success
 * with the server's code, or Error with a message and code. unlockUser posts the unlock and emits
 * on unlockEvents only on success.
 */
package br.com.velrerix.presentation.donation.options

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.velrerix.data.DonationApi
import br.com.velrerix.domain.model.donation.Donor
import br.com.velrerix.presentation.donation.DonationSuccessUI
import card.CreditCardData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import payment.PaymentData
import resource.RequestState
import java.io.IOException

class DonationViewModel(private val api: DonationApi) : ViewModel() {
    private val donor = MutableLiveData<Donor?>()
    private val donationState = MutableLiveData<RequestState<DonationSuccessUI>>()
    /**
     * There is no replay and no buffer: an emit with no active collector returns at once and the
     * event is lost.
     */
    private val unlockEvents = MutableSharedFlow<Unit>()

    init {
        // A signed-out donor (or an unreachable server) leaves no donor.
        viewModelScope.launch { donor.value = runCatching { api.getDonor() }.getOrNull() }
    }

    fun getDonor(): LiveData<Donor?> = donor

    fun getDonationState(): LiveData<RequestState<DonationSuccessUI>> = donationState

    /** Emits once each time the server confirms an unlock. */
    fun getUnlockEvents(): Flow<Unit> = unlockEvents

    fun sendCreditCardDonation(card: CreditCardData, payment: PaymentData, resourceUri: String, captchaToken: String) {
        // Example: a card with flag AMEX sends "flag":"AMEX", the enum's name.
        val cardJson = JSONObject()
            .put("number", card.cardNumber)
            .put("cvv", card.cvv)
            .put("expirationDate", card.expirationDate)
            .put("installments", card.installment)
            .put("flag", card.flag.name)
        send(payment, resourceUri, captchaToken, cardJson)
    }

    /**
     * Billet and pix send no card object; the method in PaymentData tells them apart.
     */
    fun sendBilletDonation(payment: PaymentData, resourceUri: String, captchaToken: String) =
        send(payment, resourceUri, captchaToken, null)

    fun sendPixDonation(payment: PaymentData, resourceUri: String, captchaToken: String) =
        send(payment, resourceUri, captchaToken, null)

    fun unlockUser() {
        viewModelScope.launch {
            if (runCatching { api.unlockDonor() }.isSuccess) unlockEvents.emit(Unit)
        }
    }

    private fun send(payment: PaymentData, resourceUri: String, captchaToken: String, card: JSONObject?) {
        // Set before the coroutine starts, so observers see Loading before the request goes out.
        donationState.value = RequestState.Loading
        viewModelScope.launch {
            val donation = JSONObject()
                .put("method", payment.paymentMethod)
                .put("amount", payment.amount)
                .put("donationType", resourceUri)
                .put("captchaToken", captchaToken)
                .put("card", card)
            donationState.value = try {
                val code = api.donate(donation).getString("code")
                // Example: method "pix" gives isBillet false, isPix true and the server's code as
                // data; "credit_card" sets both flags false.
                RequestState.Success(DonationSuccessUI(payment.paymentMethod == "billet", payment.paymentMethod == "pix", code))
            } catch (e: DonationApi.HttpException) {
                // The server's code is kept, for example 403; a network failure has no code, so it
                // is null.
                RequestState.Error(e.message, e.code)
            } catch (e: IOException) {
                RequestState.Error(e.message, null)
            }
        }
    }
}
