// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    /**
     * Minecraft's EnumProperty takes no default value.
     */
    public EnumProperty(String name, T defaultValue) {
        super(name, defaultValue);
    }
}
