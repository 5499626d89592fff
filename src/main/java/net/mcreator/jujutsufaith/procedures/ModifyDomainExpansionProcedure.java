package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsufaith.JujutsuFaith;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.minecraft.world.entity.Entity;

/**
 * Records the domain radius to use, 0 meaning closed and any other amplifier meaning open, in
 * persistent data under "sukuna_custom_radius".
 */
public class ModifyDomainExpansionProcedure {
    public static void execute(Entity caster, int amplifier) {
        if (caster == null) {
            return;
        }
        
        // amplifier = 0 means closed domain, any other value means open domain
        final boolean isClosedDomain = (amplifier == 0);
        
        // Only the radius is modified here
        caster.getCapability(DomainControlCapability.INSTANCE).ifPresent(cap -> {
            // Nothing is written if the caster lacks DomainControlCapability, and any earlier
            // value is kept.
            double chosenRadius = isClosedDomain ? cap.getClosedDomainRadius() : cap.getDomainRadius();
            
            // Store the desired radius in persistent data
            caster.getPersistentData().m_128347_("sukuna_custom_radius", chosenRadius);
            
            JujutsuFaith.LOGGER.debug("[ModifyDomain] {} domain, amplifier={}, radius={}", 
                isClosedDomain ? "CLOSED" : "OPEN", amplifier, chosenRadius);
        });
    }
}
