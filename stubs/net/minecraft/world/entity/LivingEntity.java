// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: only the members this mod calls. Health, attributes, equipment,
// effects (counting down, expiring) and damage run through Forge's hooks in Forge's order.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.*;

import java.util.*;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float lastHurt;
    private boolean dead;
    public int f_20916_; // hurtTime
    public int f_20919_; // deathTime
    public float f_20883_, f_20885_; // yBodyRot, yHeadRot
    public float f_20884_, f_20886_; // yBodyRotO, yHeadRotO
    public boolean f_20911_; // swinging
    public InteractionHand f_20912_; // swingingArm
    private LivingEntity lastHurtMob;
    public float f_20921_; // attackAnim
    public float m_20998_(float partialTick) { return 0.0f; } // getSwimAmount (never swimming here)
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = DefaultAttributes.m_22297_(type);
        // With no defaults registered for the type, this falls back to the base living attributes,
        // where Minecraft has no such fallback.
        attributes = new AttributeMap(s != null ? s : m_21183_().m_22265_());
        health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() { // createLivingAttributes
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() { // defineSynchedData
    }

    /**
     * Saves and loads nothing here, while Minecraft saves health, effects and attributes; only
     * m_20240_ writes Health, and nothing reads it back.
     */
    @Override
    public void m_7380_(CompoundTag tag) { // addAdditionalSaveData
    }

    @Override
    public void m_7378_(CompoundTag tag) { // readAdditionalSaveData
    }

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public Iterable<ItemStack> m_6168_() { // getArmorSlots
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); } // getItemBySlot

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); } // setItemSlot

    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; } // getMainArm

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); } // getOffhandItem

    public ItemStack m_21120_(InteractionHand hand) { // getItemInHand
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) { // setItemInHand
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public RandomSource m_217043_() { return f_19796_; } // getRandom
    public DamageSources m_269291_() { return m_9236_().m_269111_(); } // damageSources
    public MobType m_6336_() { return MobType.f_21640_; } // getMobType

    public AttributeMap m_21204_() { return attributes; } // getAttributes
    public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); } // getAttribute
    public double m_21133_(Attribute a) { return attributes.m_22181_(a); } // getAttributeValue
    public double m_21172_(Attribute a) { return attributes.m_22185_(a); } // getAttributeBaseValue

    public float m_21223_() { return health; } // getHealth
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth
    public void m_21153_(float h) { health = Math.max(0, Math.min(h, m_21233_())); } // setHealth
    public boolean m_21224_() { return health <= 0; } // isDeadOrDying
    public LivingEntity m_21188_() { return lastHurtByMob; } // getLastHurtByMob
    public void m_6703_(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = f_19797_; } // setLastHurtByMob
    public int m_21213_() { return lastHurtByMobTimestamp; } // getLastHurtByMobTimestamp (tick count when last hurt by a mob)
    public LivingEntity m_21214_() { return lastHurtMob; } // getLastHurtMob
    public void m_21335_(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; } // setLastHurtMob
    @Override
    public void m_5618_(float r) { f_20883_ = r; } // setYBodyRot
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); } // swing
    public void m_21011_(InteractionHand hand, boolean updateSelf) { // swing (animation only)
        f_20911_ = true;
        f_20912_ = hand;
    }

    /** Whether a straight line from this entity's eyes to the other's eyes passes no solid block. */
    public boolean m_142582_(Entity other) { // hasLineOfSight
        if (other.m_9236_() != m_9236_()) return false;
        net.minecraft.world.phys.Vec3 from = m_146892_(), to = other.m_146892_();
        if (from.m_82554_(to) > 128.0) return false;
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0; } // isAlive

    @Override
    public boolean m_6087_() { return !m_213877_(); } // isPickable

    public void m_5634_(float amount) { // heal
        LivingHealEvent e = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        if (e.getAmount() > 0 && health > 0) m_21153_(health + e.getAmount());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        // Unlike Minecraft, the attack event posts after these checks, and m_20147_ ignores the
        // source, so no damage gets past invulnerability.
        if (m_9236_().m_5776_() || m_21224_() || m_213877_() || m_20147_()) return false;
        if (m_20147_()) return false; // invulnerable
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            f_20916_ = 10;
            actuallyHurt(source, amount);
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
            attacker.lastHurtMob = this;
        }
        if (health <= 0) m_6667_(source);
        return true;
    }

    /**
     * No armor, effect or absorption reduction runs between the events as in Minecraft, and a
     * negative amount raises health past the maximum, which Minecraft's setHealth would cap.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount != 0) health = Math.max(0, health - amount);
    }

    /**
     * The dead check comes before the event, so it posts once; no loot, experience or kill credit
     * follows, unlike Minecraft.
     */
    public void m_6667_(DamageSource source) { // die
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
    }


    // Effects
    public Collection<MobEffectInstance> m_21220_() { return new ArrayList<>(activeEffects.values()); } // getActiveEffects
    public Map<MobEffect, MobEffectInstance> m_21221_() { return activeEffects; } // getActiveEffectsMap
    public boolean m_21023_(MobEffect e) { return activeEffects.containsKey(e); } // hasEffect
    public MobEffectInstance m_21124_(MobEffect e) { return activeEffects.get(e); } // getEffect
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); } // addEffect

    /**
     * Unlike Minecraft, no Applicable event or immunity check runs first, and adding or updating
     * never applies the effect's attribute modifiers, though removal undoes them.
     */
    public boolean m_147207_(MobEffectInstance inst, Entity source) { // addEffect
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old == null ? null : new MobEffectInstance(old), inst, source));
        if (old == null) {
            activeEffects.put(inst.m_19544_(), inst);
            return true;
        }
        return old.m_19558_(inst);
    }

    public void m_147215_(MobEffectInstance inst, Entity source) { // forceAddEffect
        activeEffects.put(inst.m_19544_(), inst);
    }

    public boolean m_21195_(MobEffect e) { // removeEffect
        MobEffectInstance inst = activeEffects.get(e);
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, e, inst))) return false;
        MobEffectInstance removed = activeEffects.remove(e);
        if (removed != null) onEffectRemoved(removed);
        return removed != null;
    }

    /** The server side lets an ended effect undo what it did. */
    private void onEffectRemoved(MobEffectInstance inst) {
        if (m_9236_() != null && !m_9236_().m_5776_()) inst.m_19544_().m_6386_(this, attributes, inst.m_19564_());
    }

    public boolean m_21219_() { // removeAllEffects
        boolean any = false;
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) any |= m_21195_(e);
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(inst.m_19544_()) != inst) continue;
            if (!inst.m_19552_(this, () -> { })) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
                if (activeEffects.remove(inst.m_19544_(), inst)) onEffectRemoved(inst);
            }
        }
    }

    @Override
    public void m_8119_() { // tick
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (!m_213877_()) m_8107_();
    }

    @Override
    public void m_6075_() { // baseTick
        super.m_6075_();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (m_21224_()) {
            if (++f_20919_ >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) m_142687_(RemovalReason.KILLED);
        } else if (!m_9236_().m_5776_()) {
            tickEffects();
        }
    }

    public void m_8107_() { // aiStep
        m_7023_(net.minecraft.world.phys.Vec3.f_82478_);
    }

    /**
     * The travel vector is ignored, so entities never move by their own input; only 0.91
     * horizontal and 0.98 vertical drag follow, without Minecraft's ground friction.
     */
    public void m_7023_(net.minecraft.world.phys.Vec3 travel) { // travel
        applyMotion(0.08);
        m_20256_(m_20184_().m_82542_(0.91, 0.98, 0.91));
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        return super.m_20240_(tag);
    }

}
