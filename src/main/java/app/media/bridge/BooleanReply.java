/*
 * Holds a result callback and a boolean fixed at construction; invoking it passes that boolean to
 * the callback's success method and returns Unit, so it can be handed around as a deferred reply.
 */
package app.media.bridge;

import channel.ResultCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Replies to a {@link ResultCallback} with a deferred boolean value. */
public final class BooleanReply implements Function0 {
    public final ResultCallback reply;
    public final boolean flag;

    public BooleanReply(final ResultCallback reply, final boolean flag) {
        this.reply = reply;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        reply.success(flag);
        return Unit.INSTANCE;
    }
}
