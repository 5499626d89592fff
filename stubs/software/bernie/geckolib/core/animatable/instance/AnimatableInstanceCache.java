// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache: the animatable's controllers.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The animatable's controllers, registered on first use. */
    public AnimatableManager<?> getManagerForId(long id) {
        // The id is ignored, so every id shares one manager, unlike GeckoLib's instanced cache,
        // which keeps one per id.
        if (manager == null) manager = new AnimatableManager<>(animatable);
        return manager;
    }
}
