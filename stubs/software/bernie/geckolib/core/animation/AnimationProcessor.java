// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationProcessor: only the members this mod calls.
// Holds a model's bones by name; an unknown name gives null.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    public CoreGeoBone getBone(String name) { return bones.get(name); }

    public void registerBone(CoreGeoBone bone) { bones.put(bone.getName(), bone); }
}
