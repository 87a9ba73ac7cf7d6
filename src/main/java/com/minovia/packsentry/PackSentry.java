/*
 * Mod entry point whose constructor subscribes a listener on the NeoForge event bus, so that
 * PackSentryCommands adds its command tree whenever commands are registered.
 */
package com.minovia.packsentry;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(PackSentry.MOD_ID)
public final class PackSentry {
    public static final String MOD_ID = "packsentry";

    public PackSentry() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(final RegisterCommandsEvent event) {
        PackSentryCommands.register(event);
    }
}
