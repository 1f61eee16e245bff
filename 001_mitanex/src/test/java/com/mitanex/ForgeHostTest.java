/*
 * Plays scripted sessions through host.ForgeHost and compares the lines it prints with each test's
 * expectation. play loads the host and mod afresh for each session, so no static state passes
 * between tests. The game folder is JUnit's temporary directory, so a config written before play
 * is the one the host reads.
 */
package com.mitanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sessions played through the Forge host, each in its own class loader as Forge gives a mod. */
class ForgeHostTest {
    /**
     * Alice joins first at x 0, then Bob at 3 and Carol at 5, all in one level.
     */
    private static final String THREE = "join Alice 0 64 0\njoin Bob 3 64 0\njoin Carol 5 64 0\n";

    @TempDir
    Path gameDir;

    private List<String> play(String session) throws Exception {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = Path.of(entries[i]).toUri().toURL();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // With the platform loader as parent, the application class path is not consulted, so this
        // loader reads the host and mod classes again with fresh static fields; closing it
        // releases its files.
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            // Code that finds classes through the context loader must reach this session's copies;
            // the finally restores the earlier loader even when run throws.
            Thread.currentThread().setContextClassLoader(loader);
            // run is called by reflection because ForgeHost must come from the new loader, not the
            // one that loaded this test.
            loader.loadClass("host.ForgeHost")
                    .getMethod("run", String[].class, InputStream.class, PrintStream.class)
                    .invoke(null, new String[] {gameDir.toString()},
                            new ByteArrayInputStream(session.getBytes(StandardCharsets.UTF_8)),
                            new PrintStream(output, true, StandardCharsets.UTF_8));
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void loadRegistersConfigChannelKeysAndCommand() throws Exception {
        assertEquals(List.of("[Alice action bar] No players available to spectate",
                "packet mitanex:main/0 -> Alice (17 bytes)",
                "[Alice action bar] Privacy enabled"),
                play("join Alice 0 64 0\npress toggle\ncmd Alice privacy on"));
        // Loading with no config present writes one whose distance is 0.0.
        assertTrue(Files.readString(gameDir.resolve("config/mitanex-common.toml")).contains("maxSpectateDistance = 0.0"));
    }

    @Test
    void maxSpectateDistanceKeepsFarPlayersOut() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/mitanex-common.toml"), "maxSpectateDistance = 10.0\n");
        // Carol at x 50 is beyond the 10 block limit, so next stays on Bob and prints only a
        // second action bar line.
        List<String> lines = play("join Alice 0 64 0\njoin Carol 50 64 0\njoin Bob 3 64 0\npress toggle\npress next");
        assertEquals(List.of("camera: Bob", "[Alice action bar] Spectating: Bob", "[Alice action bar] Spectating: Bob"), lines);
    }

    @Test
    void privacyCommandAnswersOnTheActionBarAndBroadcastsOnlyChanges() throws Exception {
        // A second on answers again but sends nothing; the console and a bare privacy fail with
        // the dispatcher's messages.
        assertEquals(List.of(
                "packet mitanex:main/0 -> Alice (17 bytes)", "packet mitanex:main/0 -> Bob (17 bytes)",
                "[Bob action bar] Privacy enabled",
                "[Bob action bar] Privacy enabled",
                "packet mitanex:main/0 -> Alice (17 bytes)", "packet mitanex:main/0 -> Bob (17 bytes)",
                "[Bob action bar] Privacy disabled",
                "command failed: A player is required to run this command here",
                "command failed: Unknown or incomplete command: privacy"),
                play("join Alice 0 64 0\njoin Bob 3 64 0\ncmd Bob privacy on\ncmd Bob privacy on\n"
                        + "cmd Bob privacy off\nconsole privacy on\ncmd Bob privacy"));
    }

    @Test
    void joiningPlayerGetsThePrivateSetOnlyWhenItIsNotEmpty() throws Exception {
        // Alice is offline when Bob turns private, so only Bob and Carol get main/0; on rejoining
        // she gets main/1, and toggle passes over Bob to Carol.
        List<String> lines = play(THREE + "leave Alice\ncmd Bob privacy on\njoin Alice 0 64 0\npress toggle");
        assertEquals(List.of("packet mitanex:main/0 -> Bob (17 bytes)", "packet mitanex:main/0 -> Carol (17 bytes)",
                "[Bob action bar] Privacy enabled",
                "packet mitanex:main/1 -> Alice (20 bytes)",
                "camera: Carol", "[Alice action bar] Spectating: Carol"), lines);
    }

    @Test
    void privatePlayerWhoLeavesIsBroadcastAsPublic() throws Exception {
        List<String> lines = play("join Alice 0 64 0\njoin Bob 3 64 0\ncmd Bob privacy on\nleave Bob\njoin Bob 3 64 0\npress toggle");
        // Entries 0 to 2 are Bob turning private; entry 3 is the broadcast when he leaves, and his
        // rejoin prints nothing before toggle picks him.
        assertEquals(List.of("packet mitanex:main/0 -> Alice (17 bytes)", "camera: Bob", "[Alice action bar] Spectating: Bob"),
                lines.subList(3, 6));
    }

    @Test
    void toggleStartsAndStopsSpectating() throws Exception {
        assertEquals(List.of("camera: Bob", "[Alice action bar] Spectating: Bob", "camera: Alice", "[Alice action bar] Stopped spectating"),
                play(THREE + "press toggle\npress toggle"));
    }

    @Test
    void toggleNamesAPrivatePlayerWhenNoOneElseIsThere() throws Exception {
        List<String> lines = play("join Alice 0 64 0\njoin Bob 3 64 0\ncmd Bob privacy on\npress toggle");
        // Bob, the only other player, is private, so toggle names him with the escaped symbol
        // instead of spectating.
        assertEquals("[Alice action bar] Bob \uD83D\uDD12", lines.get(lines.size() - 1));
    }

    @Test
    void nextAndPreviousWrap() throws Exception {
        // Next goes from Bob to Carol and then wraps to Bob; previous from Bob wraps to Carol.
        List<String> lines = play(THREE + "press toggle\npress next\npress next\npress previous");
        assertEquals(List.of("camera: Bob", "[Alice action bar] Spectating: Bob", "camera: Carol", "[Alice action bar] Spectating: Carol",
                "camera: Bob", "[Alice action bar] Spectating: Bob", "camera: Carol", "[Alice action bar] Spectating: Carol"), lines);
    }

    @Test
    void targetTurningPrivateIsAnnouncedAndReplaced() throws Exception {
        // Alice's packet is followed straight away by her client's notice and switch, before any
        // other line.
        List<String> lines = play(THREE + "press toggle\ncmd Bob privacy on");
        assertEquals(List.of("packet mitanex:main/0 -> Alice (17 bytes)", "[Alice action bar] Bob \uD83D\uDD12",
                "camera: Carol", "[Alice action bar] Spectating: Carol"), lines.subList(2, 6));
    }

    @Test
    void tickReplacesATargetWhoLeftChangedLevelOrWentOutOfRange() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/mitanex-common.toml"), "maxSpectateDistance = 10.0\n");
        // Under a 10 block limit: Bob leaving moves the tick to Carol, Carol moving to the nether
        // moves the next tick to Dave, and Dave at x 70 leaves no one in range, so spectating
        // stops once over the two ticks.
        List<String> lines = play(THREE + "join Dave 7 64 0\npress toggle\nleave Bob\ntick\nmove Carol 5 64 0 nether\ntick\n"
                + "move Dave 70 64 0\ntick 2");
        assertEquals(List.of("camera: Bob", "[Alice action bar] Spectating: Bob",
                "camera: Carol", "[Alice action bar] Spectating: Carol",
                "camera: Dave", "[Alice action bar] Spectating: Dave",
                "camera: Alice", "[Alice action bar] Stopped spectating"), lines);
    }

    @Test
    void syncedPrivateTargetIsAnnouncedAndReplaced() throws Exception {
        // Alice still follows Bob after leaving and rejoining here, so the main/1 sent on her join
        // is what makes her client drop him for Carol.
        List<String> lines = play(THREE + "press toggle\nleave Alice\ncmd Bob privacy on\njoin Alice 0 64 0");
        assertEquals(List.of("packet mitanex:main/1 -> Alice (20 bytes)", "[Alice action bar] Bob \uD83D\uDD12",
                "camera: Carol", "[Alice action bar] Spectating: Carol"), lines.subList(lines.size() - 4, lines.size()));
    }
}
