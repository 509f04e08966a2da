@file:JvmName("MainActivityKt")

package ir.dorvario.sandoghche

import ir.cafebazaar.poolakey.entity.PurchaseInfo

/** Helper extension function to print a [PurchaseInfo] object field by field */
fun PurchaseInfo.toStr() =
    "PurchaseInfo(orderId='$orderId', purchaseToken='$purchaseToken', payload='$payload', packageName='$packageName', purchaseState=$purchaseState, purchaseTime=$purchaseTime, productId='$productId', originalJson='$originalJson', dataSignature='$dataSignature')"
