// Stand-in for the Minecraft dedicated server with NeoForge: loads the mods on the classpath, runs console commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class Main {
    private static final String METADATA = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final Type LANGUAGE = new TypeToken<Map<String, String>>() { }.getType();

    private Main() {
    }

    public static void main(final String[] args) throws Exception {
        final int gameDir = Arrays.asList(args).indexOf("--gameDir");
        final Commands.Dispatcher dispatcher = loadMods(Path.of(gameDir >= 0 ? args[gameDir + 1] : ""));
        final CommandSourceStack console = new CommandSourceStack(4, message -> System.out.println(message.getString()));
        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                // The real server console does not print a "Result:" line with the command's
                // return value.
                System.out.println("Result: " + dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, console));
            } catch (final IllegalArgumentException exception) {
                System.out.println(exception.getMessage());
            }
        }
    }

    /** Loads each mod whose metadata is on the classpath, then posts RegisterCommandsEvent with a new dispatcher. */
    public static Commands.Dispatcher loadMods(final Path gameDir) throws Exception {
        FMLPaths.setGameDir(gameDir);
        final ClassLoader loader = Main.class.getClassLoader();
        for (final URL metadata : Collections.list(loader.getResources(METADATA))) {
            final Path toml = Path.of(metadata.toURI());
            final Path root = toml.getParent().getParent();
            final List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            final Matcher modId = MOD_ID.matcher(Files.readString(toml));
            while (modId.find()) {
                final String id = modId.group(1);
                ModList.get().ids().add(id);
                final Path lang = root.resolve("assets/" + id + "/lang/en_us.json");
                if (Files.isRegularFile(lang)) {
                    Component.LANGUAGE.putAll(new Gson().fromJson(Files.readString(lang), LANGUAGE));
                }
                for (final Path file : classes) {
                    final String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    final Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                    final Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(id)) {
                        // Only a no-argument constructor is called here, while NeoForge can also
                        // pass the mod's event bus and container to the mod constructor.
                        type.getDeclaredConstructor().newInstance();
                    }
                }
            }
        }
        final Commands.Dispatcher dispatcher = new Commands.Dispatcher();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        return dispatcher;
    }
}
