package br.com.velrerix.presentation.donation

/** A donation's result: [data] is the billet's line, the pix code or the card's authorization. */
data class DonationSuccessUI(val isBillet: Boolean, val isPix: Boolean, val data: String)
