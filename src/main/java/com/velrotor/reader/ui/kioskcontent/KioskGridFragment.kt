package com.velrotor.reader.ui.kioskcontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.load
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A kiosk tab: the publications of the kiosk (its app config entry, argument KIOSK_ID) as a grid
 * of covers, newest first; at first as many as the argument INITIAL_PROVISIONAL_COUNT, more when
 * the user reaches the end. Where the kiosk has regions, a row of buttons chooses one
 * (UserConfig.setSelectedRegion) and the grid shows that region's publications. A cover opens
 * the content cards in the fragment class of setting kiosk_content_fragment_class.
 */
open class KioskGridFragment : Fragment() {
    private val items = mutableListOf<ProvisionalItem>()
    private val adapter = GridAdapter()
    private var loading = false
    private var hasMore = true
    private var generation = 0

    private val kioskId get() = arguments?.getString(KIOSK_ID) ?: UserConfig.getSelectedKiosk()
    private val pageSize get() = arguments?.getInt(INITIAL_PROVISIONAL_COUNT, DEFAULT_PROVISIONAL_COUNT) ?: DEFAULT_PROVISIONAL_COUNT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.kiosk_grid_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val grid = view.findViewById<RecyclerView>(R.id.kiosk_grid)
        grid.layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.kiosk_grid_span_count))
        grid.adapter = adapter
        grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) loadMore()
            }
        })
        showRegions(view.findViewById(R.id.kiosk_regions))
        loadMore()
    }

    private fun showRegions(row: LinearLayout) {
        val regions = AppConfig.getConfig().navigation.getKiosk(kioskId)?.optJSONArray("regions")
        row.removeAllViews()
        row.visibility = if (regions == null || regions.length() == 0) View.GONE else View.VISIBLE
        for (i in 0 until (regions?.length() ?: 0)) {
            val region = regions!!.optJSONObject(i) ?: continue
            val regionId = region.optInt("id")
            val selected = regionId == UserConfig.getSelectedRegion(kioskId)
            row.addView(Button(requireContext()).apply {
                text = region.optString("title")
                isSelected = selected
                setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.kiosk_region_selected else R.color.kiosk_region))
                setTextColor(ContextCompat.getColor(context, if (selected) R.color.kiosk_region_selected_text else R.color.kiosk_region_text))
                setOnClickListener {
                    UserConfig.setSelectedRegion(kioskId, regionId)
                    showRegions(row)
                    generation++
                    items.clear()
                    adapter.notifyDataSetChanged()
                    loading = false
                    hasMore = true
                    loadMore()
                }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun loadMore() {
        if (loading || !hasMore) return
        loading = true
        val started = generation
        val repository = (requireActivity() as BaseActivity).kioskRepository
        val titles = UserConfig.getTitles(kioskId)
        val limit = pageSize
        val offset = items.size
        viewLifecycleOwner.lifecycleScope.launch {
            val page = withContext(Dispatchers.IO) {
                runCatching { repository.getProvisionals(titles, limit = limit, offset = offset).blockingGet().provisionalItems }
            }
            if (started != generation) return@launch
            loading = false
            val message = requireView().findViewById<TextView>(R.id.kiosk_grid_message)
            page.onSuccess {
                hasMore = it.size == limit
                items.addAll(it)
                adapter.notifyDataSetChanged()
                message.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                message.setText(R.string.kiosk_no_publications)
            }.onFailure {
                L.w("KioskGridFragment", "publications not loaded: $it")
                message.visibility = View.VISIBLE
                message.setText(R.string.kiosk_load_failed)
            }
        }
    }

    private fun openContent(item: ProvisionalItem) {
        val fragment = parentFragmentManager.fragmentFactory.instantiate(
            requireContext().classLoader, getString(R.string.kiosk_content_fragment_class),
        )
        fragment.arguments = Bundle().apply {
            putSerializable(KioskContentFragment.PROVISIONAL, item)
            putBoolean(KioskContentFragment.FIRST_KIOSK_TAB, arguments?.getBoolean(FIRST_KIOSK_TAB) ?: false)
        }
        parentFragmentManager.beginTransaction().replace(id, fragment).addToBackStack(null).commit()
    }

    private inner class GridAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.kiosk_grid_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.mView.findViewById<TextView>(R.id.kiosk_grid_title).text = item.title
            holder.mView.findViewById<TextView>(R.id.kiosk_grid_date).text = item.publicationDate
            item.frontPages.firstOrNull()?.images?.firstOrNull()?.let {
                holder.mView.findViewById<android.widget.ImageView>(R.id.kiosk_grid_cover).load(it.url, it.width, it.height)
            }
            holder.mView.setOnClickListener { openContent(item) }
        }
    }

    companion object {
        const val KIOSK_ID = "com.velrotor.reader.kiosk_id"
        const val FIRST_KIOSK_TAB = "com.velrotor.reader.first_kiosk_tab"
        /** The number of publications shown at first (the key MhnKioskGridFragment writes). */
        const val INITIAL_PROVISIONAL_COUNT = "com.velrotor.areader.initial_provisional_count"
        const val DEFAULT_PROVISIONAL_COUNT = 14
    }
}
