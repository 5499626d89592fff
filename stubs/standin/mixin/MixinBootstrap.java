// Stand-in host glue: boots the real Mixin library as Forge would, for this project's launcher and tests.
package standin.mixin;

import java.util.ArrayList;
import java.util.List;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinBootstrap {
    private static TransformingClassLoader loader;
    private static final List<String> selected = new ArrayList<>();
    private MixinBootstrap() {}

    /**
     * Boots Mixin once per JVM with the given configs (resources such as "jujutsufaith.mixins.json") and returns
     * the class loader that applies them. Later calls return the same loader and must name no new config.
     */
    public static synchronized ClassLoader start(String... configs) {
        if (loader != null) {
            for (String config : configs)
                if (!selected.contains(config))
                    throw new IllegalStateException("Mixin already booted; config " + config + " came too late");
            return loader;
        }
        org.spongepowered.asm.launch.MixinBootstrap.init();
        if (!(MixinService.getService() instanceof StandinMixinService service))
            throw new IllegalStateException("Mixin picked service " + MixinService.getService().getName()
                    + ": is stubs/META-INF/services/org.spongepowered.asm.service.IMixinService on the class path?");
        MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT); // integrated game: client and common mixins
        for (String config : configs) Mixins.addConfiguration(config);
        List<String> added = new ArrayList<>();
        for (Config config : Mixins.getConfigs()) added.add(config.getName());
        for (String config : configs)
            if (!added.contains(config)) throw new IllegalStateException("Mixin config " + config + " could not be read");
        if (service.phaseConsumer == null || service.transformerFactory == null)
            throw new IllegalStateException("Mixin did not wire its phase consumer or offer its transformer factory");
        service.phaseConsumer.accept(Phase.DEFAULT);
        IMixinTransformer transformer = service.transformerFactory.createTransformer();
        // Select and prepare the configs now (a bad mixin class fails here), by transforming a class no mixin targets.
        String probe = MixinBootstrap.class.getName();
        transformer.transformClassBytes(probe, probe, StandinMixinService.readClass(MixinBootstrap.class.getClassLoader(), probe));
        for (Config config : Mixins.getConfigs())
            if (added.contains(config.getName()))
                throw new IllegalStateException("Mixin config " + config.getName() + " was not selected");
        selected.addAll(added);
        loader = new TransformingClassLoader(MixinBootstrap.class.getClassLoader(), transformer);
        service.loader = loader;
        return loader;
    }

    /** The transforming loader, or null before {@link #start}. */
    public static synchronized ClassLoader loader() { return loader; }
}
