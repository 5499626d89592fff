/*
 * On each server living tick, dispatches the active persistent "skill" number of the three Itadori
 * Yuji entity types to a matching procedure. Skill 2107 runs grab-smash and then its combo addon,
 * 1220 and 2105 run a domain picked by form, and 2999 runs soul dismantle. Other values do nothing
 * here. Nothing here clears "skill", so the chosen procedure runs again every tick until something
 * else resets it.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsufaith.procedures.GrabSmashComboAddon;
import net.mcreator.jujutsufaith.procedures.ItadoriGrabSmashProcedure;
import net.mcreator.jujutsufaith.procedures.SoulDismantleProcedure;
import net.mcreator.jujutsufaith.procedures.YujiDomainIntegration;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class CustomSkillHandler {

    // Entity IDs for Yuji forms
    private static final String ID_YUJI_SHINJUKU = "jujutsucraft:itadori_yuji_shinjuku";
    private static final String ID_YUJI_SHIBUYA = "jujutsucraft:itadori_yuji_shibuya";
    private static final String ID_YUJI = "jujutsucraft:itadori_yuji";

    // Skill IDs
    private static final int SKILL_GRAB_SMASH = 2107;
    private static final int SKILL_DOMAIN_BASE = 1220; // Shibuya/Base
    private static final int SKILL_DOMAIN_SHINJUKU = 2105; // Shinjuku
    private static final int SKILL_SOUL_DISMANTLE = 2999;

    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        LevelAccessor world = entity.m_9236_();
        // Client-side ticks are skipped, so the procedures run only on the server.
        if (world.m_5776_()) {
            return;
        }

        // Full registry key with namespace, so the comparison below is an exact match against the
        // jujutsucraft IDs.
        String entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();
        
        // Check if entity is one of the forms we want to handle
        if (!entityId.equals(ID_YUJI_SHINJUKU) && !entityId.equals(ID_YUJI_SHIBUYA) && !entityId.equals(ID_YUJI)) {
            return;
        }

        double currentSkill = entity.getPersistentData().m_128459_("skill");
        
        // If no skill active, return
        if (currentSkill == 0) {
            return;
        }

        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();

        // The stored double is truncated, so 2107.6 still selects grab smash.
        switch ((int) currentSkill) {
            case SKILL_GRAB_SMASH:
                ItadoriGrabSmashProcedure.execute(world, x, y, z, entity);
                GrabSmashComboAddon.execute(world, entity);
                break;

            case SKILL_DOMAIN_BASE:
            case SKILL_DOMAIN_SHINJUKU:
                // Shinjuku form uses its own domain
                if (entityId.equals(ID_YUJI_SHINJUKU)) {
                    YujiDomainIntegration.executeShinjukuDomain(world, x, y, z, entity);
                } else {
                    // Shibuya or Base
                    YujiDomainIntegration.execute(world, x, y, z, entity);
                }
                break;

            case SKILL_SOUL_DISMANTLE:
                SoulDismantleProcedure.execute(world, x, y, z, entity);
                break;
        }
    }
}
