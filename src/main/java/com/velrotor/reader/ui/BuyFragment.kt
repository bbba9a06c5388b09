/*
 * Lists the store's products and starts a purchase when one is tapped. onViewCreated sets up the
 * list, builds a billing client that reports purchases back to this fragment and connects it. Once
 * the connection is OK, loadProducts queries subscriptions and then in-app products for the IDs in
 * buy_product_ids and gives the joined list to the adapter. onItemClicked launches the billing
 * flow for the tapped item, onPurchasesUpdated shows the outcome as a toast, and onDestroyView
 * closes the connection.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.ui.buy.adapter.BuyAdapter
import com.velrotor.reader.ui.buy.adapter.BuyItemClickCallback
import com.velrotor.reader.ui.buy.data.BuyItem

/**
 * The products of the store (subscriptions first, then single issues); a tap starts the purchase.
 */
class BuyFragment : Fragment(), BuyItemClickCallback, PurchasesUpdatedListener {
    private lateinit var billingClient: BillingClient
    private lateinit var adapter: BuyAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.buy_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = BuyAdapter(ContextHolder.getInstance().appResources, this)
        view.findViewById<RecyclerView>(R.id.buy_list).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        // The fragment is the purchases listener, so purchase results arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(requireContext()).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Starts the chain with subscriptions and an empty list; if setup fails,
                    // nothing is loaded.
                    loadProducts(BillingClient.SkuType.SUBS, emptyList())
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Queries one product type for all configured IDs and appends the results to before. For
     * example, two subscriptions and three single issues: the SUBS call passes its two items on,
     * and the INAPP call adds three and submits all five.
     */
    private fun loadProducts(type: String, before: List<BuyItem>) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(resources.getStringArray(R.array.buy_product_ids).toList())
            .setType(type)
            .build()
        billingClient.querySkuDetailsAsync(params) { _, details ->
            val items = before + details.orEmpty().map { BuyItem(it) }
            if (type == BillingClient.SkuType.SUBS) {
                loadProducts(BillingClient.SkuType.INAPP, items)
            } else {
                // The query callback may run off the main thread, so the list is submitted on the
                // UI thread.
                activity?.runOnUiThread { adapter.submitList(items) }
            }
        }
    }

    override fun onItemClicked(item: BuyItem) {
        billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(item.skuDetails).build())
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Only an OK result with at least one purchase counts as paid; a cancelled flow, or OK
        // with no purchases, shows the not-completed message.
        val paid = billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()
        Toast.makeText(requireContext(), if (paid) R.string.purchase_completed else R.string.purchase_not_completed, Toast.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        billingClient.endConnection()
        super.onDestroyView()
    }
}
