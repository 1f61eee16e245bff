// Stand-in for Minecraft's client (run-time names): its player, level and camera.
package net.minecraft.client;

import host.ForgeHost;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public Level f_91073_;
    private Entity camera;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getCameraEntity */
    public Entity m_91288_() {
        return camera;
    }

    /** setCameraEntity */
    public void m_91118_(Entity entity) {
        if (camera != null && entity != null && entity != camera) {
            // Prints each camera change on the host's output, which Minecraft's setCameraEntity
            // does not do.
            ForgeHost.out.println("camera: " + entity.m_7755_().getString());
        }
        camera = entity;
    }
}
