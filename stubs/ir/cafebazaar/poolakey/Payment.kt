// Billing stand-in for the app store's in-app payment library. It answers unpaid: a purchase fails unless
// a test's own call put the product in [paid]. A paid purchase is held unconsumed under a fresh random token
// until consumeProduct takes it once.
package ir.cafebazaar.poolakey

import android.content.Context
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Payment(private val context: Context) {
    companion object {
        /** Products marked paid; only tests fill it. */
        val paid: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val held = ConcurrentHashMap<String, String>()
    }

    class PurchaseCallback {
        internal var succeed: (PurchaseInfo) -> Unit = {}
        internal var failed: (Throwable) -> Unit = {}
        fun purchaseSucceed(block: (PurchaseInfo) -> Unit) { succeed = block }
        fun purchaseFailed(block: (Throwable) -> Unit) { failed = block }
    }

    class ConsumeCallback {
        internal var succeed: () -> Unit = {}
        internal var failed: (Throwable) -> Unit = {}
        fun consumeSucceed(block: () -> Unit) { succeed = block }
        fun consumeFailed(block: (Throwable) -> Unit) { failed = block }
    }

    /**
     * Answers at once with no connect step or store screen, unlike Poolakey, which launches the
     * store's payment flow.
     */
    fun purchaseProduct(productId: String, callback: PurchaseCallback.() -> Unit) {
        val result = PurchaseCallback().apply(callback)
        if (productId !in paid) return result.failed(IllegalStateException("$productId is not paid"))
        val token = UUID.randomUUID().toString()
        val time = System.currentTimeMillis()
        held[token] = productId
        val json = """{"productId":"$productId","purchaseToken":"$token","purchaseTime":$time}"""
        result.succeed(
            PurchaseInfo(UUID.randomUUID().toString(), token, "", context.packageName, "PURCHASED", time,
                productId, json, "")
        )
    }

    fun consumeProduct(purchaseToken: String, callback: ConsumeCallback.() -> Unit) {
        val result = ConsumeCallback().apply(callback)
        if (held.remove(purchaseToken) != null) result.succeed()
        else result.failed(IllegalStateException("no unconsumed purchase for this token"))
    }
}
