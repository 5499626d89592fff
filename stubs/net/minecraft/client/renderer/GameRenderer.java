// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only the members this mod calls. Keeps which post
// effect is loaded (nothing is drawn); a post chain file that is missing or unreadable is a warning and no effect.
package net.minecraft.client.renderer;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

public class GameRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private PostChain postEffect;

    public PostChain m_109149_() { return postEffect; } // currentEffect

    public void m_109128_(ResourceLocation id) { // loadEffect
        String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
        try (InputStream in = GameRenderer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(path);
            // Only checks for a JSON object; Minecraft also builds the chain's passes.
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            postEffect = new PostChain(id);
        } catch (Exception e) {
            LOGGER.warn("Failed to load shader: {}", id, e);
            postEffect = null;
        }
    }

    public void m_109086_() { postEffect = null; } // shutdownEffect
}
