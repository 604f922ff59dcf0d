/*
 * Shows a zoomable image, loaded by Glide from the URL passed in the intent extras under KEY_URL.
 * The activity finishes right away when no URL is given, and also when the back view is tapped.
 */
package com.alletia.community.activities

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.alletia.community.R
import com.alletia.community.objects.CommunityActivity

const val KEY_URL = "url"

class ImageViewActivity : CommunityActivity() {

    private val url by lazy { intent.extras?.getString(KEY_URL) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        url?.let {
            Glide.with(this).load(it).into(findViewById<PhotoView>(R.id.photo)) ?: run {
                finish()
            }
        } ?: run {
            finish()
        }
    }
}
