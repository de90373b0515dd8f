/*
 * Shows the donation options screen: a horizontal list of featured donation types and a two-column
 * grid of all types, loaded by the options view model, whose screen state switches between
 * loading, content, error and empty views. Tapping a type stores it in the shared payment view
 * model and opens a payment bottom sheet. When that view model publishes payment data, a SafetyNet
 * reCAPTCHA check runs, and a token leads to a billet, pix or card donation through the donation
 * view model. Donation request states are copied into the payment view model's donation resource,
 * whose observer shows one dialog at a time through currentDialog.
 */
package br.com.velrerix.presentation.donation.options

import analytics.AnalyticsEvent
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import br.com.velrerix.domain.model.donation.DonationType
import br.com.velrerix.domain.model.paymentnew.PaymentErrorThrowable
import br.com.velrerix.ibnacionalbetelalvorada.R
import br.com.velrerix.presentation.donation.DonationSuccessUI
import br.com.velrerix.presentation.donation.bankaccount.BankAccountActivity
import br.com.velrerix.presentation.donation.report.DonationReportTabsActivity
import br.com.velrerix.presentation.model.Status
import br.com.velrerix.presentation.payment.FlagUI
import br.com.velrerix.presentation.paymentnew.fragments.PaymentFragment
import br.com.velrerix.presentation.paymentnew.fragments.PaymentViewModel
import br.com.velrerix.presentation.user.widgets.unlock.BlockedUserComponent
import card.CreditCardData
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.FragmentDonationsBinding
import decoration.EdgeSpacingItemDecoration
import decoration.GridSpacingItemDecoration
import decoration.HorizontalSpacingItemDecoration
import dialog.ActionDialog
import dialog.BaseDialog
import dialog.BilletDialog
import dialog.LoadingDialog
import dialog.PixDialog
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import payment.PaymentData
import resource.RequestState
import resource.Resource
import share.ShareContent
import share.ShareHelper
import unlock.ProfileScreenLauncher
import unlock.SupportScreenLauncher
import util.DialogUtils
import util.MessageUtils
import util.ToastUtils

class DonationsFragment : BaseFragment() {
    lateinit var binding: FragmentDonationsBinding

    /**
     * Holds the one dialog on screen. The success, blocked-user and error branches dismiss the
     * previous dialog before replacing it, and success dialogs clear this field when they are
     * dismissed.
     */
    private var currentDialog: BaseDialog? = null

    private val optionsViewModel by viewModel<DonationOptionsViewModel>()

    /**
     * Koin's sharedViewModel scopes this to the activity, so the same instance is shared with
     * other fragments of that activity.
     */
    private val donationViewModel by sharedViewModel<DonationViewModel>()

    /**
     * Set only by the success dialog's share button. The share content observer then calls
     * shareAfterDonation instead of share, and resets this flag on both success and error.
     */
    private var shouldShareOnSuccess = false

    private val paymentViewModel by sharedViewModel<PaymentViewModel>()
    private lateinit var blockedUserComponent: BlockedUserComponent

    /**
     * Created on the first openPaymentSheet call and reused afterwards. It is dismissed after a
     * successful donation or when the error dialog's close button is pressed.
     */
    private var paymentSheet: BottomSheetDialogFragment? = null

    /**
     * Share taps on a grid item ask the options view model for share content. The result arrives
     * in observeShareContent.
     */
    private val donationTypeShareListener =
        DonationTypeAdapter.OnItemClickListener { item -> optionsViewModel.shareDonationType(item) }

    private val donationTypeClickListener =
        DonationTypeAdapter.OnItemClickListener { item -> openPaymentSheet(item) }

    /**
     * Built when the fragment is constructed, before any view exists. It receives its items later
     * in updateOptions.
     */
    private val adapter = DonationTypeAdapter(donationTypeClickListener, donationTypeShareListener)

    private val featuredDonationTypeAdapter =
        FeaturedDonationTypeAdapter { donationType: DonationType -> openPaymentSheet(donationType) }

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is not called and the my-donations menu item never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_donation, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit and assigned only here, so every method that touches binding must
        // run after onCreateView.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_donations, container, false)

        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Consumes the my-donations item by returning true; every other item goes to the
        // superclass.
        if (item.itemId == R.id.menu_my_donations) {
            DonationReportTabsActivity.start(requireActivity())
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Logged in onResume, so each return to the screen is counted as a new screen view.
        sendAnalyticsScreenView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: blockedUserComponent is assigned before bindSendDonation registers the
        // observer whose error branch reads it.
        setupClickListeners()
        observeOptions()
        setupLists()
        setupUnlockUserComponent()

        observePaymentData()
        bindSendDonation()

        observeShareContent()
    }

    //endregion

    private fun sendAnalyticsScreenView() {
        val event = AnalyticsEvent()
        event.putString("screen_name", "donation_home")
        event.log(requireContext(), "screen_view")
    }

    //region Setups
    private fun setupClickListeners() {
        // Both retry buttons reload the options, which sends the screen state back through
        // LOADING.
        binding.errorView.retryBtn.setOnClickListener { optionsViewModel.loadOptions() }
        binding.errorInternetView.retryBtnInternet.setOnClickListener { optionsViewModel.loadOptions() }

        binding.menuBankAccount.setOnClickListener {
            // The bank account is read from the view model at click time, so the latest loaded
            // options are used.
            BankAccountActivity.start(requireActivity(), optionsViewModel.getBankAccount())
        }
    }

    private fun observeOptions() {
        // Each options emission refills both lists and toggles the bank-account button.
        optionsViewModel.getOptions().observe(viewLifecycleOwner) {
            updateOptions(it)
        }

        optionsViewModel.getScreenState().observe(viewLifecycleOwner) {
            // Each state maps to one view state; for example, NETWORK_ERROR shows the error view
            // with the internet message. Any other value is ignored.
            when (it) {
                ScreenState.LOADING -> showLoadingState(binding)
                ScreenState.LOADED -> showContent()
                ScreenState.HTTP_ERROR -> showErrorState(binding, getString(R.string.donation_type_error_options))

                ScreenState.NETWORK_ERROR -> showErrorState(
                    binding,
                    getString(R.string.donation_type_error_options_internet)
                )
                ScreenState.EMPTY -> showEmptyState(binding)
                else -> {}
            }
        }
    }

    private fun setupLists() {
        // Called on every view creation, so recreating the view reloads the options.
        optionsViewModel.loadOptions()
        setupDonationTypeList()
        setupFeaturedDonationTypeList()
    }

    private fun setupDonationTypeList() {
        // Two columns, with vertical scrolling of the grid itself turned off.
        val gridLayoutManager = object : GridLayoutManager(requireContext(), 2) {
            override fun canScrollVertically(): Boolean = false
        }
        binding.categories.layoutManager = gridLayoutManager

        // The span count of 2 matches the grid's columns. The dimension is converted to pixels and
        // truncated to an Int.
        binding.categories.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                resources.getDimension(R.dimen.padding_or_margin_micro).toInt(),
                false
            )
        )

        binding.categories.adapter = adapter
        binding.categories.setHasFixedSize(true)
    }

    private fun setupFeaturedDonationTypeList() {
        binding.methodsList.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.methodsList.adapter = featuredDonationTypeAdapter

        // Micro spacing goes between items; the next decoration adds medium spacing at the list's
        // edges.
        binding.methodsList.addItemDecoration(
            HorizontalSpacingItemDecoration(resources.getDimension(R.dimen.padding_or_margin_micro).toInt(), false)
        )

        binding.methodsList.addItemDecoration(
            EdgeSpacingItemDecoration(resources.getDimension(R.dimen.padding_or_margin_medium).toInt(), 0)
        )

        binding.methodsList.setHasFixedSize(true)
    }

    private fun setupUnlockUserComponent() {
        // Receives launchers for the profile and support screens and the donation view model's
        // unlockUser as its unlock action. The blocked-user dialog it builds is later dismissed by
        // the unlock events collected in bindSendDonation.
        blockedUserComponent = BlockedUserComponent(
            requireContext(),
            requireActivity(),
            ProfileScreenLauncher(requireActivity())::launch,
            SupportScreenLauncher(requireActivity())::launch,
            donationViewModel::unlockUser
        )
    }

    private fun observePaymentData() {
        // A captcha is requested only when the payment data is non-null and the form's donation
        // type has a resource URI. Otherwise the emission is dropped and the loading flag is left
        // untouched.
        paymentViewModel.getPaymentData().observe(viewLifecycleOwner) {
            it?.let { paymentData ->
                paymentViewModel.getForm().getDonationType().value?.resourceUri?.let { donationTypeResourceUri ->
                    sendCaptcha(paymentData, donationTypeResourceUri)
                }
            }
        }
    }

    private fun bindSendDonation() {
        paymentViewModel.getDonationResource().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    // createLoadingDialog returns null when there is no payment data, so the
                    // safe-call show does nothing.
                    currentDialog = createLoadingDialog()

                    currentDialog?.show()
                }

                Status.SUCCESS -> {
                    // Clearing the flag lets the next captcha success send a new donation.
                    isPaymentInProgress = false

                    currentDialog?.dismiss()

                    currentDialog =
                        createSuccessDialog(
                            successUI = resource.data as DonationSuccessUI,
                            donationDescription = donationViewModel.getDonor().value!!.email,
                            onDismiss = { currentDialog = null }
                        )

                    currentDialog?.show()

                    // Ensure payment sheet dismissal after successful donation
                    paymentSheet?.dismiss()
                }

                Status.ERROR -> {
                    isPaymentInProgress = false

                    val donor = donationViewModel.getDonor().value

                    // The blocked-user dialog needs a donor to show a name and contact, with email
                    // preferred over phone. Without a donor, even a blocked-user error falls
                    // through to the generic error dialog.
                    if (blockedUserComponent.isBlockedUserError(resource.throwable) && donor != null) {
                        currentDialog?.dismiss()

                        currentDialog = blockedUserComponent.createBlockedDialog(
                            donor.contact?.name,
                            donor.contact?.email ?: donor.contact?.phone
                        )

                        currentDialog?.show()
                        // Ends handling of this emission so the generic error dialog is not built
                        // on top of the blocked one.
                        return@observe
                    }

                    currentDialog?.dismiss()

                    currentDialog =
                        createErrorDialog(
                            paymentViewModel.getPaymentData().value?.paymentMethod ?: "",
                            { paymentSheet?.dismiss() },
                            { paymentViewModel.getSelectedDonationType()?.let { openPaymentSheet(it) } },
                            resource.throwable?.message
                        )

                    currentDialog?.show()
                }

                // The dialog is dismissed but stays referenced in currentDialog.
                Status.EMPTY_RESPONSE -> currentDialog?.dismiss()

                else -> {
                }
            }
        }

        donationViewModel.getDonationState().observe(viewLifecycleOwner) {
            when (it) {
                is RequestState.Loading -> {
                    // The donation request state is copied into the payment view model's donation
                    // resource, so the resource observer above drives every dialog.
                    paymentViewModel.getDonationResource().value = Resource.loading()
                }

                is RequestState.Success -> {
                    // Loading is turned off only on success and error; the loading state leaves
                    // isLoading as it is.
                    paymentViewModel.getDonationResource().value = Resource.success(it.data)

                    paymentViewModel.getIsLoading().value = false
                }

                is RequestState.Error -> {
                    paymentViewModel.getDonationResource().value =
                        Resource.error(PaymentErrorThrowable(it.message, it.code))

                    paymentViewModel.getIsLoading().value = false
                }

                else -> {}
            }
        }

        // Collection runs in the view lifecycle's scope and is cancelled when the view is
        // destroyed. Every unlock event dismisses whatever dialog is current.
        viewLifecycleOwner.lifecycleScope.launch {
            donationViewModel.getUnlockEvents().collect { currentDialog?.dismiss() }
        }
    }

    private fun createErrorDialog(
        paymentMethod: String,
        onCloseBtnListener: () -> Unit,
        onTryAgainPressed: () -> Unit,
        errorMessage: String?
    ): ActionDialog {
        // Not cancelable, so only the close button or the positive button ends the dialog.
        return ActionDialog.Builder(requireContext())
            .setCancelable(false)
            .setShowCloseButton(true)
            .setOnCloseListener { onCloseBtnListener() }
            .setPositiveButton(getString(R.string.label_try_again)) { di, _ ->
                di.dismiss()
                onTryAgainPressed()
            }
            .apply {
                // The payment method picks the title and the fallback message, and a non-null
                // errorMessage replaces the fallback. For example, "pix" with a null message shows
                // the pix title and default pix text; any other method, "" included, gets the
                // credit-card texts.
                when (paymentMethod) {
                    "billet" ->
                        setContent(
                            getString(R.string.payment_billet_failed_title),
                            errorMessage ?: getString(R.string.payment_billet_failed_msg)
                        )

                    "pix" ->
                        setContent(
                            getString(R.string.payment_pix_failed_title),
                            errorMessage ?: getString(R.string.payment_pix_failed_msg)
                        )

                    else -> {
                        setContent(
                            getString(R.string.payment_credit_card_failed_title),
                            errorMessage ?: getString(R.string.payment_credit_card_failed_msg)
                        )
                    }
                }
            }
            .build()
    }

    private fun createLoadingDialog(): LoadingDialog? {
        // Returns null when there is no payment data, so no loading dialog is shown.
        val paymentData =
            paymentViewModel.getPaymentData().value ?: return null

        return LoadingDialog.Builder(requireContext())
            .setCancelable(false)
            .apply {
                // Pix reuses the billet icon; every method other than "billet" and "pix" gets the
                // credit-card text and icon.
                when (paymentData.paymentMethod) {
                    "billet" ->
                        setContent(
                            title = R.string.payment_processing,
                            content = R.string.payment_processing_billet
                        ).setIcon(R.drawable.ic_loading_billet)

                    "pix" ->
                        setContent(
                            title = R.string.payment_processing,
                            content = R.string.payment_processing_pix
                        ).setIcon(R.drawable.ic_loading_billet)

                    else -> setContent(
                        title = R.string.payment_processing,
                        content = R.string.payment_processing_card
                    ).setIcon(R.drawable.ic_loading_credit_card)
                }
            }.build()
    }

    private fun createSuccessDialog(
        successUI: DonationSuccessUI,
        donationDescription: String,
        onDismiss: () -> Unit
    ): BaseDialog {
        // isBillet is checked before isPix, so if both are true the billet dialog wins. The
        // description shown with the billet is whatever text the caller passes.
        return if (successUI.isBillet) {
            BilletDialog.Builder(requireContext())
                .setBillet(successUI.data)
                .setDescription(donationDescription)
                .build()
        } else if (successUI.isPix) {
            PixDialog.Builder(requireContext())
                .setPix(successUI.data)
                .build()
        } else {
            // Card donations get a generic success dialog whose positive button starts a share.
            ActionDialog.Builder(requireContext())
                .setContent(
                    getString(R.string.payment_credit_card_success_title),
                    getString(R.string.payment_credit_card_success_msg)
                )
                .setShowCloseButton(true)
                .setPositiveButton(getString(R.string.share_action)) { di, _ -> onShareDialogClick(di) }
                .build()
        }.apply {
            // The dismiss listener is set on each of the three dialog kinds, so currentDialog is
            // cleared however the success dialog closes.
            setOnDismissListener {
                onDismiss()
            }
        }
    }

    private fun onShareDialogClick(dialog: DialogInterface) {
        // With no selected donation type the button does nothing and shouldShareOnSuccess stays
        // false.
        paymentViewModel.getSelectedDonationType()?.let {
            shouldShareOnSuccess = true
            optionsViewModel.shareDonationType(it)
        }
    }

    private fun sendCaptcha(paymentData: PaymentData, donationTypeResourceUri: String) {
        // The Task listeners are bound to the activity, so they are removed if the activity stops
        // before the captcha finishes.
        SafetyNet.getClient(requireActivity()).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
            .addOnSuccessListener(requireActivity()) { response ->
                if (!response.tokenResult.isNullOrEmpty()) {
                    paymentViewModel.getIsLoading().value = true
                    // The flag lets only one donation request start per payment attempt; a second
                    // captcha success while one is in flight only sets loading. It is cleared in
                    // the SUCCESS and ERROR branches of the donation resource observer, and when
                    // sendDonation shows the login dialog.
                    if (!isPaymentInProgress) {
                        isPaymentInProgress = true
                        sendDonation(paymentData, donationTypeResourceUri, response.tokenResult)
                    }
                } else {
                    paymentViewModel.getIsLoading().value = false
                }
            }
            .addOnCanceledListener(requireActivity()) {
                paymentViewModel.getIsLoading().value = false
            }
            .addOnFailureListener(requireActivity()) { e ->
                paymentViewModel.getIsLoading().value = false
                if (e is ApiException) {
                    // A timeout shows the reproved message. Every other ApiException, and any
                    // non-API failure, shows the generic captcha error.
                    if (e.status == com.google.android.gms.common.api.Status.RESULT_TIMEOUT) {
                        ToastUtils.show(requireActivity(), R.string.payment_captcha_reproved)
                    } else {
                        ToastUtils.show(requireActivity(), R.string.payment_captcha_error)
                    }
                } else {
                    ToastUtils.show(requireActivity(), R.string.payment_captcha_error)
                }
            }
    }
    //endregion

    private var isPaymentInProgress = false

    //region Overrides

    override fun showContent() {
        showContentState(binding)
    }

    //region UI Updaters

    private fun updateOptions(options: DonationOptionsUI) {
        // A list whose new items are empty is hidden without updating its adapter, so the adapter
        // keeps its earlier items.
        if (options.featuredDonationTypes.isNotEmpty()) {
            featuredDonationTypeAdapter.setFeaturedDonationTypes(options.featuredDonationTypes)
            showFeaturedDonationTypes(binding)
        } else hideFeaturedDonationTypes(binding)

        if (options.donationTypes.isNotEmpty()) {
            adapter.setDonationTypes(options.donationTypes)

            showDonationTypes(binding)
        } else hideDonationTypes(binding)

        if (options.hasBankAccount) {
            showBankAccountButton(binding)
        } else hideBankAccountButton(binding)
    }
    //endregion
    //endregion

    //region Actions
    private fun sendDonation(
        paymentData: PaymentData,
        donationTypeResourceUri: String,
        captchaToken: String
    ) {
        // The donor is read at send time, after the captcha has succeeded.
        val donorId = donationViewModel
            .getDonor()
            .value
            ?.id

        when {
            // Without a donor id no donation is sent: the attempt ends and the login dialog is
            // shown instead.
            donorId == null -> {
                isPaymentInProgress = false
                paymentViewModel.getIsLoading().value = false
                DialogUtils.createLoginDialog(requireActivity(), 1111).show()
            }

            // Matches exact method strings; any other value, including null, goes to the
            // credit-card branch.
            paymentData.paymentMethod == "billet" -> {
                donationViewModel.sendBilletDonation(
                    paymentData,
                    donationTypeResourceUri,
                    captchaToken
                )
            }

            paymentData.paymentMethod == "pix" -> {
                donationViewModel.sendPixDonation(
                    paymentData,
                    donationTypeResourceUri,
                    captchaToken
                )
            }

            else -> {
                // Expiration date as MM/YY
                var month = paymentData.expirationMonth?.toString() ?: "00"
                // Pads a one-digit month, so 3 becomes "03". A missing month becomes "00".
                if (month.length == 1) {
                    month = "0$month"
                }

                var year = paymentData.expirationYear?.toString() ?: "00"
                // A four-digit year keeps its last two digits ("1234" becomes "34"). Two-digit
                // years pass through unchanged, and any other length is not changed either.
                if (year.length == 4) {
                    year = year.substring(START_INDEX_TO_YEAR, END_INDEX_TO_YEAR)
                }

                donationViewModel.sendCreditCardDonation(
                    CreditCardData(
                        id = 0,
                        cardNumber = paymentData.cardNumber ?: "",
                        cvv = paymentData.securityCode ?: "",
                        expirationDate = "$month/$year",
                        installment = paymentData.installments ?: "1",
                        flag = FlagUI.AMEX
                    ),
                    paymentData,
                    donationTypeResourceUri,
                    captchaToken
                )
            }
        }
    }
    //endregion

    //region Listeners
    private fun openPaymentSheet(donationType: DonationType) {
        // The donation type is stored before the sheet is created or refreshed, so the sheet sees
        // the new type.
        paymentViewModel.setDonationType(donationType)

        val sheet = paymentSheet
        // The first call creates the sheet; later calls refresh the existing instance instead of
        // building a new one.
        if (sheet == null) {
            paymentSheet = PaymentFragment()
        } else {
            (sheet as? PaymentFragment)?.refresh()
        }

        // Show the sheet only if it isn't already attached
        if (!childFragmentManager.fragments.contains(paymentSheet)) {
            paymentSheet?.show(childFragmentManager, null)
        }
    }
    //endregion

    companion object {
        /**
         * substring(2, 4) of a four-digit year gives its last two digits.
         */
        const val START_INDEX_TO_YEAR = 2
        const val END_INDEX_TO_YEAR = 4

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): Fragment = DonationsFragment().apply { arguments = Bundle() }
    }

    private fun observeShareContent() {
        // Handles share content requested from the grid's share action or from the success
        // dialog's share button.
        optionsViewModel.getShareContent().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    // The cast assumes every successful share resource carries ShareContent.
                    val shareContent = (it.data as ShareContent)
                    val share = ShareHelper(requireContext(), shareContent)

                    if (shouldShareOnSuccess) {
                        share.shareAfterDonation()
                    } else {
                        share.share()
                    }

                    // Reset after every share result, so later shares from the donation type
                    // list use plain share.
                    shouldShareOnSuccess = false
                }

                Status.ERROR -> {
                    // A failed share also resets the flag, so the next share from the grid uses
                    // plain share.
                    shouldShareOnSuccess = false
                    MessageUtils.showSnackbar(
                        context = requireContext(),
                        view = binding.root,
                        messageId = R.string.share_error
                    )
                }

                else -> {
                }
            }
        }
    }
}
