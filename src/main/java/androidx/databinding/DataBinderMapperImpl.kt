/*
 * Only fragment_donations maps to a binding, FragmentDonationsBinding over its single root view;
 * other layouts, multi-root layouts and tag lookups get null or 0, so data binding builds nothing
 * for them.
 */
package androidx.databinding

import android.view.View
import br.com.velrerix.ibnacionalbetelalvorada.R
import databinding.FragmentDonationsBinding

/** Written by hand in place of the data binding compiler's: maps each bound layout to its binding. */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.fragment_donations) FragmentDonationsBinding(view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
