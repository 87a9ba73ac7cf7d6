/*
 * Runs the packsentry audit command from start to finish. Each test writes scripts into a
 * temporary kubejs folder, starts the stub server host on that game directory, and runs the
 * command at a chosen permission level. It then compares the captured chat lines and the returned
 * integer. JUnit creates a fresh instance for every test, so the messages list and the temporary
 * directory start empty each time.
 */
package com.minovia.packsentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;

class PackSentryCommandsTest {
    @TempDir
    Path gameDir;
    private final List<String> messages = new ArrayList<>();

    /**
     * Loads the mods again on every call, so the command sees the current test's game directory. A
     * level below the command's requirement makes the dispatcher fall back to its root and throw,
     * as the permission test expects.
     */
    private int audit(final int level) throws Exception {
        return Main.loadMods(gameDir).execute("packsentry audit",
            new CommandSourceStack(level, message -> messages.add(message.getString())));
    }

    /**
     * Returns the path it wrote so that tests can overwrite the file with raw bytes afterwards.
     */
    private Path script(final String name, final String text) throws Exception {
        final Path file = gameDir.resolve("kubejs").resolve(name);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    void auditReportsEachFinding() throws Exception {
        script("a.js", "event.shaped('minecraft:stone', ['A']).id('pack:stone')\n"
            + "event.remove({ output: 'Bad:Gear' })\nevent.shaped('packsentry:tool', ['B'])\n");
        script("b.js", "const File = Java.loadClass('java.io.File')\n"
            + "event.shaped('pack:dust', ['C']).id('pack:stone')\n");
        final String unknown = " — Namespace 'pack' has no loaded mod with the same ID; verify this data reference.";
        assertEquals(0, audit(2));
        // The expected order is by file, then by line. a.js:3 uses the mod's own loaded namespace
        // and raises nothing. b.js:2 lists its error ahead of its warning.
        assertEquals(List.of(
            "PackSentry scanned 2 files: 2 errors, 3 warnings.",
            "[WARNING] a.js:1" + unknown,
            "[ERROR] a.js:2 — Malformed resource ID 'Bad:Gear'.",
            "[WARNING] b.js:1 — Direct Java class access reduces portability and deserves manual review.",
            "[ERROR] b.js:2 — Duplicate explicit recipe ID 'pack:stone' (first at a.js:1).",
            "[WARNING] b.js:2" + unknown), messages);
    }

    @Test
    void permissionGateAndMissingFolder() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> audit(0));
        assertEquals(0, audit(2));
        assertEquals(List.of("No kubejs folder was found in the game directory."), messages);
    }

    @Test
    void warningsAloneSucceed() throws Exception {
        script("a.js", "Java.type('java.io.File')\n");
        assertEquals(1, audit(2));
    }

    @Test
    void unreadableAndOversizedFilesAreReportedPerFile() throws Exception {
        Files.write(script("bad.js", ""), new byte[] {(byte) 0xff});
        // The file is one byte over 2 MiB, so it is skipped with a warning instead of being read.
        Files.write(script("big.json", ""), new byte[2 * 1024 * 1024 + 1]);
        assertEquals(0, audit(2));
        assertEquals("PackSentry scanned 2 files: 1 errors, 1 warnings.", messages.get(0));
        assertTrue(messages.get(1).startsWith("[ERROR] bad.js:1 — Could not read file: "));
        assertEquals("[WARNING] big.json:1 — File exceeds 2 MiB and was skipped.", messages.get(2));
    }

    @Test
    void onlyScriptFilesWithinSixLevelsAreScanned() throws Exception {
        script("UPPER.JS", "");
        script("notes.md", "");
        script("1/2/3/4/5/six.txt", "");
        script("1/2/3/4/5/6/seven.js", "");
        // The two scanned files are UPPER.JS, whose extension match ignores case, and six.txt, six
        // levels down. notes.md and the seven-level seven.js are not scanned, and with no findings
        // the result is 1.
        assertEquals(1, audit(2));
        assertEquals(List.of("PackSentry scanned 2 files: 0 errors, 0 warnings."), messages);
    }

    @Test
    void findingsBeyondTwentyFourAreCounted() throws Exception {
        script("a.js", "Java.loadClass('x')\n".repeat(30));
        audit(2);
        // The count is one summary line, 24 findings and one tail line. The tail counts the
        // remaining 30 − 24 = 6 findings.
        assertEquals(26, messages.size());
        assertEquals("[WARNING] a.js:24 — Direct Java class access reduces portability and deserves manual review.",
            messages.get(24));
        assertEquals("... and 6 more findings not shown.", messages.get(25));
    }
}
