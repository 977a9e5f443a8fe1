/*
 * A purchase request: props, product type and an optional alternative-billing flag.
 */
package app.billing2

class PurchaseRequest(
    val props: RequestPurchaseProps,
    val type: ProductQueryType,
    val useAlternativeBilling: Boolean?,
)
