// Stand-in for Minecraft's client: its player, level and camera.
package net.minecraft.client;

import host.LoaderHost;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    private Entity camera;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Entity getCameraEntity() {
        return camera;
    }

    /**
     * Prints a switch between two entities, which Minecraft's setter does not do.
     */
    public void setCameraEntity(Entity entity) {
        if (camera != null && entity != null && entity != camera) {
            LoaderHost.out.println("camera: " + entity.getName().getString());
        }
        camera = entity;
    }
}
