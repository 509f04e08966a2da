// Stand-in for the billing library's record of a purchase, with the fields that the app prints.
package ir.cafebazaar.poolakey.entity

class PurchaseInfo(
    val orderId: String,
    val purchaseToken: String,
    val payload: String,
    val packageName: String,
    val purchaseState: String,
    val purchaseTime: Long,
    val productId: String,
    val originalJson: String,
    val dataSignature: String
)
