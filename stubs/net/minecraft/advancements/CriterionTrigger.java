// Stand-in for Minecraft's net.minecraft.advancements.CriterionTrigger.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public interface CriterionTrigger<T> {
    ResourceLocation m_7295_(); // getId
}
