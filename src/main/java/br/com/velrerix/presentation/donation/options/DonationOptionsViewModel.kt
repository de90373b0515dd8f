/*
 * Loads the donation options and share texts from DonationApi and exposes them as LiveData.
 * loadOptions publishes LOADING, then either the options followed by LOADED or EMPTY, or an error
 * state. It also keeps the bank account aside for getBankAccount. shareDonationType follows the
 * same loading-then-result pattern through a Resource.
 */
package br.com.velrerix.presentation.donation.options

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.velrerix.data.DonationApi
import br.com.velrerix.domain.model.donation.BankAccount
import br.com.velrerix.domain.model.donation.DonationType
import kotlinx.coroutines.launch
import org.json.JSONObject
import resource.Resource
import share.ShareContent
import java.io.IOException

class DonationOptionsViewModel(private val api: DonationApi) : ViewModel() {
    private val options = MutableLiveData<DonationOptionsUI>()
    private val screenState = MutableLiveData<ScreenState>()
    private val shareContent = MutableLiveData<Resource<ShareContent>>()
    private var bankAccount: BankAccount? = null

    fun getOptions(): LiveData<DonationOptionsUI> = options

    fun getScreenState(): LiveData<ScreenState> = screenState

    fun getShareContent(): LiveData<Resource<ShareContent>> = shareContent

    /** The bank account of the last load, if the server gave one. */
    fun getBankAccount() = bankAccount

    fun loadOptions() {
        // Set before launch, so observers see LOADING before the request starts.
        screenState.value = ScreenState.LOADING
        viewModelScope.launch {
            val state = try {
                val json = api.getDonationOptions()
                // Assigned before the UI object is built, so hasBankAccount reflects this load; a
                // missing bankAccount object sets null and replaces any account from an earlier
                // load.
                bankAccount = json.optJSONObject("bankAccount")?.run {
                    BankAccount(getString("bank"), getString("agency"), getString("account"), getString("holder"))
                }
                val ui = DonationOptionsUI(types(json, "featured"), types(json, "types"), bankAccount != null)
                // The options are published before the state, so an observer reacting to LOADED or
                // EMPTY already has them. Both lists empty gives EMPTY even when a bank account is
                // present.
                options.value = ui
                if (ui.featuredDonationTypes.isEmpty() && ui.donationTypes.isEmpty()) ScreenState.EMPTY else ScreenState.LOADED
            } catch (e: DonationApi.HttpException) {
                ScreenState.HTTP_ERROR
            } catch (e: IOException) {
                ScreenState.NETWORK_ERROR
            }
            screenState.value = state
        }
    }

    fun shareDonationType(type: DonationType) {
        shareContent.value = Resource.loading()
        viewModelScope.launch {
            shareContent.value = try {
                val json = api.getShareContent(type.resourceUri)
                Resource.success(ShareContent(json.getString("title"), json.getString("text"), json.getString("link")))
            } catch (e: Exception) {
                Resource.error(e)
            }
        }
    }

    private fun types(json: JSONObject, key: String): List<DonationType> {
        val array = json.getJSONArray(key)
        return List(array.length()) {
            array.getJSONObject(it).run { DonationType(getString("name"), getString("resourceUri")) }
        }
    }
}
