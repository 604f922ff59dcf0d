/*
 * Decides what a download started in the community WebView turns into, by MIME type. Images open
 * in ImageViewActivity. An exact text/calendar file is downloaded and offered to the calendar app
 * as a new event. Anything else goes to whichever app views that type. The last two are started
 * inside tc.
 */
package com.alletia.community.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.DownloadListener
import com.alletia.community.datamanager.downloadCalendar
import com.alletia.skotlinextensions.tc
import com.alletia.sutils.classes.ICALParser
import java.io.FileInputStream

class WebviewDownloadListener(private val activity: WebviewActivity) : DownloadListener {

    override fun onDownloadStart(url: String?, userAgent: String?,
                                 contentDisposition: String?, mimetype: String?,
                                 contentLength: Long) {

        // The branches are tried in order, so an image type never reaches the calendar check.
        when {
            // A null mimetype throws here. Any type containing "image/" anywhere goes to the
            // viewer.
            mimetype!!.contains("image/") -> {
                // Images are shown in the in-app viewer
                val intent = Intent(activity, ImageViewActivity::class.java)
                intent.putExtra(KEY_URL, url)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // A negative request code means no result comes back; the Bundle overload
                    // exists only from API 16.
                    activity.startActivityForResult(intent, -1, null)
                } else {
                    activity.startActivityForResult(intent, -1)
                }
            }
            // Only the exact "text/calendar" matches; types with parameters fall through to
            // ACTION_VIEW.
            mimetype == "text/calendar" -> activity.tc { downloadCalendar(url!!) {
                // Runs on the main thread once the file is written; ICALParser reads the file's
                // first event, and its intent opens the calendar's new-event screen.
                val parser = ICALParser(FileInputStream(it))
                activity.startActivity(parser.buildIntent())
            } }
            else -> activity.tc {
                // When no app handles the type, startActivity throws ActivityNotFoundException,
                // and tc only logs it.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(url), mimetype)
                activity.startActivity(intent)
            }
        }
    }

}
