/*
 * Billing code names channel.ResultCallback, the reply callback, MethodResult.
 */
package app.billing

typealias MethodResult = channel.ResultCallback
