/*
 * Robolectric tests that drive MainActivity through the intro, the offline screen and the purchase
 * validation. They use a local SiteServer and the billing stub, and the stub's paid and held sets
 * are static state shared by all tests. Helpers idle the main looper after each tap, so fragment
 * commits and posted network answers land before the assertions.
 */
package ir.dorvario.sandoghche

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import ir.cafebazaar.poolakey.Payment
import ir.dorvario.sandoghche.intro.FragmentSlide1
import ir.dorvario.sandoghche.intro.FragmentSlide2
import ir.dorvario.sandoghche.intro.FragmentSlide3
import ir.dorvario.sandoghche.intro.FragmentSlide4
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import site.SiteServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server on a free local
     * port.
     */
    private val server = SiteServer()

    @After
    fun stop() {
        server.stop()
        // These companion sets outlive a test, so leftover paid products or tokens would leak into
        // the next one.
        Payment.paid.clear()
        Payment.held.clear()
    }

    /**
     * Runs queued main-thread work, such as fragment commits and the answers the networking stub
     * posts to the main handler.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)
    private fun MainActivity.loaded() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl
    private fun MainActivity.tap(id: Int) = shown()!!.view!!.findViewById<View>(id).performClick().also { idle() }
    /**
     * Three taps advance the slides; the fourth, on FragmentSlide4, ends the intro and opens the
     * site.
     */
    private fun site() = start().apply { repeat(4) { tap(R.id.btnNext) } }
    /**
     * Gets back the object registered as "Android", the activity itself, so tests call purchase as
     * the page would.
     */
    private fun MainActivity.page() = shadowOf(findViewById<WebView>(R.id.webView)).getJavascriptInterface("Android") as MainActivity
    private fun MainActivity.dialog() = supportFragmentManager.fragments.filterIsInstance<ValidatePurchaseDialog>().singleOrNull()

    private fun buy(): MainActivity {
        // MAIN_ADDRESS is static, so it must point at this test's server before site() loads it.
        App.MAIN_ADDRESS = server.address
        Payment.paid += "p1"
        // The dialog's show is a fragment commit, so callers idle before looking for it.
        return site().apply { page().purchase("7", "p1") }
    }

    private fun waitUntil(done: () -> Boolean) {
        // Polls for up to 200 rounds of 25 ms, about five seconds, because answers arrive from
        // OkHttp threads and are delivered only when idle runs them.
        repeat(200) { idle(); if (done()) return; Thread.sleep(25) }
        fail("timed out")
    }

    @Test
    fun introWalksItsSlidesOnceThenOpensTheSite() {
        val activity = start()
        assertTrue(activity.shown() is FragmentSlide1)
        for (slide in listOf(FragmentSlide2::class, FragmentSlide3::class, FragmentSlide4::class)) {
            activity.tap(R.id.btnNext)
            assertTrue(slide.isInstance(activity.shown()))
        }
        assertNull(activity.loaded())
        activity.tap(R.id.btnNext)
        assertNull(activity.shown())
        assertEquals(App.MAIN_ADDRESS, activity.loaded())
        // A second activity shares the preferences file, so introDone is already set and the site
        // loads at once.
        val again = start()
        assertNull(again.shown())
        assertEquals(App.MAIN_ADDRESS, again.loaded())
    }

    @Test
    fun noInternetScreenStaysUntilOnline() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val connected = manager.activeNetworkInfo
        val network = shadowOf(manager)
        // With no active network, the fourth tap in site() shows FragmentNoInternet instead of
        // loading.
        network.setActiveNetworkInfo(null)
        val activity = site()
        activity.tap(R.id.btnTry)
        assertTrue(activity.shown() is FragmentNoInternet)
        assertNull(activity.loaded())
        network.setActiveNetworkInfo(connected)
        activity.tap(R.id.btnTry)
        assertNull(activity.shown())
        assertEquals(App.MAIN_ADDRESS, activity.loaded())
    }

    @Test
    fun paidPurchaseIsValidatedConsumedAndOpensTheLottery() {
        val activity = buy()
        idle()
        val view = activity.dialog()!!.view!!
        waitUntil { view.findViewById<View>(R.id.success).visibility == View.VISIBLE }
        // An empty held map shows the token was validated and then consumed.
        assertTrue(Payment.held.isEmpty())
        assertTrue(ShadowLog.getLogsForTag("purchase").single().msg.contains("productId='p1'"))
        // Once validation has succeeded, the test expects this view to close the dialog and load
        // the page for lottery 7.
        view.findViewById<View>(R.id.retry).performClick()
        idle()
        assertNull(activity.dialog())
        assertEquals(server.address + "home/lotteries/7", activity.loaded())

        // p2 was never marked paid, so the stub fails the purchase and a toast appears instead of
        // a dialog.
        activity.page().purchase("7", "p2")
        idle()
        assertNull(activity.dialog())
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedValidationOffersExitAfterFourRetries() {
        val activity = buy()
        // Clearing held before idle(), which runs the dialog and its validation request, makes the
        // server answer false.
        Payment.held.clear()
        idle()
        val view = activity.dialog()!!.view!!
        val (error, retry, exit) = listOf(R.id.error, R.id.retry, R.id.exit).map { view.findViewById<View>(it) }
        waitUntil { error.visibility == View.VISIBLE }
        // With the server stopped, each retry fails with an I/O error instead of a false answer.
        server.stop()
        repeat(4) {
            assertEquals(View.GONE, exit.visibility)
            retry.performClick()
            waitUntil { error.visibility == View.VISIBLE }
        }
        exit.performClick()
        idle()
        assertNull(activity.dialog())
    }
}
