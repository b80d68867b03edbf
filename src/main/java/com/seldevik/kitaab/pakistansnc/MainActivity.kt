/*
 * Shows a menu of curriculum buttons, each of which opens a remote PDF in a viewer activity, along
 * with a banner ad and an interstitial ad. onCreate starts an asynchronous interstitial load,
 * registers this activity as the click listener for every button, and then initializes the ads SDK
 * and loads the banner. A click stores the tapped view and checks the storage permissions. Only
 * when both are held does it map the view id to a title and address, call launchPdf, and show the
 * interstitial if one has loaded. When a permission is missing, the system request goes out and
 * onRequestPermissionsResult replays the stored click after a grant.
 */
package com.seldevik.kitaab.pakistansnc

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.rajat.pdfviewer.PdfViewerActivity
import com.rajat.pdfviewer.util.saveTo

class MainActivity : AppCompatActivity() ,View.OnClickListener {
    /**
     * Bound in onCreate after setContentView; being lateinit, reading it before then throws.
     */
    lateinit var mAdView : AdView
    /**
     * Null until the load callback delivers an ad, and set back to null when the load fails;
     * onClick shows an ad only while this is non-null.
     */
    private var mInterstitialAd: InterstitialAd? = null
    var per : Float = 0f
    private var TAG = "MainActivity"

    /**
     * Checked on every click. Only the entries not yet granted are requested, so the result array
     * follows that smaller list rather than this one.
     */
    private val requiredPermissionList : Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Compared in onRequestPermissionsResult so results from any other permission request are
     * ignored.
     */
    private val PERMISSION_CODE = 4040
    /**
     * Last view passed to onClick, possibly null; it is what onRequestPermissionsResult replays
     * once permission is granted.
     */
    private var tappedView: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        var adRequest = AdRequest.Builder().build()

        // The load finishes later on a callback, so a click that arrives before onAdLoaded finds
        // mInterstitialAd null and opens the PDF with no ad.
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.message)
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
            }
        })

        // Every button shares this activity as its listener; onClick tells them apart by view id,
        // and an id without a matching branch falls to the "Can't find url" toast.
        findViewById<Button>(R.id.ecc_pdf).setOnClickListener(this);
        findViewById<Button>(R.id.eng_1to5).setOnClickListener(this);
        findViewById<Button>(R.id.gen_sci_45).setOnClickListener(this);
        findViewById<Button>(R.id.maths_1to5).setOnClickListener(this);
        findViewById<Button>(R.id.ss_45).setOnClickListener(this);
        findViewById<Button>(R.id.gk_1to3).setOnClickListener(this);
        findViewById<Button>(R.id.urdu_1to5).setOnClickListener(this);
        findViewById<Button>(R.id.isl_1to5).setOnClickListener(this);
        findViewById<Button>(R.id.rel_1to5).setOnClickListener(this);
        findViewById<Button>(R.id.maths_6to8).setOnClickListener(this);
        findViewById<Button>(R.id.sci_6to8).setOnClickListener(this);
        findViewById<Button>(R.id.comp_6to8).setOnClickListener(this);
        findViewById<Button>(R.id.eng_6to8).setOnClickListener(this);
        findViewById<Button>(R.id.geo_6to8).setOnClickListener(this);
        findViewById<Button>(R.id.his_6to8).setOnClickListener(this);
        findViewById<Button>(R.id.isl_6to8).setOnClickListener(this);
        findViewById<Button>(R.id.urdu_6to8).setOnClickListener(this);

        // initialize mobile ad
        MobileAds.initialize(this
        ) { }
        // Find view by id of the adView Banner
        mAdView  = findViewById(R.id.adView)
        val ad = AdRequest.Builder() // build ad request
                .build()
        mAdView?.loadAd(ad)

    }
    /**
     * Builds the viewer library's intent to fetch the PDF at url with name as its title, offering
     * a download to the Downloads folder, and starts it at once.
     */
    private fun launchPdf( name : String, url  : String) {
        var intent = PdfViewerActivity.launchPdfFromUrl(
            this,
            url,
            name,
            saveTo.DOWNLOADS,
            enableDownload = true
        )
        startActivity(intent)

    }
    /**
     * Returns true only when every entry of requiredPermissionList is granted. Otherwise it
     * requests just the missing ones and returns false, leaving the caller to wait for
     * onRequestPermissionsResult. For example, with WRITE granted and READ denied, the request
     * holds READ alone and the callback gets one result.
     */
    private fun checkAndRequestPermission(): Boolean {
        val permissionList: MutableList<String> = ArrayList()
        for (permission in requiredPermissionList) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                permissionList.add(permission)
            }
        }
        // An empty list means nothing is missing, so no dialog is shown and the click proceeds in
        // the same call.
        if (permissionList.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), PERMISSION_CODE)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as when the dialog is interrupted, is ignored: neither the click
        // replay nor the denial toast happens.
        if (requestCode == PERMISSION_CODE && grantResults.isNotEmpty()) {
            // Whichever permission was requested first lands at index 0, whether that is WRITE or,
            // when WRITE was already held, READ alone.
            val perm1: Boolean = grantResults[0] == PackageManager.PERMISSION_GRANTED
            // Only the missing permissions are requested, so there may be a single result
            val perm2: Boolean = grantResults.size < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED
            // With results [GRANTED, DENIED], perm2 is false and the toast shows; with the single
            // result [GRANTED], perm2 is true through the size check and the click is replayed.
            if (perm1 && perm2) {
                // On the replay checkAndRequestPermission now returns true, so the stored view
                // opens. If tappedView is null, the replay passes the check and then does nothing.
                onClick(tappedView)
            } else {
                Toast.makeText(this, " Permission Denied",Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each branch assigns a display title and an address and hands both to launchPdf. The initial
     * empty values are never passed on, because only the branches that set both call launchPdf.
     */
    override fun onClick(view: View?) {
        var name: String = "";
        var url: String = "";
        // When any storage permission is missing, the request is sent and this click opens
        // nothing yet. The tapped view is kept, so a grant in onRequestPermissionsResult opens it.
        tappedView = view
        // The permission check runs before the null check, so a null view can still trigger the
        // permission dialog.
        if (checkAndRequestPermission() && view != null) {
            when (view.id) {
                R.id.ecc_pdf -> {
                    name = "Early Childhood Care and Education"
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/ECCE%20-%20Grade%20Pre%20I.pdf";
                    launchPdf(name,url)
                }
                R.id.eng_1to5 -> {
                    name = "English 1st to 5th"
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/SNC%20English%201-5.pdf"
                    launchPdf(name,url)
                }
                R.id.gen_sci_45 -> {
                    name = "General Science 4th, 5th"
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/SNC%20General%20Science%204-5.pdf"
                    launchPdf(name,url)
                }
                R.id.maths_1to5 -> {
                    name = "Mathematics 1st to 5th"
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/SNC%20Mathematics%201-5.pdf"
                    launchPdf(name,url)
                }
                R.id.ss_45 -> {
                    name = "Social Studies 4th, 5th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/SNC%20Social%20Studies%204-5.pdf";
                    launchPdf(name,url)
                }
                R.id.gk_1to3 -> {
                    name = "General Knowledge 1st to 3rd";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/SNC%20General%20Knowledge%201-3.pdf";
                    launchPdf(name,url)

                }
                R.id.urdu_1to5 -> {
                    name = "Urdu 1st to 5th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/SNC%20URDU%201-5%20Low.pdf"
                    launchPdf(name,url)
                }
                R.id.isl_1to5 -> {
                    name = "Islamiyat 1st to 5th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/SNC%20Islamyat%201-5%20Low.pdf"
                    launchPdf(name,url)
                }
                R.id.rel_1to5 -> {
                    name = "Religious Education 1st to 5th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Religious%20Education%20I-V.pdf"
                    launchPdf(name,url)
                }
                R.id.maths_6to8 -> {
                    name = "Draft Maths 6th to 8th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Draft%20Maths%20SNC%20(6-8).pdf";
                    launchPdf(name,url)
                }
                R.id.sci_6to8 -> {
                    name = "Draft Science 6th to 8th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Draft%20Science%20SNC%20(6-8).pdf";
                    launchPdf(name,url)
                }
                R.id.comp_6to8 -> {
                    name = "Draft Computer Studies 6th to 8th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Draft%20SNC%20Computer%20Studies%20(6-8).pdf";
                    launchPdf(name,url)
                }
                R.id.eng_6to8 -> {
                    name = "Draft English 6th to 8th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Draft%20SNC%20English%20(6-8).pdf";
                    launchPdf(name,url)
                }
                R.id.geo_6to8 -> {
                    name = "Draft Geography 6th to 8th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Draft%20SNC%20Geography%20(6-8).pdf";
                    launchPdf(name,url)
                }
                R.id.his_6to8 -> {
                    name = "Draft History 6th to 8th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Draft%20SNC%20History%20(6-8).pdf";
                    launchPdf(name,url)
                }
                R.id.isl_6to8 -> {
                    name = "Draft Islamiyat 6th to 8th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Draft%20SNC%20Islamiyat%20(6-8).pdf"
                    launchPdf(name,url)
                }
                R.id.urdu_6to8 -> {
                    name = "Draft Urdu 6th to 8th";
                    url = "http://www.mofept.gov.pk/SiteImage/Misc/files/Draft%20SNC%20Urdu%20(6-8).pdf";
                    launchPdf(name,url)
                }
                else -> {
                    Toast.makeText(
                        getApplicationContext(),
                        "Can't find url",
                        Toast.LENGTH_SHORT
                    ).show();
                }
            }
            // Runs after launchPdf or the toast, for any click that passed the permission check,
            // so the interstitial is shown over the newly started PDF viewer.
            if (mInterstitialAd != null) {
                mInterstitialAd?.let { it.show(this@MainActivity) }
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }

        }

    }
}
