/*
 * Product kind of a query; BillingSession.productType maps unknown strings to InApp.
 */
package app.billing2

enum class ProductQueryType {
    InApp,
    Subs,
    All
}
