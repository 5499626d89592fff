// Stand-in for Minecraft's net.minecraft.world.level.block.ChainBlock: a block with an axis property.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChainBlock extends Block {
    public static final EnumProperty<Direction.Axis> f_55923_ = new EnumProperty<>("axis", Direction.Axis.Y); // AXIS
}
