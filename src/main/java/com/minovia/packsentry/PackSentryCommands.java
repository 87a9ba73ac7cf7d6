/*
 * Provides an operator-only chat command that scans the game directory's kubejs folder for likely
 * script mistakes. audit walks the folder, takes up to 512 script-like files in sorted order and
 * passes each to inspectFile. inspectFile reads the file and sends every line to inspectLine.
 * Every check adds a Finding to one shared list. A map of recipe IDs and a set of warned
 * file/namespace keys last for the whole run, so duplicates are also caught between files. audit
 * then counts errors and warnings, sends a summary and at most 24 findings to the caller, and
 * returns success only when there are no errors.
 */
package com.minovia.packsentry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

final class PackSentryCommands {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; larger files are reported, not read.
     */
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024;
    private static final int MAX_FILES = 512;
    private static final int MAX_DISPLAYED_FINDINGS = 24;

    /**
     * Matches a single- or double-quoted run with no quotes or whitespace that contains a colon,
     * so "minecraft:stone" yields minecraft:stone but "a b:c" does not match; the run may still
     * carry trailing ')', '}', ']' or ',', which trimSyntax removes.
     */
    private static final Pattern QUOTED_ID = Pattern.compile(
        "['\\\"]([^'\\\"\\s]+:[^'\\\"\\s]+)['\\\"]");
    /**
     * Matches .id('ns:path') with optional spaces and lowercase characters only, so .id(
     * "pack:iron_gear" ) captures pack:iron_gear.
     */
    private static final Pattern RECIPE_ID = Pattern.compile(
        "\\.id\\s*\\(\\s*['\\\"]([a-z0-9_.-]+:[a-z0-9_./-]+)['\\\"]\\s*\\)");
    /**
     * Namespaces that never trigger the missing-mod warning; http and https keep quoted URLs from
     * being flagged.
     */
    private static final Set<String> BUILTIN_NAMESPACES = Set.of(
        "minecraft", "kubejs", "c", "forge", "neoforge", "java", "http", "https");
    /**
     * Extension test is case-insensitive, so Main.JS is included.
     */
    private static final Predicate<Path> SCRIPT_FILE = path -> {
        final String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        return name.endsWith(".js") || name.endsWith(".json") || name.endsWith(".txt");
    };

    private PackSentryCommands() {
    }

    /**
     * Registers /packsentry audit, available only to sources with gamemaster permission level.
     */
    static void register(final RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("packsentry")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("audit")
                    .executes(context -> audit(context.getSource())))
        );
    }

    private static int audit(final CommandSourceStack source) {
        final Path root = FMLPaths.GAMEDIR.get()
            .resolve("kubejs")
            .toAbsolutePath()
            .normalize();
        if (!Files.isDirectory(root)) {
            source.sendFailure(Component.translatable("command.packsentry.missing"));
            return 0;
        }

        final List<Finding> findings = new ArrayList<>();
        final Map<String, Location> recipeIds = new HashMap<>();
        final Set<String> warnedNamespaces = new HashSet<>();
        int scanned = 0;

        // Depth 6 is counted from the kubejs root. Sorting before the limit makes the chosen files
        // and their order repeatable, and that order decides which occurrence counts as "first" in
        // duplicate-ID messages.
        try (Stream<Path> stream = Files.walk(root, 6)) {
            final List<Path> files = stream
                .filter(Files::isRegularFile)
                .filter(SCRIPT_FILE)
                .sorted()
                .limit(MAX_FILES)
                .toList();
            scanned = files.size();
            for (final Path file : files) {
                inspectFile(root, file, recipeIds, warnedNamespaces, findings);
            }
        } catch (final IOException exception) {
            source.sendFailure(Component.translatable(
                "command.packsentry.failed",
                exception.getMessage()
            ));
            return 0;
        }

        final int errors = (int) findings.stream()
            .filter(finding -> finding.severity == Severity.ERROR)
            .count();
        final int warnings = findings.size() - errors;
        // The lambda below needs an effectively final copy, because scanned is reassigned inside
        // the try block.
        final int scannedFiles = scanned;
        source.sendSuccess(() -> Component.translatable(
            "command.packsentry.summary",
            scannedFiles,
            errors,
            warnings
        ), false);
        findings.stream()
            .limit(MAX_DISPLAYED_FINDINGS)
            .forEach(finding -> source.sendSystemMessage(Component.literal(
                "[" + finding.severity + "] " + finding.file + ":" + finding.line
                    + " — " + finding.message
            ).withStyle(finding.severity == Severity.ERROR
                ? ChatFormatting.RED
                : ChatFormatting.GOLD)));
        // Tells how many findings were not shown; for example, 30 findings gives 30 - 24 = 6.
        if (findings.size() > MAX_DISPLAYED_FINDINGS) {
            source.sendSystemMessage(Component.translatable(
                "command.packsentry.truncated",
                findings.size() - MAX_DISPLAYED_FINDINGS
            ).withStyle(ChatFormatting.GRAY));
        }
        // Warnings alone still count as success; any error makes the command result 0.
        return errors == 0 ? 1 : 0;
    }

    private static void inspectFile(
        final Path root,
        final Path file,
        final Map<String, Location> recipeIds,
        final Set<String> warnedNamespaces,
        final List<Finding> findings
    ) {
        // Backslashes become slashes, so server_scripts\a.js on Windows is shown as
        // server_scripts/a.js.
        final String relative = root.relativize(file).toString().replace('\\', '/');
        try {
            // A skipped file adds nothing to recipeIds, so duplicates involving its IDs go
            // unreported.
            if (Files.size(file) > MAX_FILE_SIZE) {
                findings.add(new Finding(
                    Severity.WARNING,
                    relative,
                    1,
                    "File exceeds 2 MiB and was skipped."
                ));
                return;
            }
            final List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            for (int index = 0; index < lines.size(); index++) {
                inspectLine(
                    relative,
                    index + 1,
                    lines.get(index),
                    recipeIds,
                    warnedNamespaces,
                    findings
                );
            }
        } catch (final IOException exception) {
            findings.add(new Finding(
                Severity.ERROR,
                relative,
                1,
                "Could not read file: " + exception.getMessage()
            ));
        }
    }

    private static void inspectLine(
        final String file,
        final int lineNumber,
        final String line,
        final Map<String, Location> recipeIds,
        final Set<String> warnedNamespaces,
        final List<Finding> findings
    ) {
        final Matcher recipeMatcher = RECIPE_ID.matcher(line);
        while (recipeMatcher.find()) {
            final String id = recipeMatcher.group(1);
            // putIfAbsent keeps the first location, so every later repeat, in the same file or
            // another one, reports an error pointing back to the first.
            final Location previous = recipeIds.putIfAbsent(
                id,
                new Location(file, lineNumber)
            );
            if (previous != null) {
                findings.add(new Finding(
                    Severity.ERROR,
                    file,
                    lineNumber,
                    "Duplicate explicit recipe ID '" + id
                        + "' (first at " + previous.file + ":" + previous.line + ")."
                ));
            }
        }

        final Matcher idMatcher = QUOTED_ID.matcher(line);
        while (idMatcher.find()) {
            final String candidate = trimSyntax(idMatcher.group(1));
            final ResourceLocation resource = ResourceLocation.tryParse(candidate);
            if (resource == null) {
                findings.add(new Finding(
                    Severity.ERROR,
                    file,
                    lineNumber,
                    "Malformed resource ID '" + candidate + "'."
                ));
                continue;
            }
            final String namespace = resource.getNamespace();
            // Each unknown namespace is reported at most once per file
            final String warningKey = file + "\0" + namespace;
            // The key is recorded before the mod lookup, even for loaded mods, so ModList is
            // queried at most once per file and namespace.
            if (!BUILTIN_NAMESPACES.contains(namespace)
                && warnedNamespaces.add(warningKey)
                && !ModList.get().isLoaded(namespace)
            ) {
                findings.add(new Finding(
                    Severity.WARNING,
                    file,
                    lineNumber,
                    "Namespace '" + namespace + "' has no loaded mod with the same ID; "
                        + "verify this data reference."
                ));
            }
        }

        // A plain substring test, so it also fires on mentions inside comments or strings.
        if (line.contains("Java.loadClass") || line.contains("Java.type(")) {
            findings.add(new Finding(
                Severity.WARNING,
                file,
                lineNumber,
                "Direct Java class access reduces portability and deserves manual review."
            ));
        }
    }

    /**
     * Cuts at the earliest of ')', '}', ']' or ','; for "a:b),c" the ')' at index 3 gives "a:b".
     * With no marker present, the whole string is returned.
     */
    private static String trimSyntax(final String candidate) {
        int cut = candidate.length();
        for (final char marker : new char[] {')', '}', ']', ','}) {
            final int index = candidate.indexOf(marker);
            if (index >= 0) {
                cut = Math.min(cut, index);
            }
        }
        return candidate.substring(0, cut);
    }

    private enum Severity {
        ERROR,
        WARNING
    }

    private record Location(String file, int line) {
    }

    private record Finding(Severity severity, String file, int line, String message) {
    }
}
