// Stand-in for NeoForge's event bus: keeps listeners and hands them the events the host posts.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class NeoForge {
    public static final Bus EVENT_BUS = new Bus();

    private NeoForge() {
    }

    public static final class Bus {
        private final List<Consumer<RegisterCommandsEvent>> listeners = new ArrayList<>();

        public void addListener(final Consumer<RegisterCommandsEvent> listener) {
            listeners.add(listener);
        }

        public void post(final RegisterCommandsEvent event) {
            listeners.forEach(listener -> listener.accept(event));
        }
    }
}
