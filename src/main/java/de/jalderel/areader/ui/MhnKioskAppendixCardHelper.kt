/*
 * Builds a horizontal card of supplements: a RecyclerView whose optional first slot is a header
 * tile and whose other slots show the given provisional items. The header slot exists when a URL
 * string resource is non-empty. Its image depends on weekday, hour and a title code read from the
 * user's selected region in the app config, and tapping it validates the saved login before
 * opening a web page. Item tiles show their first front-page image and a label taken from the
 * customer string, and a tap either switches tabs in MhnKioskActivity or opens a journal in the
 * reader. The outer headerCount is set when the adapter is built and is read by every position
 * offset.
 */
package de.jalderel.areader.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.extensions.inflate
import com.velrotor.reader.base.utils.load
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.kioskcontent.AppendixCardViewHolder

import de.jalderel.areader.R
import de.jalderel.areader.util.customerFolder

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * provisionals may be null, which the adapter treats as zero items; the list is read by index,
 * never copied or changed here.
 */
class MhnKioskAppendixCardHelper(val activity: BaseActivity, val provisionals: List<ProvisionalItem>?) {

    /**
     * Scrolls horizontally and is not reversed, so the header, when present, is the leftmost tile.
     */
    private val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    /**
     * Either 0 or 1; set by the adapter's init block and subtracted from adapter positions to
     * index into provisionals.
     */
    private var headerCount: Int = 0

    /**
     * Returns the part after the first slash of the selected region's titles value, or an empty
     * string when no region is selected or it has no titles.
     */
    fun getTitleCode(
    ):String {
        val selectedRegion = findSelectedRegion()
        var titleCode =""
        // optString turns a JSON array into its text form, such as ["a/b"], which is why quotes
        // and brackets are stripped below.
        val regionTitles =selectedRegion?.optString("titles")?: ""

        if (regionTitles != "") {
            var temp = regionTitles.replace("\"", "")
            temp = temp.replace("[", "")
            temp = temp.replace("]", "")
            // Worked example: ["a/b"] becomes a/b after stripping, splits into a and b, and index
            // 1 yields b; the stripped text must hold at least one slash or this index fails.
            titleCode=temp.split("/".toRegex())[1]
        }
        return titleCode
    }

    /**
     * Looks up, in the selected kiosk's regions array, the region whose id matches the id saved
     * for that kiosk in the user config.
     */
    private fun findSelectedRegion(
    ): JSONObject? {
        val config = AppConfig.getConfig()
        val navigation = config.navigation
        val kiosk = navigation.selectedKiosk
        val areas = kiosk.optJSONArray("regions")

        if (areas != null && areas.length() > 0) {
            val kioskId = kiosk.optString("id")
            // The saved id is stored per kiosk, so the kiosk's own id string is the lookup key.
            val id = UserConfig.getSelectedRegion(kioskId)
            // Zero or negative ids are treated as no selection, and the method falls through to
            // null without scanning the array.
            if (id > 0) {
                for (i in 0 until areas.length()) {
                    // Entries that are not JSON objects are skipped rather than ending the search.
                    val area = areas.optJSONObject(i) ?: continue
                    if (id == area.optInt("id")) {
                        // Found!
                        return area
                    }
                }
            }
        }
        // Reached when there are no regions, no valid saved id, or no region with that id.
        return null
    }


    /**
     * Wires a card holder to this helper's shared horizontal layout manager and a fresh adapter;
     * building the adapter is what sets headerCount.
     */
    fun setupCardView(holder: AppendixCardViewHolder) {
        holder.appendixRecyclerView.layoutManager = layoutManager
        // Draws dividers between tiles along the horizontal axis, using the application context.
        val dividerItemDecoration = DividerItemDecoration(Application.getAppContext(), DividerItemDecoration.HORIZONTAL)
        holder.appendixRecyclerView.addItemDecoration(dividerItemDecoration)
        // A new adapter is built on each call, and its init block sets headerCount before the
        // RecyclerView asks for the item count.
        val adapter = AppendixAdapter()
        holder.appendixRecyclerView.adapter = adapter
    }

    /**
     * Adapter for the card; position 0 is the header when headerCount is 1, and every other
     * position maps to provisionals[position - headerCount].
     */
    inner class AppendixAdapter : RecyclerView.Adapter<AppendixAdapter.ViewHolder>() {

        init {
            // Stable ids let the RecyclerView keep tiles matched to their items across updates;
            // getItemId supplies them.
            setHasStableIds(true)
            // The header slot exists from the start while the URL string is non-empty, so
            // getItemCount and the position offsets below read the same headerCount throughout.
            if (Application.getVR().getString(R.string.url_derTag).isNotEmpty()) {
                headerCount = 1
            }
        }

        // From 18:00 on the image of the current day is shown, before that the one of the previous day
        private fun bindHeaderImage(theCurrentDay: Int, theCurrentHour: Int, holder: ViewHolder) {
            // Picks one of two image families: the ems set when the title code is 9483, 9484 or
            // 9482, otherwise the produktbild set. Example: a Tuesday at 17 gives the Monday
            // image, and at 18 the Tuesday image.
            when (theCurrentDay) {
                Calendar.SUNDAY -> {
                    // Before 18 on a Sunday the previous day wraps back to Saturday, which is why
                    // the else branch below shows the Saturday image.
                    if (theCurrentHour >= 18){
                        // getTitleCode rereads the app and user config on each comparison, so a
                        // region change takes effect on the next bind.
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_sonntag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__sonntag))
                        }
                    }else{
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_samstag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__samstag))
                        }
                    }
                }
                // Each remaining weekday follows the same pattern: that weekday's image from 18
                // on, the previous weekday's image before.
                Calendar.MONDAY -> {
                    if (theCurrentHour >= 18){
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_montag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__montag))
                        }
                    }else{
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_sonntag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__sonntag))
                        }
                    }
                }
                Calendar.TUESDAY -> {
                    if (theCurrentHour >= 18){
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_dienstag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__dienstag))
                        }
                    }else{
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_montag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__montag))
                        }
                    }
                }
                Calendar.WEDNESDAY -> {
                    if (theCurrentHour >= 18){
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_mittwoch))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__mittwoch))
                        }
                    }else{
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_dienstag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__dienstag))
                        }
                    }
                }
                Calendar.THURSDAY -> {
                    if (theCurrentHour >= 18){
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_donnerstag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__donnerstag))
                        }
                    }else{
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_mittwoch))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__mittwoch))
                        }
                    }
                }
                Calendar.FRIDAY -> {
                    if (theCurrentHour >= 18){
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_freitag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__freitag))
                        }
                    }else{
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_donnerstag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__donnerstag))
                        }
                    }
                }
                Calendar.SATURDAY -> {
                    if (theCurrentHour >= 18){
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_samstag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__samstag))
                        }
                    }else{
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag__ems_freitag))
                        }else{
                            holder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.dertag_produktbild__freitag))
                        }
                    }
                }
            }

        }

        /**
         * Builds a tile's tap handler; the branches test customerFolder in order and the first
         * match wins, so a folder containing both kiosk and shjournal switches tabs.
         */
        private fun getOnClickListener(item: ProvisionalItem?):View.OnClickListener {
            return View.OnClickListener {
                // A null item gives a listener that does nothing.
                if (item == null) return@OnClickListener
                // Only this test ignores case; the magazine and shjournal tests below are
                // case-sensitive.
                if (item.customerFolder.contains("kiosk", ignoreCase = true)) {
                    // Angeblicher Kiosk, ist aber ein Link in unserem Fall! -> Tab switch...
                    if (activity is MhnKioskActivity) {
                        // Tab switching and its tracking happen only when the host is
                        // MhnKioskActivity; on any other activity the tap has no effect.
                        activity.gotoNamedTab("Kiosk") // todo constants...
                        TrackingUtilities.trackModuleInteraction(
                            "Supplements",
                            "Kiosk"
                        )
                    }
                }
                else if (item.customerFolder.contains("magazine")) {
                    // Angebliches Magazin, ist aber ein Link in unserem Fall! -> Tab switch...
                    if (activity is MhnKioskActivity) {
                        activity.gotoNamedTab("Kiosk") // todo constants...
                        TrackingUtilities.trackModuleInteraction(
                                "Supplements",
                                "Kiosk"
                        )
                    }
                }
                else if (item.customerFolder.contains("shjournal")) {
                    // Journal, das direkt in den Reader springen sollte!
                    GlobalScope.launch(Dispatchers.Main) {

                        // The spinner is turned on before the database lookup runs on a background
                        // dispatcher.
                        activity.setSpinnerState(true)
                        // The catalog and its availability are computed together off the main
                        // thread and returned as a pair.
                        val (catalog: AbstractCatalogData?, available: Boolean) = withContext(Dispatchers.Default) {
                            val dh = DatabaseHelper.getDatabaseHelper()
                            val catalog = dh.getCatalog(item.customer, item.catalog)
                            // Available only when the catalog exists in the database and
                            // checkAllFilesExist reports true; a null catalog counts as
                            // unavailable.
                            val available = catalog?.checkAllFilesExist() == true
                            catalog to available
                        }

                        if (available) {
                            // Opens the reader at page 0 with the request code, so the result
                            // returns to the activity.
                            SpreadActivity.startSpreadOnPage(
                                activity,
                                catalog as Catalog?,
                                item,
                                0,
                                SpreadActivity.REQUEST_CODE
                            )
                            TrackingUtilities.trackModuleInteraction(
                                "Supplements",
                                "shjournal"
                            )
                        } else {
                            // Catalog konnte in DB nicht gefunden werden oder ist noch nicht heruntergeladen bzw. fehlerhaft -> uns öffnen lassen...
                            activity.open(item, null, false, 0)
                        }
                    }
                }
                else {
                    // hier greift derzeit die Beilagen Collection
                    // todo constants...
                    if (activity is MhnKioskActivity) {
                        // Any folder that matched none of the tests above lands here and switches
                        // to the Beilagen tab.
                        activity.gotoNamedTab("Beilagen")
                        TrackingUtilities.trackModuleInteraction(
                            "Supplements",
                            "Beilagen"
                        )
                    }
                }
            }
        }

        /**
         * Maps the item's customer string to a display label; the first matching substring wins,
         * and no match gives an empty string. The item must not be null.
         */
        private fun getCategoryLabel(item: ProvisionalItem?): String {
            var categoryLabel = ""
            // Order matters: a customer containing both journal and kiosk is labelled Kiosk
            // because kiosk is tested first.
            if (item!!.customer.contains("kiosk")) {
                categoryLabel = "Kiosk"
            } else if (item.customer.contains("beilagen")) {
                categoryLabel = "Beilagen"
            } else if (item.customer.contains("journal")) {
                categoryLabel = "SH am WE"
            } else if (item.customer.contains("magazine")) {
                // Both kiosk and magazine customers therefore share the Kiosk label.
                categoryLabel = "Kiosk"  // massenhafte Projekt-Magazine, keine eigene Anzeigekategorie...
            } else if (item.customer.contains("kundenpublikationen")) {
                categoryLabel = "Kundenpublikation"
            }
            else if (item.customer.contains("nozspezial")) {
                categoryLabel = "Verlag Spezial"
            }
            else if (item.customer.contains("wirtschaft")) {
                categoryLabel = "Die Wirtschaft"
            }
            return categoryLabel
        }

        /**
         * Every position uses the same item layout; the header differs only in how it is bound.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            return ViewHolder(parent.inflate(R.layout.appendix_item_layout))
        }

        /**
         * Holds the front image and the caption used by both the header and item tiles.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Both ids come from the template module's resources, not from this app's R class.
             */
            val imageView: AspectImageView = itemView.findViewById(com.velrotor.reader.template.R.id.iv_front_page_image)
            val titleTextView: TextView = itemView.findViewById(com.velrotor.reader.template.R.id.appendix_text)
        }

        /**
         * Header slot plus provisionals; for example, with a header and 4 items the count is 5,
         * and with a null list it is just headerCount.
         */
        override fun getItemCount(): Int {
            return headerCount + (provisionals?.size ?: 0)
        }

        /**
         * Required because stable ids are enabled in the init block.
         */
        override fun getItemId(position: Int): Long {
            if (position == 0 && headerCount > 0) {
                return 0   // ungewöhnlich, sinnvoll oder gar nötig?
            }
            // Example: with a header, position 3 reads provisionals[2]; without one it reads
            // provisionals[3].
            val item = provisionals!![position - headerCount]
            // The id is the hash of customer and catalog joined together, so the same pair keeps
            // the same id across binds.
            return (item.customer + item.catalog).hashCode().toLong()
        }

        /**
         * Checks the saved credentials and, on success, opens the header's web page; failures are
         * shown as toasts.
         */
        protected fun executeValidateUser() {

            val application = activity.application
            val componentWrapper =
                GenericComponentWrapper.getGenericComponent(application)
            val authenticateManager = componentWrapper.authenticateManager()
            // launchWhenCreated ties the work to the activity's lifecycle, so the coroutine runs
            // only while the activity is at least created.
            activity.lifecycleScope.launchWhenCreated {

                try {
                    // Validation runs on the IO dispatcher, so the network or storage work stays
                    // off the main thread.
                    val loginStatus = withContext(Dispatchers.IO) {
                        authenticateManager.validateUserWithSavedCredentials()
                    }
                    // On success the target URL depends on the title code: one fixed URL for the
                    // three listed codes, the url_derTag string resource otherwise.
                    if (loginStatus.accessGranted) {

                        // The web page opens with no extra data object, an empty title and both
                        // boolean flags set to true.
                        if((this@MhnKioskAppendixCardHelper.getTitleCode()=="9483")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9484")||(this@MhnKioskAppendixCardHelper.getTitleCode()=="9482")) {
                            val url =
                                "https://portal.example/epaper/tag/?edition=edition-b&x-client=app"
                            WebActivity.openWebActivity(
                                activity,
                                url,
                                null,
                                "",
                                true,
                                true
                            )
                        }else {

                            // This is the same resource whose non-emptiness created the header
                            // slot.
                            val url =
                                Application.getVR().getString(R.string.url_derTag)
                            WebActivity.openWebActivity(
                                activity,
                                url,
                                null,
                                "",
                                true,
                                true
                            )
                        }
                    } else {
                        // Access was denied without an exception, so the status message from the
                        // login result is shown.
                        Toast.makeText(
                            activity,
                            loginStatus.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    // Every failure is logged before a message is chosen.
                    Logging.error(this, "Validate user failed on navDrawer click", e)
                    // Authentication errors show their own message, or the not-logged-in string
                    // when the message is null or empty.
                    if (e is AuthenticationException) {
                        if (e.message != null && (e.message as String).isNotEmpty()) {
                            Toast.makeText(
                                activity,
                                e.message,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            // message is null and won't contain more information
                            Toast.makeText(
                                activity,
                                R.string.you_are_not_logged_in,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // Other errors are matched on message text; a clock-skew message gets a
                        // fixed German hint, and anything else shows its raw message.
                        if (e.message?.contains("Too big time deviation") == true) {
                            // User has wrong date/time on device
                            Toast.makeText(
                                activity,
                                "Ihre Anmeldung ist nicht möglich, da die Uhrzeit/Datumseinstellung an Ihrem Gerät nicht mit der Serverzeit übereinstimmt. Bitte stellen Sie Ihre Uhrzeit/Datum in den Geräte-Einstellungen auf „automatisch“",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                activity,
                                e.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } finally {
                    // Runs on success and failure alike, so the spinner is always turned off once
                    // validation ends.
                    withContext(Dispatchers.Main) {
                        activity.setSpinnerState(false)
                    }
                }
            }
        }

        /**
         * Binds either the header or an item tile; the header test must match getItemId so both
         * agree on which position is the header.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Position 0 is the header only when headerCount is 1; otherwise it is the first
            // provisional.
            if (position == 0 && headerCount > 0) {
                val calendar = Calendar.getInstance()
                val now = Date()

                //Set time using Date object
                calendar.time = now

                //Fetch Current Hour
                val theCurrentHour =
                    calendar[Calendar.HOUR_OF_DAY]

                // DAY_OF_WEEK and HOUR_OF_DAY follow the device's default time zone and locale
                // calendar.
                val theCurrentDayOfWeek = calendar[Calendar.DAY_OF_WEEK]

                // The weekday and hour are read once per bind, so a tile bound before 18 keeps its
                // earlier image until it is rebound.
                bindHeaderImage(theCurrentDayOfWeek, theCurrentHour, holder)
                holder.titleTextView.text = Application.getVR().getString(R.string.name_derTag)

                // The header's tap first records tracking under the header's display name, then
                // starts login validation.
                holder.imageView.setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(v: View?)
                    {
                        val tracking = Application.getVR().getString(R.string.name_derTag)

                        TrackingUtilities.trackModuleInteraction("Supplements", tracking)
                        executeValidateUser()
                    }
                })
            } else {
                // Items are offset by headerCount; provisionals must be non-null here, since a
                // null list gives a count with no item rows.
                val item = provisionals!![position - headerCount]
                // The item needs at least one front page with at least one image, because first
                // throws on an empty list.
                val image = item.frontPages.first().images.first()
                // The caption comes from the customer string, while the tap action below depends
                // on customerFolder.
                holder.titleTextView.text = getCategoryLabel(item)
                holder.imageView.load(image.url, image.width, image.height)
                // A fresh listener replaces any from an earlier bind, since recycled holders may
                // carry the header's listener.
                holder.imageView.setOnClickListener(getOnClickListener(item))
            }
        }
    }
}
