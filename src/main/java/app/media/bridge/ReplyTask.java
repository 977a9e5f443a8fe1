/*
 * Holds a result callback, a String that may be null and an int kind; invoking it sends the String
 * to the callback's success method and returns Unit.
 */
package app.media.bridge;

import channel.ResultCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Replies to a {@link ResultCallback} with a deferred value. */
public final class ReplyTask implements Function0 {
    public final int kind;
    public final ResultCallback reply;
    public final String value;

    public ReplyTask(final ResultCallback reply, final String value, int kind) {
        this.kind = kind;
        this.reply = reply;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        reply.success(value);
        return Unit.INSTANCE;
    }
}
