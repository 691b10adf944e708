/*
 * Previews one presentation: onCreate reads a required positive id from the intent, hands it to
 * the shared PresentationManager, and then hosts two fragments that both get that id. The slides
 * fragment is flagged as a preview, and the deck fragment is told its orientation. Each fragment
 * is looked up by tag first, so recreating the activity reuses restored fragments instead of
 * adding copies. onDestroy turns off the manager's permanent listening.
 */
package com.melvofen.android.slides

import android.os.Bundle
import android.view.View
import app.module.common.presentation.PresentationManager
import app.capture.slides.SlidesDeckFragment as SlideDeckFragment
import app.module.common.slides.SlidesFragment
import app.activity.BaseActivity
import com.melvofen.android.R

class SlidesPreviewActivity : BaseActivity() {

    companion object {
        @JvmField
        val TAG: String = SlidesPreviewActivity::class.java.simpleName
        /**
         * Callers must put a positive long under this key, or onCreate throws.
         */
        @JvmField
        val EXTRA_PRESENTATION_ID: String = TAG + "EXTRA_PRESENTATION_ID"
    }


    /**
     * Takes a View so it can serve as a click handler, and leaves the screen as the back action
     * does.
     */
    fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slides_preview)


        // A missing extra reads as 0, so an absent id and a non-positive id both fail here.
        val presentationId = intent.getLongExtra(EXTRA_PRESENTATION_ID, 0)
        if (presentationId <= 0) {
            throw AssertionError("SlidesPreviewActivity expects presentationId passed, but not found.")
        }
        PresentationManager.getInstance().setPresentationIdAndStartSaving(presentationId)

        // The layout variant's container tag sets the orientation, compared ignoring case, so a
        // tag of "Vertical" gives true and orientation 1.
        val isVertical = getString(R.string.tag_deck_orientation_vertical)
            .equals(findViewById<View>(R.id.container_slide_deck).tag as String, ignoreCase = true)

        var slidesFragment: SlidesFragment? = supportFragmentManager.findFragmentByTag(SlidesFragment.TAG) as SlidesFragment?
        var slideDeckFragment: SlideDeckFragment? = supportFragmentManager.findFragmentByTag(SlideDeckFragment.TAG) as SlideDeckFragment?

        if (slidesFragment == null) {
            slidesFragment = SlidesFragment()
            val args = Bundle()
            args.putLong(SlidesFragment.EXTRA_PRESENTATION_ID, presentationId)
            args.putBoolean(SlidesFragment.EXTRA_IS_PREVIEW, true)
            slidesFragment.arguments = args
            supportFragmentManager.beginTransaction().add(R.id.container_slides, slidesFragment, SlidesFragment.TAG).commit()
        }

        if (slideDeckFragment == null) {
            slideDeckFragment = SlideDeckFragment()
            val args = Bundle()
            args.putLong(SlideDeckFragment.EXTRA_PRESENTATION_ID, presentationId)
            args.putInt(SlideDeckFragment.EXTRA_ORIENTATION, if (isVertical) 1 else 0)
            slideDeckFragment.arguments = args
            supportFragmentManager.beginTransaction().add(R.id.container_slide_deck, slideDeckFragment, SlideDeckFragment.TAG).commit()
        } else {
            // The restored deck fragment keeps its old arguments, so the orientation is rewritten
            // in case the new layout differs.
            slideDeckFragment.arguments?.putInt(SlideDeckFragment.EXTRA_ORIENTATION, if (isVertical) 1 else 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PresentationManager.getInstance().disablePermanentListening()
    }
}
