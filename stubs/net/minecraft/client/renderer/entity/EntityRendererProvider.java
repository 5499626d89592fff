// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context); // create

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final BlockRenderDispatcher blockRenderDispatcher = new BlockRenderDispatcher();
        private final ModelManager modelManager = new ModelManager();

        public Context(EntityRenderDispatcher entityRenderDispatcher) {
            this.entityRenderDispatcher = entityRenderDispatcher;
        }

        public EntityRenderDispatcher m_174022_() { return entityRenderDispatcher; } // getEntityRenderDispatcher
        public BlockRenderDispatcher m_234597_() { return blockRenderDispatcher; } // getBlockRenderDispatcher
        public ModelManager m_266367_() { return modelManager; } // getModelManager
        /**
         * Ignores the layer and gives an empty part, where Minecraft bakes the layer's registered
         * definition and throws when none exists.
         */
        public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(); } // bakeLayer
    }
}
