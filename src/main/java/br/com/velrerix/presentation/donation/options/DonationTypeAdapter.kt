/*
 * Binds DonationType items into item_donation_type rows. The name goes in a TextView, and the row
 * and its Share button call separate listeners with the bound item. A new list arrives only
 * through setDonationTypes, which redraws every row.
 */
package br.com.velrerix.presentation.donation.options

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.velrerix.domain.model.donation.DonationType
import br.com.velrerix.ibnacionalbetelalvorada.R

/** The grid's donation types: a click on an item calls [onItemClick], its Share button [onShareClick]. */
class DonationTypeAdapter(
    private val onItemClick: OnItemClickListener,
    private val onShareClick: OnItemClickListener
) : RecyclerView.Adapter<DonationTypeAdapter.ViewHolder>() {
    /**
     * A fun interface, so a lambda can be passed for either listener.
     */
    fun interface OnItemClickListener {
        fun onItemClick(item: DonationType)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val share: Button = view.findViewById(R.id.share)
    }

    private var donationTypes = listOf<DonationType>()

    fun setDonationTypes(list: List<DonationType>) {
        donationTypes = list
        // Redraws every row, because no diff of the old and new lists is made.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_donation_type, parent, false))

    override fun getItemCount() = donationTypes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = donationTypes[position]
        holder.name.text = item.name
        // Listeners are set again on every bind because holders are recycled; each one captures
        // this position's item, so a click reports the item currently shown.
        holder.itemView.setOnClickListener { onItemClick.onItemClick(item) }
        holder.share.setOnClickListener { onShareClick.onItemClick(item) }
    }
}
