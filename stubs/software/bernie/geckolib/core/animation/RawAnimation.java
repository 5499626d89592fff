// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.RawAnimation: a list of named animation stages.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String name) {
        stages.add(name);
        return this;
    }

    public RawAnimation thenLoop(String name) {
        // The loop is only marked in the stage's text here, while GeckoLib keeps a loop type for
        // each stage.
        stages.add(name + " (loop)");
        return this;
    }

    @Override
    public String toString() {
        return String.join(" -> ", stages);
    }
}
