/*
 * Tests NotificationsFragment in a plain AppCompatActivity against the local server, with a fresh
 * AirlaunchDB before each test. The fragment is configured with setup, added with commitNow, and
 * then fetches in the background while its SwipeRefreshLayout shows progress, so tests wait until
 * rows are in and refreshing has stopped. Rows are read after laying the RecyclerView out at a
 * fixed size. The long test follows one fragment through a first fetch, a pull to refresh, a row
 * click, an image click into SWebViewActivity, and a detach and attach.
 */
package com.alletia.ssignalconfig

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alletia.ensureStubServers
import com.alletia.sbaseobjects.SWebViewActivity
import com.alletia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A fresh database for each test: the cached one belongs to an earlier test's files. */
fun resetAirlaunchDB() {
    // set(null, null) works only on a static field; clearing db by reflection makes the next use
    // open a new database, so this depends on the field's name.
    AirlaunchDB::class.java.getDeclaredField("db").apply { isAccessible = true }.set(null, null)
}

@RunWith(RobolectricTestRunner::class)
class NotificationsFragmentTest {
    @Before
    fun setUp() {
        ensureStubServers()
        resetAirlaunchDB()
    }

    private fun show(fragment: NotificationsFragment): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun NotificationsFragment.row(position: Int): View {
        val list = requireView().findViewById<RecyclerView>(R.id.list)
        // A fixed 1080 by 1920 measure and layout makes the list bind its visible rows now, so a
        // holder exists for the position; the !! fails the test otherwise.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listsTheNewNotificationsAndDimsThemAfterTheNextFetch() {
        // The first colour is expected on the toolbar and the third on the row background.
        val fragment = NotificationsFragment().setup(R.color.colorPrimary, true, R.color.colorAccent, Color.WHITE)
        val activity = show(fragment)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.list)
        // Both conditions are needed so the checks run after the whole fetch, not just once rows
        // arrive.
        waitFor { list.adapter!!.itemCount == 2 && !fragment.swipeRefresh.isRefreshing }

        val newest = fragment.row(0)
        assertEquals("meeting", newest.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("The yearly meeting is on the 20th", newest.findViewById<TextView>(R.id.description).text.toString())
        assertEquals("Thu 10/12/2026, 18:00", newest.findViewById<TextView>(R.id.date).text.toString())
        // compoundDrawables[0] is the title's start-side drawable; the newest row has one and an
        // image, the older has neither.
        assertNotNull(newest.findViewById<TextView>(R.id.title).compoundDrawables[0])
        assertEquals(View.VISIBLE, newest.findViewById<View>(R.id.image).visibility)
        assertEquals(1f, newest.findViewById<View>(R.id.constraint).alpha)
        val older = fragment.row(1)
        assertEquals("welcome", older.findViewById<TextView>(R.id.title).text.toString())
        assertNull(older.findViewById<TextView>(R.id.title).compoundDrawables[0])
        assertEquals(View.GONE, older.findViewById<View>(R.id.image).visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.noData).visibility)

        val toolbar = fragment.requireView().findViewById<Toolbar>(R.id.fragmentToolbar)
        assertEquals(activity.getColor(R.color.colorPrimary), (toolbar.background as ColorDrawable).color)
        assertEquals(activity.getColor(R.color.colorAccent),
            (fragment.requireView().findViewById<View>(R.id.constraint).background as ColorDrawable).color)

        // A pull to refresh fetches again: nothing is newer, and the stored ones are now read.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(fragment.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The first row drops to alpha 0.65 once its notification counts as read.
        waitFor { fragment.row(0).findViewById<View>(R.id.constraint).alpha == 0.65f }
        assertEquals(2, list.adapter!!.itemCount)

        // A row's click is broadcast to the notifications receivers.
        val clicked = mutableListOf<String>()
        // The action records the id it sees and returns true; a click on the second row should
        // give one id.
        CustomNotificationsReceiver(activity).withCustomAction { clicked.add(id); true }
        fragment.row(1).performClick()
        // The broadcast reaches the receiver through the main looper, so it is idled first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("n1"), clicked)

        // A row's image opens the in-app web view on the image's address, under a toolbar showing it.
        fragment.row(0).findViewById<ImageView>(R.id.image).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SWebViewActivity::class.java.name, intent.component?.className)
        val image = "http://127.0.0.1:8085/site/meeting.png"
        val screen = Robolectric.buildActivity(SWebViewActivity::class.java, intent).setup().get()
        val webView = shadowOf(screen.findViewById<WebView>(R.id.swebview))
        assertEquals(image, webView.lastLoadedUrl)
        assertTrue(webView.lastAdditionalHttpHeaders["user-agent"]!!.startsWith("Mozilla/5.0"))
        val bar = screen.findViewById<Toolbar>(R.id.swebviewToolbar)
        assertEquals(image, bar.title)
        assertEquals(0, bar.menu.size())
        assertNotNull(bar.navigationIcon)

        // Its view made again, a pull to refresh shows on the new view and stops there.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val swipe = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(swipe.isRefreshing)
        waitFor { !swipe.isRefreshing }
    }

    @Test
    fun showsTheNoDataTextAndImageWhenEmpty() {
        // With this last-update value stored before the first fetch, the list is expected to stay
        // empty and the no-data text and image to show.
        AirlaunchPrefs.setLastUpdate("20991231000000")
        // The false second argument goes with the toolbar being hidden, as checked below.
        val fragment = NotificationsFragment().setup(-1, false, noDataImage = R.drawable.logo, noDataText = R.string.notifications)
        show(fragment)
        val noData = fragment.requireView().findViewById<TextView>(R.id.noData)
        waitFor { noData.visibility == View.VISIBLE && !fragment.swipeRefresh.isRefreshing }
        assertEquals("Notifications", noData.text.toString())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.noDataImage).visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.fragmentToolbar).visibility)
    }
}
