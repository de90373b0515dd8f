/*
 * Holds the payment sheet's state: the selected donation type inside a Form, the sheet's
 * PaymentData, the donation result and a loading flag that starts false. getDonationResource and
 * getIsLoading return the mutable LiveData itself, so callers can set those values directly.
 */
package br.com.velrerix.presentation.paymentnew.fragments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.velrerix.domain.model.donation.DonationType
import br.com.velrerix.presentation.donation.DonationSuccessUI
import payment.PaymentData
import resource.Resource

/** The payment sheet's state, shared by the sheet and the donation screen. */
class PaymentViewModel : ViewModel() {
    class Form {
        private val donationType = MutableLiveData<DonationType>()

        fun getDonationType(): LiveData<DonationType> = donationType

        /**
         * internal limits direct setting to this module; other code goes through the view model's
         * setDonationType.
         */
        internal fun setDonationType(type: DonationType) {
            donationType.value = type
        }
    }

    private val form = Form()
    private val paymentData = MutableLiveData<PaymentData>()
    private val donationResource = MutableLiveData<Resource<DonationSuccessUI>>()
    private val isLoading = MutableLiveData(false)

    fun getForm() = form

    fun setDonationType(type: DonationType) = form.setDonationType(type)

    /**
     * Null until a donation type has been set.
     */
    fun getSelectedDonationType() = form.getDonationType().value

    fun getPaymentData(): LiveData<PaymentData> = paymentData

    fun setPaymentData(data: PaymentData) {
        paymentData.value = data
    }

    fun getDonationResource() = donationResource

    fun getIsLoading() = isLoading
}
