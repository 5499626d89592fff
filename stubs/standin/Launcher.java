// Stand-in host launcher: starts the mod as Forge would -- boots Mixin with the mod's config, then runs the game inside the
// transforming class loader (see Game).
package standin;

import standin.mixin.MixinBootstrap;

public final class Launcher {
    public static final String MIXIN_CONFIG = "jujutsufaith.mixins.json";

    private Launcher() {
    }

    /** Boots Mixin and returns the loader in which the game's classes (and the tests) run. */
    public static ClassLoader boot() {
        ClassLoader loader = MixinBootstrap.start(MIXIN_CONFIG);
        Thread.currentThread().setContextClassLoader(loader);
        return loader;
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader loader = boot();
        try {
            Class.forName("standin.Game", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
