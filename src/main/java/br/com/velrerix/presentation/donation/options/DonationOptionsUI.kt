/*
 * The parsed donation options: two lists of types and whether a bank account came with them.
 */
package br.com.velrerix.presentation.donation.options

import br.com.velrerix.domain.model.donation.DonationType

data class DonationOptionsUI(
    val featuredDonationTypes: List<DonationType>,
    val donationTypes: List<DonationType>,
    val hasBankAccount: Boolean
)
