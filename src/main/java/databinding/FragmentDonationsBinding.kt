/*
 * A hand-written binding for fragment_donations that looks up each view once in the constructor
 * and keeps it in a field. The two included error layouts get their own small bindings, searched
 * from each include's root so their shared message id resolves inside the right include. It has no
 * variables or observed fields, so every ViewDataBinding hook does nothing.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import br.com.velrerix.ibnacionalbetelalvorada.R

/** Written by hand as the data binding compiler would have: the views of fragment_donations. */
class FragmentDonationsBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    /**
     * Every id must exist in the inflated layout; a missing one fails when the binding is built,
     * because these fields are non-null.
     */
    val loading: View = root.findViewById(R.id.loading)
    val empty: View = root.findViewById(R.id.empty)
    val content: View = root.findViewById(R.id.content)
    val methodsList: RecyclerView = root.findViewById(R.id.methodsList)
    val categories: RecyclerView = root.findViewById(R.id.categories)
    val menuBankAccount: Button = root.findViewById(R.id.menuBankAccount)
    val errorView = LayoutErrorBinding(root.findViewById(R.id.errorView))
    val errorInternetView = LayoutErrorInternetBinding(root.findViewById(R.id.errorInternetView))

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, variable: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}

/** The binding of the included layout_error. */
class LayoutErrorBinding(val root: View) {
    val message: TextView = root.findViewById(R.id.message)
    val retryBtn: Button = root.findViewById(R.id.retryBtn)
}

/** The binding of the included layout_error_internet. */
class LayoutErrorInternetBinding(val root: View) {
    val message: TextView = root.findViewById(R.id.message)
    val retryBtnInternet: Button = root.findViewById(R.id.retryBtnInternet)
}
