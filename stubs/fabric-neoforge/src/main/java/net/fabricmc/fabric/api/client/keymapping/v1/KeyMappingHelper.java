// Stand-in for Fabric's KeyMappingHelper: registers a key mapping with this client.
package net.fabricmc.fabric.api.client.keymapping.v1;

import host.LoaderHost;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        LoaderHost.KEYS.add(mapping);
        return mapping;
    }
}
