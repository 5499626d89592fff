// Stand-in for Forge's net.minecraftforge.fml.ModList: which mods are loaded (this mod and the one it extends).
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * A fixed list here; Forge reports the mods actually loaded.
     */
    private final Set<String> loaded = Set.of("minecraft", "forge", "jujutsucraft", "jujutsufaith", "geckolib");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
