// Part of the stand-in host: a plain replacement for Forge's ParallelDispatchEvent, written from the mod's calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.fml.ModContainer;

/**
 * A setup event whose enqueued work runs on the main thread after every listener has seen the
 * event; the loader calls {@link #runEnqueuedWork()} right after posting.
 */
public class ParallelDispatchEvent extends ModLifecycleEvent {
    private final List<Runnable> work = new ArrayList<>();

    public ParallelDispatchEvent(ModContainer container) {
        super(container);
    }

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (RuntimeException | Error e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    /** Runs the enqueued work in order and forgets it. */
    public void runEnqueuedWork() {
        List<Runnable> copy = new ArrayList<>(work);
        work.clear();
        for (Runnable r : copy) {
            r.run();
        }
    }
}
