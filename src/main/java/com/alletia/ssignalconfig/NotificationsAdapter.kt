/*
 * Shows notifications as a list: setItems diffs the current rows against a new list, replaces the
 * backing list and dispatches only the changed positions. Each row is inflated from a data-binding
 * layout, and ViewHolder.bind fills in the title, description and formatted date. It fades rows
 * whose isNew is false, marks "webview" items with a link icon and shows an optional image that
 * opens in SWebViewActivity. Tapping the card hands the item to the listener.
 */
package com.alletia.ssignalconfig

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.alletia.sbaseobjects.SWebViewActivity
import com.alletia.sbaseobjects.SWebViewFragment
import com.alletia.skotlinextensions.capitalizeFirst
import com.alletia.skotlinextensions.gone
import com.alletia.skotlinextensions.loadUrl
import com.alletia.skotlinextensions.toDate
import com.alletia.skotlinextensions.toString
import com.alletia.skotlinextensions.visible
import com.alletia.ssignalconfig.databinding.RowNotificationBinding
import com.alletia.ssignalconfig.model.AirlaunchNotification

class NotificationsAdapter(val listener: AirlaunchNotificationListener) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    interface AirlaunchNotificationListener {
        fun onClick(item: AirlaunchNotification)
    }

    private val mItems = mutableListOf<AirlaunchNotification>()

    val items: List<AirlaunchNotification>
        get() = mItems

    fun setItems(items: List<AirlaunchNotification>) {
        // The callback keeps a reference to mItems itself as the old list, so the diff must run
        // here, before clear() empties that list; calculated afterwards, it would see zero old
        // rows.
        val diffResult = DiffUtil.calculateDiff(AirlaunchNotificationDiffCallback(mItems, items))
        mItems.clear()
        if (!items.isNullOrEmpty()) {
            mItems.addAll(items)
        }

        // Dispatching after mItems holds the new rows keeps getItemCount in step with the
        // positions the diff reports.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: RowNotificationBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.row_notification, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun getItem(index: Int): AirlaunchNotification {
        return items[index]
    }

    inner class AirlaunchNotificationDiffCallback(private val oldList: List<AirlaunchNotification>, private val newList: List<AirlaunchNotification>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows are matched by id, so a reordered item is reported as a move rather than a
            // remove plus insert.
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Only title, descripcio and isNew are compared, so a change limited to fields such as
            // date, urlImg or code on an item with the same id does not rebind that row.
            return oldList[oldItemPosition].title == newList[newItemPosition].title && oldList[oldItemPosition].descripcio == newList[newItemPosition].descripcio
                    && oldList[oldItemPosition].isNew == newList[newItemPosition].isNew
        }
    }

    inner class ViewHolder(val b: RowNotificationBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: AirlaunchNotification) {
            b.title.text = item.title
            b.description.text = item.descripcio
            // The raw date must be text in yyyyMMddHHmmss form; it is reformatted as the weekday,
            // day/month/year and hour:minute, with the first letter capitalised.
            b.date.text = item.date.toDate("yyyyMMddHHmmss").toString("EE dd/MM/yyyy, HH:mm").capitalizeFirst()

            // Notifications that are no longer new are drawn at 65% opacity.
            b.constraint.alpha = if (item.isNew) 1.0f else 0.65f

            // A resource id of 0 means no drawable, so only "webview" items get the link icon on
            // the left.
            b.title.setCompoundDrawablesWithIntrinsicBounds(if (item.code == "webview") R.drawable.ssignal_link else 0, 0, 0, 0)
            if (item.urlImg.isNotEmpty()) {
                b.image.visible()
                b.image.loadUrl(item.urlImg)
                // Opens the image URL in the in-app web view
                b.image.setOnClickListener {
                    val intent = Intent(b.image.context, SWebViewActivity::class.java)
                    intent.putExtra("webview_url", item.urlImg)
                    val config = SWebViewFragment.Config(b.image.context)
                    config.addHeader("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36")
                    config.txtColor = Color.WHITE
                    config.showUrl = true
                    config.showMenu = false
                    config.setBackImage(R.drawable.back)
                    intent.putExtra("config", config)
                    b.image.context.startActivity(intent)
                }

            } else {
                // Holders are reused, so an image loaded for an earlier row must be cleared and
                // hidden here.
                b.image.setImageDrawable(null)
                b.image.gone()
            }

            // The listener is set on every bind so that it captures the item currently shown, not
            // the one the holder showed before.
            b.card.setOnClickListener { listener.onClick(item) }
        }
    }

}
