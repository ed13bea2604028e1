// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A list of listeners; the owner of the event invokes them. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return Collections.unmodifiableList(listeners);
    }
}
