// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.BakedGeoModel: only the members this mod calls. A model's
// top-level bones (none are loaded from files here, so a model starts without bones).
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public BakedGeoModel() { this(new ArrayList<>()); }
}
