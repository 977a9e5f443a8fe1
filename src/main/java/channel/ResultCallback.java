/*
 * Reply callback: success is declared here and error reporting is inherited from ErrorSink.
 */
package channel;

import messaging.ErrorSink;

public interface ResultCallback extends ErrorSink {
    void success(Object result);
}
