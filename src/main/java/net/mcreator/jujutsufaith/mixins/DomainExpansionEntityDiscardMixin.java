package net.mcreator.jujutsufaith.mixins;

import net.mcreator.jujutsucraft.entity.DomainExpansionEntityEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Empty mixin on the domain expansion entity; it makes no changes.
 */
@Mixin(value = DomainExpansionEntityEntity.class, remap = false)
public abstract class DomainExpansionEntityDiscardMixin {
}
