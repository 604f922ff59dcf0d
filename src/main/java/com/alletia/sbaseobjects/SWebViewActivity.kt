/*
 * Hosts an SWebViewFragment whose arguments are this activity's whole extras bundle, so the
 * fragment reads the same keys.
 */
package com.alletia.sbaseobjects

import android.os.Bundle
import com.alletia.sbaseobjects.objects.SFragmentActivity

/**
 * Shows the "webview_url" extra in an [SWebViewFragment] set up by the "config" extra.
 */
class SWebViewActivity : SFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swebview)
        // After recreation the fragment manager restores the fragment itself; adding another here
        // would replace the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.swebviewContainer, SWebViewFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
