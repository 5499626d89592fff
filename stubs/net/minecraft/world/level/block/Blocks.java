// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the blocks this mod names, registered by id (ids not
// named by a caller are the field's own name).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    /**
     * A field registers under its own field name unless a caller names its id, rather than under
     * Minecraft's id for that block.
     */
    public static final Block f_152471_ = register("f_152471_");
    public static final Block f_152477_ = register("f_152477_");
    public static final Block f_152541_ = register("f_152541_");
    public static final Block f_152542_ = register("f_152542_");
    public static final Block f_271334_ = register("f_271334_");
    public static final Block f_49990_ = register("water");
    public static final Block f_49991_ = register("lava");
    public static final Block f_50016_ = register("air");
    public static final Block f_50034_ = register("f_50034_");
    public static final Block f_50035_ = register("f_50035_");
    public static final Block f_50058_ = register("f_50058_");
    public static final Block f_50080_ = register("obsidian");
    public static final Block f_50083_ = register("f_50083_");
    public static final Block f_50111_ = register("f_50111_");
    public static final Block f_50112_ = register("f_50112_");
    public static final Block f_50114_ = register("f_50114_");
    public static final Block f_50126_ = register("f_50126_");
    public static final Block f_50142_ = register("f_50142_");
    public static final Block f_50184_ = register("chain");
    public static final Block f_50257_ = register("f_50257_");
    public static final Block f_50258_ = register("f_50258_");
    public static final Block f_50359_ = register("f_50359_");
    public static final Block f_50375_ = register("barrier");
    public static final Block f_50746_ = register("f_50746_");
    public static final Block f_50752_ = register("bedrock");

    static {
        // blocks the mod names only by id, in its setblock commands (Gravity Well's default fill)
        register("black_concrete");
        register("gray_concrete");
    }

    private static Block register(String name) {
        Block b = name.equals("chain") ? new ChainBlock() : name.equals("water") || name.equals("lava") ? new LiquidBlock() : new Block();
        ForgeRegistries.BLOCKS.register(new ResourceLocation(name), b);
        return b;
    }
}
