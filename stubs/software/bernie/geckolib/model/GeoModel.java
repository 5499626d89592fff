// Stand-in for GeckoLib's software.bernie.geckolib.model.GeoModel: only the members this mod calls. Names a model's
// geometry, texture and animation files; its bones live in its animation processor.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private final BakedGeoModel bakedModel = new BakedGeoModel();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public AnimationProcessor<T> getAnimationProcessor() { return processor; }

    /**
     * One shared model for any location here; GeckoLib throws on unknown ones.
     */
    public BakedGeoModel getBakedModel(ResourceLocation location) { return bakedModel; }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) { }
}
