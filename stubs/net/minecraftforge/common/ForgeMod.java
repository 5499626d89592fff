// Stand-in for Forge's net.minecraftforge.common.ForgeMod: Forge's own attributes.
package net.minecraftforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    /**
     * Not marked syncable here, unlike Forge's swim-speed attribute.
     */
    private static final Attribute SWIM = new RangedAttribute("forge.swim_speed", 1.0, 0.0, 1024.0);
    public static final RegistryObject<Attribute> SWIM_SPEED = RegistryObject.of(SWIM);
}
