/*
 * Reads a BankAccount from the Intent extra that start sets and fills one TextView with its bank,
 * agency, account and holder through a formatted string resource.
 */
package br.com.velrerix.presentation.donation.bankaccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.velrerix.domain.model.donation.BankAccount
import br.com.velrerix.ibnacionalbetelalvorada.R

/** Shows the church's bank account. */
class BankAccountActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_account)
        setTitle(R.string.bank_account)

        // The extra must be present: start with a null account leaves none, and this cast then
        // throws.
        val account = intent.getSerializableExtra(EXTRA_BANK_ACCOUNT) as BankAccount
        findViewById<TextView>(R.id.bankAccount).text =
            getString(R.string.bank_account_details, account.bank, account.agency, account.account, account.holder)
    }

    companion object {
        /**
         * The key that start writes and onCreate reads.
         */
        private const val EXTRA_BANK_ACCOUNT = "bank_account"

        fun start(activity: Activity, bankAccount: BankAccount?) {
            activity.startActivity(Intent(activity, BankAccountActivity::class.java).putExtra(EXTRA_BANK_ACCOUNT, bankAccount))
        }
    }
}
