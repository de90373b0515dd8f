package card

import br.com.velrerix.presentation.payment.FlagUI

/** A card as the server takes it: [expirationDate] is MM/YY. */
data class CreditCardData(
    val id: Int,
    val cardNumber: String,
    val cvv: String,
    val expirationDate: String,
    val installment: String,
    val flag: FlagUI
)
