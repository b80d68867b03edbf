/*
 * Prints the launcher screen's button labels and the banner view's class, and defines launch and
 * views, which MainActivityTest also uses to open the app and walk its layout.
 */
package com.seldevik.kitaab.pakistansnc

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: Robolectric hosts the app as the Android launcher would and prints what the screen
 * shows. `mvn test -Dtest=Start` runs it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        for (view in views(launch().window.decorView)) {
            if (view is Button) println("Book: ${view.text}")
            if (view.id == R.id.adView) println("Banner: ${view.javaClass.name}")
        }
    }
}

/** Resolves the launcher intent from the manifest, then takes that activity through create, start and resume. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    // single() fails unless the manifest declares exactly one launcher activity for this package.
    val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
    intent.setClassName(info.packageName, info.name)
    // asSubclass throws if the manifest entry is not an Activity, so the build never holds a wrong
    // type.
    return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java), intent).create().start().resume().get()
}

/**
 * Depth-first, root first, then each child's subtree in child order. Views that are not groups
 * contribute only themselves.
 */
fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
