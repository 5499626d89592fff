// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationController: runs its handler each frame and keeps
// the animation it chose (there is no renderer here to play it).
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;

    /**
     * transitionTicks is ignored here; GeckoLib blends between animations over that many ticks.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public void setAnimation(RawAnimation animation) {
        current = animation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return current;
    }

    public void forceAnimationReset() {
        current = null;
    }

    /** One frame: asks the handler which animation plays. */
    public PlayState process() {
        return handler.handle(new AnimationState<>(animatable, this));
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
