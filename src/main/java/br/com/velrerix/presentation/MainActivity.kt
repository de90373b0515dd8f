/*
 * Hosts DonationsFragment in the window's content view, with no layout of its own.
 */
package br.com.velrerix.presentation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.velrerix.presentation.donation.options.DonationsFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, DonationsFragment.newInstance())
                .commit()
        }
    }
}
