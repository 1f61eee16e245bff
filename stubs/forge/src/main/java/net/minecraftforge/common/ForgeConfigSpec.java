// Stand-in for Forge's ForgeConfigSpec: double values in a flat TOML file, defaults written when it is missing.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private final List<DoubleValue> values;

    private ForgeConfigSpec(List<DoubleValue> values) {
        this.values = values;
    }

    /** Reads each value from the file; a missing, unreadable or out-of-range value takes its default. */
    public void load(Path file) throws IOException {
        // The file is written only when missing; a file with bad values stays unchanged, whereas
        // Forge corrects and saves it.
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            StringBuilder text = new StringBuilder();
            for (DoubleValue value : values) {
                text.append("#").append(value.comment).append("\n").append(value.name).append(" = ").append(value.defaultValue).append("\n");
            }
            Files.writeString(file, text);
        }
        for (DoubleValue value : values) {
            value.value = value.defaultValue;
        }
        for (String line : Files.readAllLines(file)) {
            String[] pair = line.split("=", 2);
            for (DoubleValue value : values) {
                if (pair.length == 2 && pair[0].trim().equals(value.name)) {
                    try {
                        double parsed = Double.parseDouble(pair[1].trim());
                        value.value = parsed >= value.min && parsed <= value.max ? parsed : value.defaultValue;
                    } catch (NumberFormatException exception) {
                        value.value = value.defaultValue;
                    }
                }
            }
        }
    }

    public static class Builder {
        private final List<DoubleValue> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            DoubleValue value = new DoubleValue(name, comment, defaultValue, min, max);
            values.add(value);
            comment = "";
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class DoubleValue {
        private final String name;
        private final String comment;
        private final double defaultValue;
        private final double min;
        private final double max;
        private double value;

        private DoubleValue(String name, String comment, double defaultValue, double min, double max) {
            this.name = name;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        /**
         * Gives the default before load runs, unlike Forge, which throws when a value is read
         * before its config is loaded.
         */
        public Double get() {
            return value;
        }
    }
}
