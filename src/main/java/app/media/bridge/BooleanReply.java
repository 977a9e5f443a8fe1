package app.media.bridge;

import channel.ResultCallback;

import core.UnitValue;
import functions.MainThreadAction;

/** Replies to a {@link ResultCallback} with a deferred boolean value. */
public final class BooleanReply implements MainThreadAction {
    public final ResultCallback reply;
    public final boolean flag;

    public BooleanReply(final ResultCallback reply, final boolean flag) {
        this.reply = reply;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        final UnitValue unit = UnitValue.INSTANCE;
        // flag is autoboxed to a Boolean for the callback.
        reply.success(flag);
        return unit;
    }
}
