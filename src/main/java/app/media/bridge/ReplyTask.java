package app.media.bridge;

import channel.ResultCallback;

import core.UnitValue;
import functions.MainThreadAction;

/** Replies to a {@link ResultCallback} with a deferred value. */
public final class ReplyTask implements MainThreadAction {
    public final int kind;
    public final ResultCallback reply;
    public final String value;

    public ReplyTask(final ResultCallback reply, final String value, int kind) {
        this.kind = kind;
        this.reply = reply;
        this.value = value;
    }

    /**
     * Returns the unit instance so the action has a value to return.
     */
    @Override
    public final Object invoke() {
        final UnitValue unit = UnitValue.INSTANCE;
        reply.success(value);
        return unit;
    }
}
