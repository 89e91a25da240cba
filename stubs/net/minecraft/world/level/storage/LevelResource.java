// Stand-in for Minecraft, the game that hosts the mod.
package net.minecraft.world.level.storage;

/** A place inside a world folder. */
public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
