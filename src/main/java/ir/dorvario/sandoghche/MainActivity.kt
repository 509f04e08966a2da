/*
 * Hosts the lottery site in a WebView behind a one-time intro of four slides and a no-internet
 * screen, and lets page scripts start store purchases. onCreate picks the intro or the site from
 * the "introDone" preference. Each slide's done callback reaches onDoneClick, which sets that flag
 * on the last step. openSite checks connectivity first, and FragmentNoInternet's retry comes back
 * through onTry. A successful purchase hands the WebView, the Payment and the purchase token to
 * ValidatePurchaseDialog.
 */
package ir.dorvario.sandoghche

import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import im.delight.android.webview.AdvancedWebView
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.dorvario.sandoghche.intro.FragmentSlide1
import ir.dorvario.sandoghche.intro.FragmentSlide2
import ir.dorvario.sandoghche.intro.FragmentSlide3
import ir.dorvario.sandoghche.intro.FragmentSlide4

class MainActivity : AppCompatActivity(), FragmentSlide1.Interaction, FragmentSlide2.Interaction,
    FragmentSlide3.Interaction, FragmentSlide4.Interaction, FragmentNoInternet.Interaction {

    private lateinit var webView: AdvancedWebView
    private lateinit var payment: Payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        payment = Payment(this)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Page scripts reach this activity's @JavascriptInterface methods, here only purchase,
        // through the name "Android".
        webView.addJavascriptInterface(this, "Android")
        // getPreferences is this activity's own preferences file, and only the last branch of
        // onDoneClick writes the flag.
        if (getPreferences(MODE_PRIVATE).getBoolean("introDone", false)) openSite()
        else show(FragmentSlide1.newInstance(this))
    }

    /** Shows the slide after the one on show; the last one ends the intro for good. */
    override fun onDoneClick() {
        // The next step is chosen from the fragment now in the container, not from a counter, so
        // FragmentSlide4 falls into the else branch.
        when (supportFragmentManager.findFragmentById(R.id.container)) {
            is FragmentSlide1 -> show(FragmentSlide2.newInstance(this))
            is FragmentSlide2 -> show(FragmentSlide3.newInstance(this))
            is FragmentSlide3 -> show(FragmentSlide4.newInstance(this))
            else -> {
                // The flag is stored before openSite runs, so the next launch skips the intro even
                // if this one ends offline.
                getPreferences(MODE_PRIVATE).edit().putBoolean("introDone", true).apply()
                openSite()
            }
        }
    }

    /**
     * Retrying repeats the whole connectivity check; if still offline, show replaces the screen
     * with a fresh FragmentNoInternet.
     */
    override fun onTry() = openSite()

    @JavascriptInterface
    fun purchase(lotteryId: String, productId: String) = runOnUiThread {
        payment.purchaseProduct(productId) {
            purchaseSucceed { info ->
                Log.d("purchase", info.toStr())
                // The lotteryId comes from the page, but the product id and token come from the
                // billing result, not from the page's arguments.
                ValidatePurchaseDialog(webView, payment, lotteryId, info.productId, info.purchaseToken)
                    .show(supportFragmentManager, null)
            }
            purchaseFailed {
                Toast.makeText(this@MainActivity, R.string.purchase_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun openSite() {
        @Suppress("DEPRECATION")
        val online = getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
        // Returning early leaves the WebView unloaded; replace swaps out whatever slide or screen
        // is in the container.
        if (!online) return show(FragmentNoInternet.newInstance(this))
        // Clears any slide or no-internet screen from the container before the site loads.
        supportFragmentManager.findFragmentById(R.id.container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        webView.loadUrl(App.MAIN_ADDRESS)
    }

    private fun show(fragment: Fragment) {
        // No back-stack entry is added, so Back does not return to earlier slides; the commit
        // takes effect later on the main thread.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}

/** Helper extension function to print a [PurchaseInfo] object field by field */
fun PurchaseInfo.toStr() =
    "PurchaseInfo(orderId='$orderId', purchaseToken='$purchaseToken', payload='$payload', packageName='$packageName', purchaseState=$purchaseState, purchaseTime=$purchaseTime, productId='$productId', originalJson='$originalJson', dataSignature='$dataSignature')"
