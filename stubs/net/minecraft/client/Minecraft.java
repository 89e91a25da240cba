// Stand-in for Minecraft, the game that hosts the mod.
package net.minecraft.client;

/** No game client runs here, so stop has nothing to close. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void stop() {
    }
}
