// Stand-in for NeoForge's FMLPaths: where the config lives.
package net.neoforged.fml.loading;

import host.LoaderHost;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return LoaderHost.gameDir.resolve("config");
    }
}
