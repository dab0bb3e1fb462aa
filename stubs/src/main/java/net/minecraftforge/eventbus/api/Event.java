// Part of the stand-in host: a plain replacement for Forge's base Event, written from the mod's calls.
package net.minecraftforge.eventbus.api;

/** Base of every bus event: keeps the cancelled flag and the result. */
public class Event {
    private boolean canceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;

    public Event() {
    }

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        canceled = cancel;
    }

    public boolean hasResult() {
        return getClass().isAnnotationPresent(HasResult.class);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }

    /** The priority group currently being dispatched; null outside a post. */
    public EventPriority getPhase() {
        return phase;
    }

    public void setPhase(EventPriority value) {
        phase = value;
    }

    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
