package com.velrotor.reader.base.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What the reader shows at once: one or two pages side by side, or a Weekli offers page between
 * them. Equal spreads have equal hash codes, which the spread fragments use as their ids.
 */
data class Spread(
    val type: String = TYPE_PAGES,
    val pages: List<Int> = emptyList(),
    val category: String? = null,
) : Parcelable {
    val isWeekli: Boolean get() = type == TYPE_WEEKLI

    /**
     * The field order must match createFromParcel: type, pages, category.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // Written as an int array, so an empty list comes back empty, not null.
        dest.writeIntArray(pages.toIntArray())
        dest.writeString(category)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val TYPE_PAGES = "pages"
        const val TYPE_WEEKLI = "weekli"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Spread> {
            override fun createFromParcel(source: Parcel) =
                Spread(source.readString()!!, source.createIntArray()!!.toList(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<Spread>(size)
        }
    }
}
