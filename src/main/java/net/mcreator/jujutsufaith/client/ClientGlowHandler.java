/*
 * Makes chosen entities glow on the client only. A static set of entity ids is checked in the
 * living-entity render events, which switch each listed entity's m_146915_ flag on just before it
 * renders and off just after. The set is shared static state that lasts until
 * updateGlowingEntities replaces it or clear empties it.
 */
package net.mcreator.jujutsufaith.client;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientGlowHandler {
    private static final Set<Integer> glowingEntityIds = new HashSet<>();

    public static void updateGlowingEntities(List<Integer> ids) {
        // Clearing before adding means ids missing from the new list stop glowing, and duplicate
        // ids in the list collapse into one set entry.
        glowingEntityIds.clear();
        glowingEntityIds.addAll(ids);
    }

    public static boolean isEntityFakeGlowing(Entity entity) {
        return glowingEntityIds.contains(entity.m_19879_());
    }

    public static void clear() {
        glowingEntityIds.clear();
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (isEntityFakeGlowing(event.getEntity())) {
            event.getEntity().m_146915_(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Post always sets the flag to false for a listed entity, whatever it was before Pre ran.
        if (isEntityFakeGlowing(event.getEntity())) {
            event.getEntity().m_146915_(false);
        }
    }
}
