// Stand-in for NeoForge's FMLPaths: the game directory the host was started with.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("");

    public Path get() {
        return path;
    }

    public static void setGameDir(final Path gameDir) {
        GAMEDIR.path = gameDir;
    }
}
