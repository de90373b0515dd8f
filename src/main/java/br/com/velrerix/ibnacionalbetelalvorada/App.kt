/*
 * Starts Koin when the process starts. It registers one DonationApi, built from the api_url string
 * resource, and factories for the three view models; two of those view models receive that
 * DonationApi through get().
 */
package br.com.velrerix.ibnacionalbetelalvorada

import android.app.Application
import br.com.velrerix.data.DonationApi
import br.com.velrerix.presentation.donation.options.DonationOptionsViewModel
import br.com.velrerix.presentation.donation.options.DonationViewModel
import br.com.velrerix.presentation.paymentnew.fragments.PaymentViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        val apiUrl = getString(R.string.api_url)
        // A test run makes a new Application per test, so an earlier Koin is stopped first.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(module {
                // single keeps one DonationApi for the whole app, so every view model and injected
                // activity uses the same base URL.
                single { DonationApi(apiUrl) }
                viewModel { DonationOptionsViewModel(get()) }
                viewModel { DonationViewModel(get()) }
                viewModel { PaymentViewModel() }
            })
        }
    }
}
