package net.mcreator.jujutsufaith.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/**
 * =====================================================================
 * CLIENT INPUT HANDLER
 * =====================================================================
 * Press-based keyboard input is handled via InputEvent.Key in
 * ModKeybindings.onKeyInput.
 * =====================================================================
 */
@Mod.EventBusSubscriber(Dist.CLIENT)
public class ClientInputHandler {

    // No events subscribed here.
}
