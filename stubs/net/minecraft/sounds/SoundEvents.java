// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the sounds this mod names (the sound engine is the client's).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Each sound's id is its own field name rather than the game's sound id, so comparing one of these
 * ids with a real sound id never matches.
 */
public class SoundEvents {
    public static final SoundEvent f_11669_ = SoundEvent.m_262824_(new ResourceLocation("f_11669_"));
    public static final SoundEvent f_11676_ = SoundEvent.m_262824_(new ResourceLocation("f_11676_"));
    public static final SoundEvent f_11677_ = SoundEvent.m_262824_(new ResourceLocation("f_11677_"));
    public static final SoundEvent f_11726_ = SoundEvent.m_262824_(new ResourceLocation("f_11726_"));
    public static final SoundEvent f_11736_ = SoundEvent.m_262824_(new ResourceLocation("f_11736_"));
    public static final SoundEvent f_11737_ = SoundEvent.m_262824_(new ResourceLocation("f_11737_"));
    public static final SoundEvent f_11738_ = SoundEvent.m_262824_(new ResourceLocation("f_11738_"));
    public static final SoundEvent f_11739_ = SoundEvent.m_262824_(new ResourceLocation("f_11739_"));
    public static final SoundEvent f_11852_ = SoundEvent.m_262824_(new ResourceLocation("f_11852_"));
    public static final SoundEvent f_11860_ = SoundEvent.m_262824_(new ResourceLocation("f_11860_"));
    public static final SoundEvent f_11868_ = SoundEvent.m_262824_(new ResourceLocation("f_11868_"));
    public static final SoundEvent f_11871_ = SoundEvent.m_262824_(new ResourceLocation("f_11871_"));
    public static final SoundEvent f_11891_ = SoundEvent.m_262824_(new ResourceLocation("f_11891_"));
    public static final SoundEvent f_11893_ = SoundEvent.m_262824_(new ResourceLocation("f_11893_"));
    public static final SoundEvent f_11894_ = SoundEvent.m_262824_(new ResourceLocation("f_11894_"));
    public static final SoundEvent f_11911_ = SoundEvent.m_262824_(new ResourceLocation("f_11911_"));
    public static final SoundEvent f_11913_ = SoundEvent.m_262824_(new ResourceLocation("f_11913_"));
    public static final SoundEvent f_11932_ = SoundEvent.m_262824_(new ResourceLocation("f_11932_"));
    public static final SoundEvent f_11937_ = SoundEvent.m_262824_(new ResourceLocation("f_11937_"));
    public static final SoundEvent f_11983_ = SoundEvent.m_262824_(new ResourceLocation("f_11983_"));
    public static final SoundEvent f_12089_ = SoundEvent.m_262824_(new ResourceLocation("f_12089_"));
    public static final SoundEvent f_12090_ = SoundEvent.m_262824_(new ResourceLocation("f_12090_"));
    public static final SoundEvent f_12275_ = SoundEvent.m_262824_(new ResourceLocation("f_12275_"));
    public static final SoundEvent f_12313_ = SoundEvent.m_262824_(new ResourceLocation("f_12313_"));
    public static final SoundEvent f_12316_ = SoundEvent.m_262824_(new ResourceLocation("f_12316_"));
    public static final SoundEvent f_12317_ = SoundEvent.m_262824_(new ResourceLocation("f_12317_"));
    public static final SoundEvent f_12323_ = SoundEvent.m_262824_(new ResourceLocation("f_12323_"));
    public static final SoundEvent f_12346_ = SoundEvent.m_262824_(new ResourceLocation("f_12346_"));
    public static final SoundEvent f_12404_ = SoundEvent.m_262824_(new ResourceLocation("f_12404_"));
    public static final SoundEvent f_12513_ = SoundEvent.m_262824_(new ResourceLocation("f_12513_"));
    public static final SoundEvent f_12554_ = SoundEvent.m_262824_(new ResourceLocation("f_12554_"));
    public static final SoundEvent f_12556_ = SoundEvent.m_262824_(new ResourceLocation("f_12556_"));
    public static final SoundEvent f_12558_ = SoundEvent.m_262824_(new ResourceLocation("f_12558_"));
    public static final SoundEvent f_12563_ = SoundEvent.m_262824_(new ResourceLocation("f_12563_"));
    public static final SoundEvent f_12639_ = SoundEvent.m_262824_(new ResourceLocation("f_12639_"));
    public static final SoundEvent f_144243_ = SoundEvent.m_262824_(new ResourceLocation("f_144243_"));
    public static final SoundEvent f_215771_ = SoundEvent.m_262824_(new ResourceLocation("f_215771_"));
    public static final SoundEvent f_215776_ = SoundEvent.m_262824_(new ResourceLocation("f_215776_"));
}
