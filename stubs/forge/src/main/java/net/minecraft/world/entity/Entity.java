// Stand-in for Minecraft's Entity (run-time names): an id, a name, a position and a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private final UUID id;
    private final String name;
    private double x;
    private double y;
    private double z;
    private Level level;

    public Entity(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The host moves the entity, to another level when that one differs. */
    public void moveTo(double x, double y, double z, Level level) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.level = level;
    }

    /** getUUID */
    public UUID m_20148_() {
        return id;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(name);
    }
}
