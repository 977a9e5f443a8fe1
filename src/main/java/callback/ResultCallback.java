/*
 * Empty interface letting result.MethodResult be used under the name callback.ResultCallback.
 */
package callback;

import result.MethodResult;

public interface ResultCallback extends MethodResult {
}
