/*
 * Runs at the end of each player tick and, while the player has the DOMAIN_EXPANSION effect, does
 * three things, each behind its own ModConfig switch. It tags the player with a domain type name
 * taken from their PlayerCurseTechnique number and registers the domain with
 * DomainLifecycleManager once per expansion. It then applies universal buffs, followed by
 * technique-specific ones. The persistent-data flag domain_registered carries state across ticks:
 * it is set after the first registration and cleared on the first tick without the effect, so the
 * next expansion registers again.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsufaith.config.ModConfig;
import net.mcreator.jujutsufaith.procedures.DagonDomainBuffsProcedure;
import net.mcreator.jujutsufaith.procedures.HanamiDomainBuffsProcedure;
import net.mcreator.jujutsufaith.procedures.JogoDomainBuffsProcedure;
import net.mcreator.jujutsufaith.procedures.UniversalDomainBuffsProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class PlayerDomainEnhancer {
    
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the body runs once per player tick rather than once
        // per phase.
        if (event.phase != TickEvent.Phase.END) return;
        
        Player player = event.player;
        
        if (player.m_9236_().m_5776_()) return;
        
        // Check if player has domain effect
        if (player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            if (ModConfig.PLAYER_DOMAIN_TRACKING_ENABLED) {
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
                    // Get which technique this player is using
                    double techNum = capability.PlayerCurseTechnique;
                    
                    // Convert to domain type string
                    String domainType = getDomainTypeFromTechnique(techNum);
                    
                    // Store domain type in NBT for later
                    player.getPersistentData().m_128359_("domain_type", domainType);
                    
                    // Register the domain once per expansion
                    if (!player.getPersistentData().m_128441_("domain_registered") 
                        || !player.getPersistentData().m_128471_("domain_registered")) {
                        // The flag is set even when registerPlayerDomain returned early because
                        // x_pos_doma was absent, so that expansion is not retried until the effect
                        // ends and the flag is cleared.
                        registerPlayerDomain(player, domainType);
                        player.getPersistentData().m_128379_("domain_registered", true);
                    }
                });
            }
            
            // Apply universal buffs to all players with domains
            if (ModConfig.UNIVERSAL_DOMAIN_BUFFS_ENABLED) {
                // Universal buffs run for every technique number, including ones
                // getDomainTypeFromTechnique maps to unknown.
                UniversalDomainBuffsProcedure.execute(player.m_9236_(), player);
            }
            
            // Apply technique specific buffs if enabled
            if (ModConfig.TECHNIQUE_SPECIFIC_BUFFS_ENABLED) {
                // The capability is looked up again here; when it is absent, tagging and technique
                // buffs are both skipped, but universal buffs above still run.
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
                    applyTechniqueSpecificBuffs(player, capability.PlayerCurseTechnique);
                });
            }
            
        } else {
            // Player domain ended, cleanup
            if (player.getPersistentData().m_128441_("domain_registered")) {
                player.getPersistentData().m_128473_("domain_registered");
            }
        }
    }
    
    /**
     * Compares doubles exactly, so 4.5 or any number outside the six listed yields unknown; of
     * these, only 4, 14 and 8 also have a buff procedure in applyTechniqueSpecificBuffs.
     */
    private static String getDomainTypeFromTechnique(double techNum) {
        // Map the technique number to a domain type name
        if (techNum == 4) return "jogo";
        if (techNum == 14) return "hanami";
        if (techNum == 8) return "dagon";
        if (techNum == 1) return "sukuna";
        if (techNum == 2) return "gojo";
        if (techNum == 3) return "mahito";
        
        return "unknown";
    }
    
    private static void registerPlayerDomain(Player player, String domainType) {
        // Get player's domain center position from NBT
        if (!player.getPersistentData().m_128441_("x_pos_doma")) return;
        
        double x = player.getPersistentData().m_128459_("x_pos_doma");
        double y = player.getPersistentData().m_128459_("y_pos_doma");
        double z = player.getPersistentData().m_128459_("z_pos_doma");
        
        // The int casts truncate toward zero, so a stored x of -3.7 becomes -3 rather than -4,
        // while 3.7 becomes 3.
        BlockPos center = new BlockPos((int)x, (int)y, (int)z);
        double radius = ModConfig.DOMAIN_RADIUS;
        
        DomainLifecycleManager.registerDomain(player, center, radius, domainType);
    }
    
    /**
     * Uses the same numbers as getDomainTypeFromTechnique in an else-if chain, so at most one
     * procedure runs per tick, on top of the universal buffs.
     */
    private static void applyTechniqueSpecificBuffs(Player player, double techNum) {
        // Additional effects per domain on top of the universal buffs
        
        if (techNum == 4) {
            JogoDomainBuffsProcedure.execute(player.m_9236_(), player);
        } 
        else if (techNum == 14) {
            HanamiDomainBuffsProcedure.execute(player.m_9236_(), player);
        }
        else if (techNum == 8) {
            DagonDomainBuffsProcedure.execute(player.m_9236_(), player);
        }
    }
}
