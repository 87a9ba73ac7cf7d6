// Stand-in for NeoForge's RegisterCommandsEvent: hands mods the dispatcher the host is building.
package net.neoforged.neoforge.event;

import net.minecraft.commands.Commands;

public record RegisterCommandsEvent(Commands.Dispatcher dispatcher) {
    public Commands.Dispatcher getDispatcher() {
        return dispatcher;
    }
}
