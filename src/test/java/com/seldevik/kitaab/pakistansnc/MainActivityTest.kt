/*
 * Robolectric tests that launch the app's launcher activity and check its book buttons, banner,
 * permission flow and interstitial through shadows, toasts and the stub ads SDK's logs. The
 * helpers grant permissions on the application shadow, click views by id, and drain the activity's
 * started-intent queue to pick out PdfViewerActivity launches. startedViewers empties that queue,
 * so each call sees only the intents started since the previous call, and the tests therefore
 * click once and then read. The interstitial test depends on the stub posting its load callback to
 * the main looper.
 */
package com.seldevik.kitaab.pakistansnc

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.widget.Button
import com.google.android.gms.ads.AdView
import com.rajat.pdfviewer.PdfViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    private fun tap(activity: MainActivity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * nextStartedActivity removes each intent it returns, and the sequence ends at the first null,
     * so the queue is emptied and any non-viewer intents are discarded.
     */
    private fun startedViewers(activity: MainActivity) = generateSequence { shadowOf(activity).nextStartedActivity }
        .filter { it.component?.className == PdfViewerActivity::class.java.name }.toList()

    private fun viewerExtras(activity: MainActivity): Pair<String?, String?> {
        // single() fails when zero or several viewers were started since the last drain, so one
        // click must open exactly one viewer.
        val intent = startedViewers(activity).single()
        assertTrue(intent.getBooleanExtra("enable_download", false))
        return intent.getStringExtra("pdf_file_title") to intent.getStringExtra("pdf_file_url")
    }

    @Test
    fun launcherShowsTheBookButtonsAndTheBanner() {
        val activity = launch()
        assertTrue(activity is MainActivity)
        val views = views(activity.window.decorView)
        val labels = views.filterIsInstance<Button>().map { it.text.toString() }
        // Collecting the labels into a set means that two buttons with the same label count once
        // and make the count fall short of 17.
        assertEquals(17, labels.toSet().size)
        assertTrue(labels.none { it.isBlank() })
        assertTrue(views.single { it.id == R.id.adView } is AdView)
        // Exactly one message means the banner's loadAd was called once during launch.
        assertEquals(listOf("Banner ad requested."), ShadowLog.getLogsForTag("AdView").map { it.msg })
    }

    @Test
    fun eachBookButtonOpensItsOwnPdf() {
        // Both permissions are granted first so that each click opens the viewer directly instead
        // of raising a permission request.
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val activity = launch() as MainActivity
        // Each click is drained right away by viewerExtras, so each title/url pair belongs to the
        // button just clicked. The pairs are keyed by that button's id.
        val opened = views(activity.window.decorView).filterIsInstance<Button>().associate { button ->
            button.performClick()
            val extras = viewerExtras(activity)
            assertEquals(button.text.toString(), extras.first)
            button.id to extras
        }
        // Seventeen distinct URLs means that no two buttons share a PDF.
        assertEquals(17, opened.values.map { it.second }.toSet().size)
        assertEquals("English 1st to 5th" to "http://www.mofept.gov.pk/SiteImage/Misc/files/SNC%20English%201-5.pdf", opened[R.id.eng_1to5])
    }

    @Test
    fun missingPermissionsAreAskedForAndTheAnswerDecides() {
        val activity = launch() as MainActivity
        tap(activity, R.id.ecc_pdf)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(4040, request.requestCode)
        // With no permissions granted, both are asked for under request code 4040, and no viewer
        // is started.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertTrue(startedViewers(activity).isEmpty())

        grant(WRITE_EXTERNAL_STORAGE)
        tap(activity, R.id.ecc_pdf)
        // Once write access is held, only the still-missing read permission is requested.
        assertEquals(listOf(READ_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // Empty results under 4040 and any result under a different code are both expected to be
        // ignored: no viewer opens and no toast appears.
        activity.onRequestPermissionsResult(4040, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf())
        activity.onRequestPermissionsResult(1, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PERMISSION_DENIED))
        assertTrue(startedViewers(activity).isEmpty())
        assertNull(ShadowToast.getTextOfLatestToast())

        // A single denied entry among the results is enough to show the toast, including its
        // leading space, and to open no viewer.
        activity.onRequestPermissionsResult(4040, arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(" Permission Denied", ShadowToast.getTextOfLatestToast())
        assertTrue(startedViewers(activity).isEmpty())

        grant(READ_EXTERNAL_STORAGE)
        // A granted result is expected to open the viewer for the book whose tap raised the
        // request, here ecc_pdf.
        activity.onRequestPermissionsResult(4040, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        assertEquals("Early Childhood Care and Education", viewerExtras(activity).first)
    }

    @Test
    fun theInterstitialShowsOnceLoaded() {
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val activity = launch() as MainActivity
        tap(activity, R.id.ecc_pdf)
        // On the first tap, the stub's posted onAdLoaded has not run yet, so the ad is not ready
        // and is not shown.
        assertEquals(listOf("The interstitial ad wasn't ready yet."), ShadowLog.getLogsForTag("TAG").map { it.msg })
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty())
        // Running the posted load callback makes the ad ready before the second tap.
        ShadowLooper.idleMainLooper()
        tap(activity, R.id.ecc_pdf)
        assertEquals(listOf("Interstitial ad shown."), ShadowLog.getLogsForTag("InterstitialAd").map { it.msg })
    }

    @Test
    fun anUnknownViewShowsCantFindUrl() {
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val activity = launch() as MainActivity
        // A fresh View with no id matches no book button, so the click falls through to the
        // missing-url toast.
        activity.onClick(View(activity))
        assertEquals("Can't find url", ShadowToast.getTextOfLatestToast())
    }
}
