// Stand-in for FML (net.neoforged.fml), not its code: written from bakeries_sim's calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

import java.util.concurrent.CompletableFuture;

/** Lifecycle event; enqueueWork runs the work right away (this host loads on one thread). */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final ModContainer container;

    protected ParallelDispatchEvent(ModContainer container) {
        this.container = container;
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // If the work throws, the exception escapes here rather than failing the returned future.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
