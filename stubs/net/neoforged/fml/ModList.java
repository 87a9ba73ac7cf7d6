// Stand-in for NeoForge's ModList: the mod IDs the host loaded.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public record ModList(Set<String> ids) {
    private static final ModList LOADED = new ModList(new HashSet<>());

    public static ModList get() {
        return LOADED;
    }

    public boolean isLoaded(final String id) {
        return ids.contains(id);
    }
}
