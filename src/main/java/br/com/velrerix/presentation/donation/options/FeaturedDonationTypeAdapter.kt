/*
 * Binds featured DonationType items into item_featured_donation_type. That layout's root must be a
 * TextView, because it is cast and held as the holder's only view. A click on the name calls
 * onClick with that item. Lists arrive only through setFeaturedDonationTypes, which redraws all
 * rows.
 */
package br.com.velrerix.presentation.donation.options

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.velrerix.domain.model.donation.DonationType
import br.com.velrerix.ibnacionalbetelalvorada.R

/** The horizontal list's featured donation types; a click calls [onClick]. */
class FeaturedDonationTypeAdapter(
    private val onClick: (DonationType) -> Unit
) : RecyclerView.Adapter<FeaturedDonationTypeAdapter.ViewHolder>() {
    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    private var featuredDonationTypes = listOf<DonationType>()

    fun setFeaturedDonationTypes(list: List<DonationType>) {
        featuredDonationTypes = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_featured_donation_type, parent, false) as TextView
    )

    override fun getItemCount() = featuredDonationTypes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = featuredDonationTypes[position]
        holder.name.text = item.name
        // Set on each bind because holders are recycled, so the click reports the item now shown.
        holder.name.setOnClickListener { onClick(item) }
    }
}
