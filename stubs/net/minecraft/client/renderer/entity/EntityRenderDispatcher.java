// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: only the members this mod calls.
// Builds one renderer per entity type from the registered providers and hands it out by entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    public Camera f_114358_ = new Camera(); // camera

    /** Builds the renderers from the providers that EntityRenderersEvent.RegisterRenderers collected. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void standinBuildRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : providers.entrySet()) {
            renderers.put(e.getKey(), ((EntityRendererProvider) e.getValue()).m_174009_(context));
        }
    }

    public Map<EntityType<?>, EntityRenderer<?>> standinRenderers() { return renderers; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) { // getRenderer
        // Players are looked up by entity type here; Minecraft picks their renderer by skin model.
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public Quaternionf m_253208_() { return f_114358_.m_253121_(); } // cameraOrientation
}
