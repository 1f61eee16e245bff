// Stand-in for Minecraft's Entity: an id, a name, a position and a level.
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

    public UUID getUUID() {
        return id;
    }

    public Level level() {
        return level;
    }

    public float distanceTo(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public Component getName() {
        return Component.literal(name);
    }
}
