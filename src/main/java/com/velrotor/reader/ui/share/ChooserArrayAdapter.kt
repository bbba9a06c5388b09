/*
 * Turns a list of share providers into list rows, each row showing a provider's d as an image and
 * its c as text. Rows are recycled: a row is inflated only when no old view is passed in. Its two
 * child views are looked up once and kept in the row's tag.
 */
package com.velrotor.reader.ui.share

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.extensions.inflate

class ChooserArrayAdapter(
    context: Context,
    val resource: Int,
    private var shareProviders: List<ShareDialog.ShareProvider>
) : ArrayAdapter<ShareDialog.ShareProvider>(context, resource, shareProviders) {

    data class ViewHolder(
        var imageView: ImageView,
        var textView: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder

        val shareProvider = shareProviders[position]

        if (convertView == null) {
            view = context.inflate(resource)

            val imageView = view.findViewById<ImageView>(R.id.share_dialog_imageview)
            val textView = view.findViewById<TextView>(R.id.share_dialog_textview)
            viewHolder = ViewHolder(imageView, textView)
            view.tag = viewHolder
        } else {
            view = convertView
            // Assumes every recycled view was built by this adapter; a view with any other tag
            // makes this cast throw.
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.imageView.setImageDrawable(shareProvider.d)
        viewHolder.textView.text = shareProvider.c

        return view
    }
}
