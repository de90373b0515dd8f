/*
 * Switches fragment_donations between five exclusive panels: loading, content, empty and the two
 * error views. showOnly makes exactly the chosen one visible. The list and bank-button toggles
 * change only their own view and leave the panel as it is.
 */
package br.com.velrerix.presentation.donation.options

import android.view.View
import androidx.core.view.isVisible
import br.com.velrerix.ibnacionalbetelalvorada.R
import databinding.FragmentDonationsBinding

fun showLoadingState(binding: FragmentDonationsBinding) = showOnly(binding, binding.loading)

fun showContentState(binding: FragmentDonationsBinding) = showOnly(binding, binding.content)

fun showEmptyState(binding: FragmentDonationsBinding) = showOnly(binding, binding.empty)

/** The no-network message shows the no-network view; any other message the HTTP-error view. */
fun showErrorState(binding: FragmentDonationsBinding, message: String) {
    // The message is matched against the resource text itself, so the caller must pass exactly
    // that string to get the no-network view; any other text goes to the HTTP-error view.
    if (message == binding.root.context.getString(R.string.donation_type_error_options_internet)) {
        binding.errorInternetView.message.text = message
        showOnly(binding, binding.errorInternetView.root)
    } else {
        binding.errorView.message.text = message
        showOnly(binding, binding.errorView.root)
    }
}

fun showFeaturedDonationTypes(binding: FragmentDonationsBinding) { binding.methodsList.isVisible = true }

fun hideFeaturedDonationTypes(binding: FragmentDonationsBinding) { binding.methodsList.isVisible = false }

fun showDonationTypes(binding: FragmentDonationsBinding) { binding.categories.isVisible = true }

fun hideDonationTypes(binding: FragmentDonationsBinding) { binding.categories.isVisible = false }

fun showBankAccountButton(binding: FragmentDonationsBinding) { binding.menuBankAccount.isVisible = true }

fun hideBankAccountButton(binding: FragmentDonationsBinding) { binding.menuBankAccount.isVisible = false }

private fun showOnly(binding: FragmentDonationsBinding, view: View) {
    // Passing a view outside these five hides all of them.
    binding.run { listOf(loading, content, empty, errorView.root, errorInternetView.root) }
        .forEach { it.isVisible = it == view }
}
