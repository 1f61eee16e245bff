/*
 * Plays scripted sessions through host.LoaderHost as a Fabric or a NeoForge mod, with most tests
 * run once per loader, and compares the printed lines. A few tests instead call the mod's classes
 * directly in the test's own loader. Where a test runs both loaders, the expected lines differ
 * only in answer's prefix: Fabric replies in chat and NeoForge on the action bar. The tests cover
 * the properties config and its clamping, the privacy_status and privacy_sync payloads, dedicated
 * server mode, the client's reset on disconnect, and how keys and ticks choose the spectated
 * player.
 */
package com.mitanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitanex.client.FairPlayerSpectateClient;
import com.mitanex.config.SpectateConfig;
import com.mitanex.network.PrivacySyncPayload;
import host.LoaderHost;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.lwjgl.glfw.GLFW;

/** Sessions played through the Fabric and NeoForge host, each in its own class loader as a loader gives a mod. */
class LoaderHostTest {
    private static final String THREE = "join Alice 0 64 0\njoin Bob 3 64 0\njoin Carol 5 64 0\n";
    /**
     * Prefix of each privacy_status packet line; the receiving player's name and the size follow
     * it.
     */
    private static final String STATUS = "packet mitanex:privacy_status -> ";

    @TempDir
    Path gameDir;

    /** Plays the last argument as the session; the others are the host's arguments before the game folder. */
    private List<String> play(String... argumentsAndSession) throws Exception {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = Path.of(entries[i]).toUri().toURL();
        }
        // The session is the last argument and its slot is reused for the game folder, so
        // {"fabric", "server", session} runs the host with fabric, server and the folder.
        String[] arguments = Arrays.copyOf(argumentsAndSession, argumentsAndSession.length);
        arguments[arguments.length - 1] = gameDir.toString();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            Thread.currentThread().setContextClassLoader(loader);
            loader.loadClass("host.LoaderHost")
                    .getMethod("run", String[].class, InputStream.class, PrintStream.class)
                    .invoke(null, arguments,
                            new ByteArrayInputStream(argumentsAndSession[arguments.length - 1].getBytes(StandardCharsets.UTF_8)),
                            new PrintStream(output, true, StandardCharsets.UTF_8));
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private static String answer(String loader, String name) {
        return "[" + name + (loader.equals("fabric") ? " chat] " : " action bar] ");
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void loadWritesConfigAndRegistersKeysPayloadsAndCommand(String loader) throws Exception {
        assertEquals(List.of("[Alice action bar] No players available to spectate",
                STATUS + "Alice (17 bytes)", answer(loader, "Alice") + "Privacy enabled"),
                play(loader, "join Alice 0 64 0\npress toggle\ncmd Alice privacy on"));
        // With no config present, loading writes mitanex.properties under config with a distance
        // of 0.0.
        assertTrue(Files.readString(gameDir.resolve("config/mitanex.properties")).contains("maxSpectateDistance=0.0"));
    }

    @Test
    void fabricBindsToggleToF7AsNeoForgeDoes() {
        // Runs in the test's own loader, so it reads that loader's LoaderHost.KEYS, not the list
        // of any play session.
        new FairPlayerSpectateClient().onInitializeClient();
        assertEquals(GLFW.GLFW_KEY_F7, LoaderHost.KEYS.stream()
                .filter(key -> key.name.equals("key.mitanex.toggle")).findFirst().orElseThrow().keyCode);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void dedicatedServerRunsNoClientYetSendsPayloads(String loader) throws Exception {
        // On a server the payloads are still encoded and printed, and Carol gets the sync because
        // Bob is private, but press fails because no key was registered.
        assertEquals(List.of(STATUS + "Alice (17 bytes)", STATUS + "Bob (17 bytes)", answer(loader, "Bob") + "Privacy enabled",
                "packet mitanex:privacy_sync -> Carol (20 bytes)", "bad action: press toggle"),
                play(loader, "server", "join Alice 0 64 0\njoin Bob 3 64 0\ncmd Bob privacy on\njoin Carol 5 64 0\npress toggle"));
    }

    @Test
    void maxSpectateDistanceKeepsFarPlayersOut() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/mitanex.properties"), "maxSpectateDistance=10\n");
        assertEquals(List.of("camera: Bob", "[Alice action bar] Spectating: Bob", "[Alice action bar] Spectating: Bob"),
                play("fabric", "join Alice 0 64 0\njoin Carol 50 64 0\njoin Bob 3 64 0\npress toggle\npress next"));
    }

    @Test
    void configIsClampedAndUnreadableMeansNoLimit() throws Exception {
        // Each key is the text after maxSpectateDistance= and each value the distance load must
        // give: unreadable, negative and NaN become 0.0, 2e6 is cut to 1,000,000, and spaces
        // around 12.5 are ignored.
        Map<String, Double> expected = Map.of("far", 0.0, "-5", 0.0, "2e6", 1_000_000.0, "NaN", 0.0, " 12.5 ", 12.5);
        for (Map.Entry<String, Double> entry : expected.entrySet()) {
            // The file sits in gameDir itself because load is given the config folder directly;
            // each pass overwrites it, so map order does not matter.
            Files.writeString(gameDir.resolve("mitanex.properties"), "maxSpectateDistance=" + entry.getKey());
            SpectateConfig.load(gameDir);
            assertEquals(entry.getValue(), SpectateConfig.maxDistance(), entry.getKey());
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void privacyCommandBroadcastsOnlyChangesAndFailsFromTheConsole(String loader) throws Exception {
        // The repeated on answers again without any packets.
        assertEquals(List.of(STATUS + "Alice (17 bytes)", STATUS + "Bob (17 bytes)", answer(loader, "Bob") + "Privacy enabled",
                answer(loader, "Bob") + "Privacy enabled",
                STATUS + "Alice (17 bytes)", STATUS + "Bob (17 bytes)", answer(loader, "Bob") + "Privacy disabled",
                "command failed: A player is required to run this command here"),
                play(loader, "join Alice 0 64 0\njoin Bob 3 64 0\ncmd Bob privacy on\ncmd Bob privacy on\ncmd Bob privacy off\n"
                        + "console privacy on"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void joiningPlayerGetsTheSyncOnlyWhenSomeoneIsPrivate(String loader) throws Exception {
        // Entries 0 to 2 are the status packets to Bob and Carol and Bob's answer; Alice, offline
        // then, gets the sync on rejoining and toggle skips Bob for Carol.
        List<String> lines = play(loader, THREE + "leave Alice\ncmd Bob privacy on\njoin Alice 0 64 0\npress toggle");
        assertEquals(List.of("packet mitanex:privacy_sync -> Alice (20 bytes)", "camera: Carol", "[Alice action bar] Spectating: Carol"),
                lines.subList(3, 6));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void privatePlayerWhoLeavesIsBroadcastAsPublic(String loader) throws Exception {
        List<String> lines = play(loader, "join Alice 0 64 0\njoin Bob 3 64 0\ncmd Bob privacy on\nleave Bob\njoin Bob 3 64 0\npress toggle");
        assertEquals(List.of(STATUS + "Alice (17 bytes)", "camera: Bob", "[Alice action bar] Spectating: Bob"), lines.subList(3, 6));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void disconnectedClientForgetsSpectateAndPrivacyState(String loader) throws Exception {
        // Carol is private when Alice leaves and public again before she rejoins, so no sync
        // comes; Alice starting afresh at Bob and then reaching Carol by next shows her client
        // cleared both its target and its private set on disconnect.
        List<String> lines = play(loader, THREE + "cmd Carol privacy on\npress toggle\nleave Alice\ncmd Carol privacy off\n"
                + "join Alice 0 64 0\npress toggle\npress next");
        assertEquals(List.of("camera: Bob", "[Alice action bar] Spectating: Bob", "camera: Carol", "[Alice action bar] Spectating: Carol"),
                lines.subList(lines.size() - 4, lines.size()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void keysAndTicksDriveSpectating(String loader) throws Exception {
        // Dave joins at x 7: previous from Bob wraps to Dave, next returns to Bob, Bob turning
        // private sends Alice to Carol, Carol leaving sends the tick to Dave, Dave's move to the
        // nether stops spectating on the next tick, and toggle with only private Bob left says he
        // is private.
        List<String> lines = play(loader, THREE + "join Dave 7 64 0\npress toggle\npress previous\npress next\ncmd Bob privacy on\n"
                + "leave Carol\ntick\nmove Dave 7 64 0 nether\ntick\npress toggle");
        // Only camera lines and lines containing "Alice " are kept, which drops the packets to
        // other players and Bob's own answer.
        assertEquals(List.of("camera: Bob", "[Alice action bar] Spectating: Bob",
                "camera: Dave", "[Alice action bar] Spectating: Dave",
                "camera: Bob", "[Alice action bar] Spectating: Bob",
                STATUS + "Alice (17 bytes)", "[Alice action bar] Bob is private", "camera: Carol", "[Alice action bar] Spectating: Carol",
                "camera: Dave", "[Alice action bar] Spectating: Dave",
                "camera: Alice", "[Alice action bar] Stopped spectating",
                "[Alice action bar] Bob is private"),
                lines.stream().filter(line -> line.startsWith("camera") || line.contains("Alice ")).toList());
    }

    @Test
    void privateTargetInAnotherLevelIsNotNamed() throws Exception {
        // Bob moves to the nether with no tick in between, so Alice still targets him when he
        // turns private, and the notice leaves his name out.
        List<String> lines = play("neoforge", THREE + "press toggle\nmove Bob 3 64 0 nether\ncmd Bob privacy on");
        assertEquals(List.of("[Alice action bar] Player is private", "camera: Carol", "[Alice action bar] Spectating: Carol"),
                lines.subList(3, 6));
    }

    @Test
    void syncCodecRejectsANegativeOrTooLargeCount() {
        for (int count : new int[] {-1, 10_001}) {
            // The buffer holds nothing after the count, so the test needs the count itself to be
            // refused with DecoderException.
            assertThrows(DecoderException.class, () -> PrivacySyncPayload.CODEC.decode(Unpooled.buffer().writeInt(count)));
        }
    }
}
