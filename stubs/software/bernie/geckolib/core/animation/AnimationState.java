// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationState.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final AnimationController<T> controller;

    public AnimationState(T animatable, AnimationController<T> controller) {
        this.animatable = animatable;
        this.controller = controller;
    }

    private final java.util.Map<software.bernie.geckolib.core.object.DataTicket<?>, Object> extraData = new java.util.HashMap<>();

    /** Data handed to the model for this frame (for example the entity's head angles), or null if none was set. */
    @SuppressWarnings("unchecked")
    public <D> D getData(software.bernie.geckolib.core.object.DataTicket<D> ticket) {
        return (D) extraData.get(ticket);
    }

    public <D> void setData(software.bernie.geckolib.core.object.DataTicket<D> ticket, D data) {
        extraData.put(ticket, data);
    }

    public T getAnimatable() {
        return animatable;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
