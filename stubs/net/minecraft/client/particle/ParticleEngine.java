// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: only the members this mod calls. Keeps the
// providers built from the registered sprite-set factories, creates particles through them and ticks the live ones
// (nothing is drawn). Sprite sets are read from assets/<namespace>/particles/<path>.json ("textures").
package net.minecraft.client.particle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites); // create
    }

    /** Builds each provider from its factory with the sprite set named by the particle type's id. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void standinRegister(Map<ParticleType<?>, SpriteParticleRegistration<?>> spriteSets, java.util.function.Function<ParticleType<?>, ResourceLocation> idOf) {
        for (Map.Entry<ParticleType<?>, SpriteParticleRegistration<?>> e : spriteSets.entrySet()) {
            ResourceLocation id = idOf.apply(e.getKey());
            providers.put(e.getKey(), ((SpriteParticleRegistration) e.getValue()).m_107419_(loadSpriteSet(id)));
        }
    }

    public Map<ParticleType<?>, ParticleProvider<?>> standinProviders() { return providers; }

    public List<Particle> standinParticles() { return particles; }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd, ClientLevel level) { // createParticle
        // Only options that are themselves a ParticleType find a provider here; any other options
        // give null, where Minecraft looks the provider up by the options' type.
        ParticleProvider provider = providers.get(options instanceof ParticleType<?> t ? t : null);
        if (provider == null) return null;
        Particle p = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (p != null) particles.add(p);
        return p;
    }

    public void m_107388_() { // tick
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle p = it.next();
            p.m_5989_();
            if (!p.m_107276_()) it.remove();
        }
    }

    /** The sprite set of a particle id: one sprite per texture named in its particles json, or one named after the id. */
    public static SpriteSet loadSpriteSet(ResourceLocation id) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        String path = "assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray textures = json.has("textures") ? json.getAsJsonArray("textures") : new JsonArray();
                for (int i = 0; i < textures.size(); i++) {
                    ResourceLocation tex = new ResourceLocation(textures.get(i).getAsString());
                    sprites.add(new TextureAtlasSprite(tex, 0f, 1f, (float) i / textures.size(), (float) (i + 1) / textures.size()));
                }
            }
        } catch (Exception e) {
            sprites.clear();
        }
        if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(id, 0f, 1f, 0f, 1f));
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite m_5819_(int age, int lifetime) {
                return sprites.get(Math.max(0, Math.min(sprites.size() - 1, age * (sprites.size() - 1) / Math.max(1, lifetime))));
            }

            @Override
            public TextureAtlasSprite m_213979_(RandomSource random) {
                return sprites.get(random.m_188503_(sprites.size()));
            }
        };
    }
}
