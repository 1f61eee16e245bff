/*
 * Defines three static key mappings in one category, all limited to in-game use. F7 defaults to
 * toggling spectating, and the right and left arrows default to the next and previous player.
 * ClientEvents registers these mappings and polls them each tick.
 */
package com.mitanex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

/**
 * Centralised key bindings registered for the spectate feature.
 */
public class KeyBindings {

    /**
     * Translation key for the group under which all three mappings are listed in the controls
     * screen.
     */
    private static final String CATEGORY = "key.categories.mitanex";

    /**
     * The first argument is the binding's translation key; IN_GAME limits conflict checks to
     * in-game use, and KEYSYM marks the default as a keyboard key code.
     */
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.mitanex.toggle",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F7,
            CATEGORY
    );

    public static final KeyMapping NEXT = new KeyMapping(
            "key.mitanex.next",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_RIGHT,
            CATEGORY
    );

    public static final KeyMapping PREVIOUS = new KeyMapping(
            "key.mitanex.previous",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT,
            CATEGORY
    );

    /**
     * Private so the class is never instantiated; only its static fields are used.
     */
    private KeyBindings() {
    }
}
