// Stand-in host glue: the game's child-first class loader (as Forge's TransformingClassLoader), defining host and mod classes through the Mixin transformer.
package standin.mixin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class TransformingClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    private static final String[] PREFIXES = { "net.minecraft.", "net.minecraftforge.", "net.mcreator.",
            "software.bernie.", "com.mojang.", "standin.", "org.spongepowered.asm.synthetic." };
    private final IMixinTransformer transformer;
    private final Set<String> defined = ConcurrentHashMap.newKeySet();

    public TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-transforming", parent);
        this.transformer = transformer;
    }

    /** Whether this loader defines (and transforms) the class itself rather than asking its parent. */
    public static boolean transforms(String name) {
        if (name.startsWith("standin.mixin.")) return false;
        for (String prefix : PREFIXES) if (name.startsWith(prefix)) return true;
        return false;
    }

    public boolean isDefined(String name) { return defined.contains(name); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!transforms(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = StandinMixinService.readClass(getParent(), name);
        // Mixin errors (MixinApplyError, InvalidInjectionException, ...) propagate from here on purpose.
        bytes = transformer.transformClassBytes(name, name, bytes); // null bytes: a synthetic class Mixin generates
        if (bytes == null) throw new ClassNotFoundException(name);
        defined.add(name);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
