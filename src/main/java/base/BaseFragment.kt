/*
 * A Fragment base whose subclasses must implement showContent.
 */
package base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    abstract fun showContent()
}
