/*
 * Apple-side purchase props with one optional sku, which PurchaseExecutor never reads.
 */
package app.billing2

class ApplePurchaseProps(val sku: String?)
