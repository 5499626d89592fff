// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityAnchorArgument: only the members this mod calls.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET, EYES;

        public Vec3 m_90377_(Entity e) { // apply: the anchor point on the entity
            return this == EYES ? e.m_146892_() : e.m_20182_();
        }
    }
}
