/*
 * The payment bottom sheet reads its fields when Donate is tapped and checks only the amount. It
 * maps the checked radio button to a method name and hands a PaymentData to PaymentViewModel. It
 * also observes that model for the donation type's name and for isLoading, which disables Donate.
 * refresh resets the form without recreating the sheet.
 */
package br.com.velrerix.presentation.paymentnew.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import br.com.velrerix.ibnacionalbetelalvorada.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import payment.PaymentData

/** The payment sheet: method, amount and, for a card, its fields; Donate hands them to [PaymentViewModel]. */
class PaymentFragment : BottomSheetDialogFragment() {
    /**
     * sharedViewModel takes the activity's instance, so every fragment of that activity sees the
     * same state.
     */
    private val viewModel by sharedViewModel<PaymentViewModel>()

    /**
     * These are the EditTexts that refresh clears; a new field must be listed here to be reset.
     */
    private val fields = listOf(R.id.amount, R.id.cardNumber, R.id.securityCode, R.id.expirationMonth, R.id.expirationYear, R.id.installments)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val methods = view.findViewById<RadioGroup>(R.id.methods)
        // Card fields show only while the credit-card button is checked.
        methods.setOnCheckedChangeListener { _, id -> view.findViewById<View>(R.id.cardFields).isVisible = id == R.id.creditCard }
        viewModel.getForm().getDonationType().observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.donationTypeName).text = it.name
        }
        val donate = view.findViewById<View>(R.id.donate)
        // A null value counts as not loading, so Donate stays enabled.
        viewModel.getIsLoading().observe(viewLifecycleOwner) { donate.isEnabled = it != true }
        donate.setOnClickListener {
            // Example: "50" gives 50.0, while "12,50" fails because of the comma and sets the
            // field's error instead of sending.
            val amount = text(R.id.amount).toDoubleOrNull()
            if (amount == null) {
                view.findViewById<EditText>(R.id.amount).error = getString(R.string.payment_amount_required)
                return@setOnClickListener
            }
            val method = when (methods.checkedRadioButtonId) {
                R.id.billet -> "billet"
                R.id.pix -> "pix"
                else -> "credit_card"
            }
            val card = method == "credit_card"
            viewModel.setPaymentData(
                PaymentData(
                    paymentMethod = method,
                    amount = amount,
                    cardNumber = text(R.id.cardNumber).takeIf { card },
                    securityCode = text(R.id.securityCode).takeIf { card },
                    expirationMonth = text(R.id.expirationMonth).toIntOrNull().takeIf { card },
                    expirationYear = text(R.id.expirationYear).toIntOrNull().takeIf { card },
                    installments = text(R.id.installments).ifEmpty { null }.takeIf { card }
                )
            )
        }
    }

    /** Clears the form for a newly chosen donation type, whose name the form's observer shows. */
    fun refresh() {
        // view is null before creation and after destruction, so refresh then does nothing.
        val view = view ?: return
        fields.forEach { view.findViewById<EditText>(it).text.clear() }
        view.findViewById<RadioGroup>(R.id.methods).check(R.id.creditCard)
    }

    /**
     * requireView throws when there is no view, so call this only while the view exists.
     */
    private fun text(id: Int) = requireView().findViewById<EditText>(id).text.toString().trim()
}
