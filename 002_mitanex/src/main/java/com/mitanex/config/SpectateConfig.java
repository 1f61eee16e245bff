/*
 * Reads a single setting, maxSpectateDistance, from a properties file in the given directory and
 * creates that file with 0.0 when it is missing. The clamped result is kept in a static field that
 * client code reads through maxDistance(). Until load runs, the field holds Java's default 0.0,
 * which also means unlimited.
 */
package com.mitanex.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Mutable spectate configuration.
 *
 * <p>A value of {@code 0} means unlimited distance. Non-zero values are measured
 * in Minecraft blocks.</p>
 */
public final class SpectateConfig {
    /** Name of the config file inside the config directory. */
    private static final String FILE_NAME = "mitanex.properties";

    /** Zero means unlimited distance. */
    private static volatile double maxDistance;

    private SpectateConfig() {
    }

    /** Returns the currently installed maximum spectate distance in blocks. */
    public static double maxDistance() {
        return maxDistance;
    }

    /**
     * Loads the config, writing defaults when it is absent.
     *
     * <p>Any I/O or parsing failure falls back to unlimited distance.</p>
     *
     * @param configDirectory the installation's configuration directory
     */
    public static void load(Path configDirectory) {
        Path file = configDirectory.resolve(FILE_NAME);
        Properties properties = new Properties();
        try {
            // The directory has to exist before newOutputStream can create the default file on a
            // first run.
            Files.createDirectories(configDirectory);
            if (Files.exists(file)) {
                try (InputStream input = Files.newInputStream(file)) {
                    properties.load(input);
                }
            } else {
                // The written default is parsed below just like a file that was read.
                properties.setProperty("maxSpectateDistance", "0.0");
                try (OutputStream output = Files.newOutputStream(file)) {
                    properties.store(output, "Fair Player Spectate configuration");
                }
            }
            // A missing key falls back to "0.0", and trim accepts surrounding spaces. Text such as
            // "far" throws NumberFormatException and lands in the catch.
            double parsed = Double.parseDouble(properties.getProperty("maxSpectateDistance", "0.0").trim());
            // NaN or infinity becomes 0, and other values are clamped to 0 through 1,000,000: "-5"
            // gives 0, and "2e6" gives 1,000,000.
            maxDistance = Double.isFinite(parsed) ? Math.max(0.0D, Math.min(1_000_000.0D, parsed)) : 0.0D;
        } catch (IOException | NumberFormatException exception) {
            // Fall back to unlimited distance.
            maxDistance = 0.0D;
            System.err.println("[Fair Player Spectate] Could not load config; using unlimited distance: "
                    + exception.getMessage());
        }
    }
}
