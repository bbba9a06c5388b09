/*
 * Fills a RecyclerView with menu rows named by a list of fixed strings and reports clicks back to
 * the owner through AboMenuInterface. The caller sets the list with bindData. Each bound row looks
 * up its string, picks an icon and label for it, and hands the same string to aboItemClicked when
 * tapped.
 */
package jalvabex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.jalderel.areader.R

class AboMenuAdaptor(private val aboMenuInterface: AboMenuInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the adapter shows no rows until bindData is called.
     */
    private var listOfTabTypes = listOf<String>();

    /**
     * Row strings are matched against these values exactly; each constant is also the label shown
     * for its row.
     */
    companion object{
        const val TYPE_0 = "Anmelden"
        const val TYPE_1 = "Kundenservice"
        const val TYPE_2 = "Vorteilswelt"
        const val TYPE_3 = "Kontakt"
        const val TYPE_4 = "Infowelt"
        const val TYPE_5 = "Impressum"
        const val TYPE_6 = "Datenschutz"
        const val TYPE_7 = "Abmelden"
        const val TYPE_8 = "Play Store Abo"
    }

    /**
     * Plain holder: views are looked up on each bind instead of being cached.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.abo_menu_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val ivIcon = holder.itemView.findViewById<ImageView>(R.id.abo_menu_img)
        val tvName = holder.itemView.findViewById<TextView>(R.id.abo_menu_item_name_tv)

        // TYPE_0 and TYPE_7 share the lock icon. A string matching none of the constants sets
        // neither icon nor text, so the row keeps whatever the inflated or recycled view already
        // shows.
        when(listOfTabTypes[position]){
          TYPE_0 -> {
              ivIcon.setImageResource(R.drawable.ic_lock_keyhole)
              tvName.text = "Anmelden"
          }
           TYPE_1 -> {
              ivIcon.setImageResource(R.drawable.ic_user_group)
              tvName.text = "Kundenservice"
          }
           TYPE_2 -> {
              ivIcon.setImageResource(R.drawable.ic_gift_card)
              tvName.text = "Vorteilswelt"
          }
           TYPE_3 -> {
              ivIcon.setImageResource(R.drawable.ic_comment_lines)
              tvName.text = "Kontakt"
          }
           TYPE_4 -> {
              ivIcon.setImageResource(R.drawable.ic_circle_info)
              tvName.text = "Infowelt"
          }
           TYPE_5 -> {
              ivIcon.setImageResource(R.drawable.ic_section)
              tvName.text = "Impressum"
          }
           TYPE_6 -> {
              ivIcon.setImageResource(R.drawable.ic_user_shield)
              tvName.text = "Datenschutz"
          }
           TYPE_7 -> {
              ivIcon.setImageResource(R.drawable.ic_lock_keyhole)
              tvName.text = "Abmelden"
          }
           TYPE_8 -> {
              ivIcon.setImageResource(R.drawable.ic_subscription)
              tvName.text = "Play Store Abo"
          }
        }

        // The type is read from the list at click time, using the position captured when the row
        // was bound.
        holder.itemView.setOnClickListener {
            aboMenuInterface.aboItemClicked(listOfTabTypes[position])
        }

    }

    override fun getItemCount(): Int {
        return listOfTabTypes.size
    }
    /**
     * Replaces the list reference held by the adapter; binding, counting and clicks all read from
     * whichever list is current.
     */
    fun bindData(listOfTabTypes:List<String>){
        this.listOfTabTypes = listOfTabTypes;
    }

    interface AboMenuInterface{
        fun aboItemClicked(clickedItemType:String)
    }

}
