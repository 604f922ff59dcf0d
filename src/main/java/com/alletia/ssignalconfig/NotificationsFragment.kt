/*
 * Shows the app's notifications in a list and lets the host restyle the screen and react to taps.
 * setup stores the styling values and a view callback in plain fields, and onViewCreated applies
 * them to the inflated layout. It then binds the adapter, observes the live notification list to
 * fill it and switch the empty-state views, and starts a fetch. Taps come back from the adapter to
 * onClick, which broadcasts them. Because the values are fields rather than arguments, setup must
 * run before the view is created, and a fragment the system rebuilds starts again from the
 * defaults.
 */
package com.alletia.ssignalconfig

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alletia.sbaseobjects.objects.SFragment
import com.alletia.skotlinextensions.setup
import com.alletia.skotlinextensions.tc
import com.alletia.skotlinextensions.visible
import com.alletia.skotlinextensions.visibleIf
import com.alletia.ssignalconfig.model.AirlaunchNotification

class NotificationsFragment :
    SFragment(),
    NotificationsAdapter.AirlaunchNotificationListener {
    /**
     * -1 means "not set" for this field and backgroundRes; onViewCreated leaves the layout's own
     * background while the value is -1.
     */
    private var primaryColorRes: Int = -1
    private var visibleToolbar: Boolean = true
    private var backgroundRes: Int = -1
    /**
     * A null here and in the two fields below keeps whatever the layout already defines.
     */
    private var toolbarTextColor: Int? = null
    private var noDataImageResource: Int? = null
    private var noDataTextResource: Int? = null
    /**
     * Runs once per created view with the root view and the topContainer frame, so the caller can
     * add its own content above the list.
     */
    private var onViewCreatedAction: (View, FrameLayout) -> Unit = { _, _ -> }

    /**
     * Finds the view on every access, so it throws through requireView when the fragment has no
     * view.
     */
    val swipeRefresh get() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
    /**
     * Created once with this fragment as its listener, so item clicks reach onClick; the same
     * adapter is attached again to each new RecyclerView.
     */
    private val adapter = NotificationsAdapter(this)

    /**
     * Returns this so it can be chained at creation, for example
     * NotificationsFragment().setup(R.color.primary, false).
     */
    fun setup(
            primaryColorRes: Int,
            visibleToolbar: Boolean,
            backgroundRes: Int = -1,
            toolbarTextColor: Int? = null,
            noDataImage: Int? = null,
            noDataText: Int? = null,
            onViewCreated: (View, FrameLayout) -> Unit = { _, _ -> }
    ): NotificationsFragment {
        this.primaryColorRes = primaryColorRes
        this.visibleToolbar = visibleToolbar
        this.backgroundRes = backgroundRes
        this.toolbarTextColor = toolbarTextColor
        this.onViewCreatedAction = onViewCreated
        noDataImageResource = noDataImage
        noDataTextResource = noDataText
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).visibleIf(visibleToolbar)

        if (primaryColorRes != -1) {
            requireView().findViewById<Toolbar>(R.id.fragmentToolbar).setBackgroundResource(primaryColorRes)
        }

        if (backgroundRes != -1) {
            requireView().findViewById<ConstraintLayout>(R.id.constraint).setBackgroundResource(backgroundRes)
        }

        if (toolbarTextColor != null) {
            requireView().findViewById<Toolbar>(R.id.fragmentToolbar).setTitleTextColor(toolbarTextColor!!)
        }

        requireView().findViewById<ImageView>(R.id.noDataImage).visibleIf(noDataImageResource != null) {
            requireView().findViewById<ImageView>(R.id.noDataImage).setImageResource(noDataImageResource!!)
        }

        // With no text resource, the empty-state text keeps its default from the layout.
        noDataTextResource?.apply {
            requireView().findViewById<TextView>(R.id.noData).setText(this)
        }

        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        // The view's lifecycle owner is captured before the callback, so the observer belongs to
        // this view and stops when the view is destroyed.
        val viewOwner = viewLifecycleOwner
        getNotificationsLive(mContext) { notificationsLive ->
            notificationsLive.observe(viewOwner, Observer { value ->
                adapter.setItems(value)
                // For an empty list the text shows, and the image shows only if a resource was
                // given; any non-empty list hides both.
                requireView().findViewById<TextView>(R.id.noData).visibleIf(value.isEmpty())
                requireView().findViewById<ImageView>(R.id.noDataImage).visibleIf(
                    value.isEmpty() && noDataImageResource != null)
            })
        }

        // Pull-to-refresh uses the same getData path as the first load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            getData()
        }

        tc {
            onViewCreatedAction.invoke(view, requireView().findViewById<FrameLayout>(R.id.topContainer))
        }
        // Runs last, after the list and observer are set up, so fetched results reach a view that
        // is ready for them.
        getData()
    }

    private fun getData() {
        // The fetch stops the spinner of the view it started on, which may be gone by then.
        val swipeRefresh = swipeRefresh
        swipeRefresh.isRefreshing = true
        getNewNotifications(mContext) {
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Shows the toolbar even when setup passed visibleToolbar = false; it needs the view, so call
     * it only after onViewCreated.
     */
    fun setupToolbar(activity: AppCompatActivity, onReady: (ActionBar) -> Unit = {}) {
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).visible()
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).setup(activity, onReady)
    }

    /**
     * Sends the tap with the host app's package name, which builds the action a
     * NotificationsReceiver expects; when the fragment has no activity, nothing is sent.
     */
    override fun onClick(item: AirlaunchNotification) {
        activity?.notificationClickedSend(item, activity!!.applicationContext.packageName)
    }
}
