// Stand-in for Forge's parallel lifecycle event: work queued with enqueueWork runs on the main thread once the event is done.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        // Already complete before the task runs; Forge completes it only after.
        return CompletableFuture.completedFuture(null);
    }

    public void runEnqueuedWork() {
        for (Runnable r : work) r.run();
        work.clear();
    }
}
