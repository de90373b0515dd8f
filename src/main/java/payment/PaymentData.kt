package payment

/** What the payment sheet collects; [paymentMethod] is "credit_card", "billet" or "pix". */
data class PaymentData(
    val paymentMethod: String,
    val amount: Double,
    val cardNumber: String?,
    val securityCode: String?,
    val expirationMonth: Int?,
    val expirationYear: Int?,
    val installments: String?
)
