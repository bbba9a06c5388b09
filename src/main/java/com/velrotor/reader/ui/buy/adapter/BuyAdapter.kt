/*
 * Shows one button per BuyItem in a RecyclerView. ListAdapter compares submitted lists with
 * BuyItemDiffCallback. onCreateViewHolder inflates the button layout, and onBindViewHolder wires
 * the click to the callback before the holder sets the label from the item's price.
 */
package com.velrotor.reader.ui.buy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.ui.buy.data.BuyItem

class BuyAdapter(
    val appResources: AppResources,
    val callback: BuyItemClickCallback
) : ListAdapter<BuyItem, BuyAdapter.BuyViewHolder>(BuyItemDiffCallback) {
    /**
     * attachToRoot is false because RecyclerView attaches the view itself; the holder keeps
     * appResources so bind can format the price.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.loginbuy_item_button, parent, false)
        return BuyViewHolder(appResources, itemView)
    }

    override fun onBindViewHolder(holder: BuyViewHolder, position: Int) {
        val item = getItem(position)
        // The listener is set again on every bind, so a recycled holder reports the item it
        // currently shows rather than the one it was created for.
        holder.buyItemButton.setOnClickListener {
            callback.onItemClicked(item)
        }

        holder.bind(item)
    }

    class BuyViewHolder(
        val appResources: AppResources,
        private val itemView: View
    ) :
        RecyclerView.ViewHolder(itemView) {
        val buyItemButton = itemView.findViewById(R.id.buy_item) as Button

        fun getItemView(): View {
            return itemView
        }

        // Subscription products are recognised by keywords in the SKU details text
        fun bind(element: BuyItem) {
            // Any text lacking all three keywords falls to the single-issue label; for example,
            // details containing "month" get the subscription prefix followed by the getPrice
            // string.
            if(element.skuDetails.toString().contains("monat") || element.skuDetails.toString().contains("month") || element.skuDetails.toString().contains("subscription"))
                buyItemButton.text = "E-Paper Monatsabo: " + element.getPrice(appResources)
            else
                buyItemButton.text = "E-Paper Einzelausgabe: " + element.getPrice(appResources)

        }
    }
}
