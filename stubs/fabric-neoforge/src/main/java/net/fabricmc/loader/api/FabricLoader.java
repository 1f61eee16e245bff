// Stand-in for the Fabric loader: where the config lives.
package net.fabricmc.loader.api;

import host.LoaderHost;

import java.nio.file.Path;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return LoaderHost.gameDir.resolve("config");
    }
}
