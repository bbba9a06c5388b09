package com.velrotor.reader.ui.kioskcontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.model.KioskContent
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.L
import kotlinx.coroutines.launch

/**
 * The content cards of an issue (argument PROVISIONAL): loads the teasers, videos and RSS
 * entries and the kiosk's demo issue (setting demo_title of the kiosk), then shows them with the
 * KioskContentAdapter subclass named by the argument CONTENT_ADAPTER_CLASS or the setting
 * kiosk_content_adapter_class, in kiosk_content_span_count columns. Without the content the cards
 * of the issue itself still show.
 */
open class KioskContentFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.kiosk_content_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity() as BaseActivity
        val provisional = requireArguments().getSerializable(PROVISIONAL) as ProvisionalItem
        val list = view.findViewById<RecyclerView>(R.id.kiosk_content_list)
        val demoTitle = AppConfig.getConfig().navigation.selectedKiosk?.optString("demo_title")?.ifEmpty { null }
        viewLifecycleOwner.lifecycleScope.launch {
            val content = try {
                activity.kioskRepository.getKioskContent("${provisional.customer}/${provisional.folderId}", demoTitle)
            } catch (e: Exception) {
                L.w("KioskContentFragment", "no content cards: $e")
                KioskContent()
            }
            val adapter = createAdapter(activity, provisional, content, list)
            val columns = resources.getInteger(R.integer.kiosk_content_span_count)
            list.layoutManager = GridLayoutManager(activity, columns).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) = if (adapter.isFullSpan(position)) columns else 1
                }
            }
            list.adapter = adapter
        }
    }

    private fun createAdapter(activity: BaseActivity, provisional: ProvisionalItem, content: KioskContent, list: RecyclerView): KioskContentAdapter {
        val name = arguments?.getString(CONTENT_ADAPTER_CLASS) ?: getString(R.string.kiosk_content_adapter_class)
        val flag = Boolean::class.javaPrimitiveType
        return Class.forName(name).getConstructor(
            BaseActivity::class.java, ProvisionalItem::class.java, List::class.java, List::class.java, List::class.java,
            flag, ProvisionalItem::class.java, flag, OnListCollapsedListener::class.java,
        ).newInstance(
            activity, provisional, content.teasers, content.youtube, content.rss,
            arguments?.getBoolean(FIRST_KIOSK_TAB) ?: false, content.demo,
            resources.getBoolean(R.bool.kiosk_section_under_cover_card),
            OnListCollapsedListener { list.smoothScrollToPosition(it) },
        ) as KioskContentAdapter
    }

    companion object {
        const val PROVISIONAL = "com.velrotor.reader.provisional"
        const val FIRST_KIOSK_TAB = "com.velrotor.reader.first_kiosk_tab"
        /** The adapter class's name (the key MhnKioskPhoneContentFragment names). */
        const val CONTENT_ADAPTER_CLASS = "extra_content_adapter_class"
    }
}
