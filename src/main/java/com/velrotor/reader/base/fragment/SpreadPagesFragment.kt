/*
 * Lays out a spread's stored page images in a horizontal row, reading the spread and image paths
 * from the arguments set by newInstance. The spread's hash code serves as the fragment's id.
 */
package com.velrotor.reader.base.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.velrotor.reader.base.model.Spread

/**
 * A spread of pages: the stored page images side by side.
 */
class SpreadPagesFragment : AbstractSpreadFragment() {
    private val spread: Spread get() = requireArguments().getParcelable(EXTRA_SPREAD)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val row = LinearLayout(requireContext())
        for (path in requireArguments().getStringArrayList(EXTRA_FILES)!!) {
            val page = ImageView(requireContext())
            page.scaleType = ImageView.ScaleType.FIT_CENTER
            // BitmapFactory returns null for a file it can't decode, which leaves that page blank.
            page.setImageBitmap(BitmapFactory.decodeFile(path))
            // Zero width with weight 1 gives each page an equal share: two pages take half the row
            // each, and one page takes all of it.
            row.addView(page, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        return row
    }

    override fun getItemId(): Int = spread.hashCode()

    companion object {
        private const val EXTRA_SPREAD = "extra_spread"
        private const val EXTRA_FILES = "extra_files"

        /** @param files the stored images of the spread's pages, left to right */
        fun newInstance(spread: Spread, files: List<String>) = SpreadPagesFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_SPREAD, spread)
                // Copied into an ArrayList because a Bundle stores string lists only as an
                // ArrayList.
                putStringArrayList(EXTRA_FILES, ArrayList(files))
            }
        }
    }
}
