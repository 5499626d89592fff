// Stand-in for Forge's net.minecraftforge.fml.DistExecutor: the integrated game has both sides, so client code runs here.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;

import java.util.function.Supplier;

public class DistExecutor {
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == Dist.CLIENT) toRun.get().run();
    }

    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (dist == Dist.CLIENT) toRun.get().run();
    }

    public interface SafeRunnable extends Runnable, java.io.Serializable {
    }
}
