/*
 * Asks the server whether a purchase token is valid for a lottery and product, then consumes that
 * product through the Poolakey Payment and shows the outcome. onViewCreated binds the views and
 * starts checkPurchaseState. That method switches to the checking state and posts the token. A
 * response containing "true" leads to consumeProduct, which ends in goToResultState(true) or
 * goToResultState(false). Any other response ends in goToResultState(false). The retry button
 * repeats the whole check, and numTries decides when the exit button appears.
 */
package ir.dorvario.sandoghche

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import im.delight.android.webview.AdvancedWebView
import ir.cafebazaar.poolakey.Payment

class ValidatePurchaseDialog(
    private val webView: AdvancedWebView,
    private val payment: Payment,
    private val lotteryId: String,
    private val productId: String,
    private val token: String
) : DialogFragment() {

    private lateinit var progress: View
    private lateinit var error: View
    private lateinit var success: View
    private lateinit var text: TextView
    private lateinit var retry: TextView
    private lateinit var exit: View

    /**
     * Starts at 0 and rises once per retry press. Values 1 to 3 change nothing, and the fourth
     * press (value 4) reveals exit, which stays visible afterwards.
     */
    private var numTries = 0
        set(value) {
            field = value
            if (value > 3) {
                exit.visibility = View.VISIBLE
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_validate_purchase, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progress = view.findViewById(R.id.progress)
        error = view.findViewById(R.id.error)
        success = view.findViewById(R.id.success)
        text = view.findViewById(R.id.text)

        retry = view.findViewById(R.id.retry)
        exit = view.findViewById(R.id.exit)
        // Exit starts hidden, so the dialog can only be left through success or repeated retries.
        exit.visibility = View.GONE
        exit.setOnClickListener {
            dismiss()
        }

        retry.setOnClickListener {
            numTries++
            checkPurchaseState()
        }

        checkPurchaseState()
    }

    private fun checkPurchaseState() {
        // Retry is hidden while the request is running, so the button cannot start an overlapping
        // second request.
        goToCheckingState()
        AndroidNetworking.post(App.MAIN_ADDRESS + "api/lottery/$lotteryId/validate-purchase/$productId")
            .addBodyParameter("token", token)
            .setPriority(Priority.HIGH)
            .build()
            .getAsString(object : StringRequestListener {
                override fun onResponse(response: String?) {
                    // Any response text that contains the substring "true" counts as valid. A null
                    // response counts as a failure.
                    if (response?.contains("true") == true) {
                        consumeProduct()
                    } else {
                        goToResultState(false)
                    }

                }

                // Network and HTTP errors also end in the failed state, which leaves retry
                // visible.
                override fun onError(anError: ANError?) {
                    anError?.printStackTrace()
                    goToResultState(false)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun goToCheckingState() {
        text.setText(R.string.checking_purchase_state)
        progress.visibility = View.VISIBLE
        error.visibility = View.GONE
        success.visibility = View.GONE
        retry.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun goToResultState(success: Boolean, msg: String? = null) {
        progress.visibility = View.GONE
        if (success) {
            text.text = msg ?: getString(R.string.purchase_confirmed)
            // The field is qualified because the success parameter shadows it.
            this@ValidatePurchaseDialog.success.visibility = View.VISIBLE
            error.visibility = View.GONE
            retry.visibility = View.VISIBLE
            retry.text = "تایید"
            // Replaces the retry listener, so the same button now closes the dialog and opens the
            // lottery page in the web view. It no longer counts tries.
            retry.setOnClickListener {
                dismiss()
                webView.loadUrl(App.MAIN_ADDRESS + "home/lotteries/$lotteryId")
            }
        } else {
            text.text = msg ?: getString(R.string.purchase_failed)
            error.visibility = View.VISIBLE
            this@ValidatePurchaseDialog.success.visibility = View.GONE
            retry.visibility = View.VISIBLE
        }
    }

    private fun consumeProduct() {
        // Runs only after the server has accepted the token. If consumption fails, the failed
        // state appears, and retry validates the token with the server again before it tries to
        // consume.
        payment.consumeProduct(token) {
            consumeSucceed {
                goToResultState(true)
            }
            consumeFailed {
                it.printStackTrace()
                Log.e("purchase", "consumeFailed: ${it.message}")
                goToResultState(false)
            }
        }
    }
}
