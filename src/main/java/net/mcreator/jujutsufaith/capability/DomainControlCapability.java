/*
 * Stores a set of domain settings (three radii, a sure-hit toggle with damage multiplier and
 * selected skill index, and three feature flags) as a Forge capability that persists to NBT.
 * Provider owns one Implementation, hands it out through a LazyOptional only when asked for
 * INSTANCE, and forwards save and load to it. The setters clamp the numeric values into fixed
 * ranges, while loading from a tag writes the fields directly.
 */
package net.mcreator.jujutsufaith.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class DomainControlCapability {
   /**
    * Capability handle resolved by CapabilityManager from the token's generic type; Provider
    * compares queries against it by identity to decide whether to answer.
    */
   public static final Capability<DomainControlCapability.IDomainControl> INSTANCE = CapabilityManager.get(new CapabilityToken<DomainControlCapability.IDomainControl>() {
   });
   public static final ResourceLocation KEY = new ResourceLocation("jujutsufaith", "domain_control");
   /**
    * Defaults and bounds for the settings. Implementation's field initializers and setter clamps
    * use matching literals rather than these constants, so editing a constant here changes neither
    * the stored defaults nor the ranges enforced.
    */
   public static final double DEFAULT_RADIUS = 100.0;
   public static final double DEFAULT_CLOSED_RADIUS = 23.0;
   public static final double DEFAULT_NPC_RADIUS = 23.0;
   public static final double MIN_RADIUS = 1.0;
   public static final double MAX_RADIUS = 250.0;
   public static final double CLOSED_MAX_RADIUS = 35.0;
   public static final double NPC_MAX_RADIUS = 50.0;
   public static final boolean DEFAULT_SURE_HIT = true;
   public static final double DEFAULT_SURE_HIT_MULTIPLIER = 1.0;
   /**
    * The same -1 is what deserializeNBT falls back to when the selectedSureHitSkill key is absent.
    */
   public static final int DEFAULT_SURE_HIT_SKILL = -1;
   public static final boolean DEFAULT_JOGO_LAVA = true;
   public static final boolean DEFAULT_DAGON_SEA = true;
   public static final boolean DEFAULT_HANAMI_FLORA = true;

   /**
    * Extending INBTSerializable makes every implementation responsible for saving and loading
    * itself as a CompoundTag.
    */
   public interface IDomainControl extends INBTSerializable<CompoundTag> {
      double getDomainRadius();

      void setDomainRadius(double radius);

      double getClosedDomainRadius();

      void setClosedDomainRadius(double radius);

      boolean isSureHitEnabled();

      void setSureHitEnabled(boolean enabled);

      double getSureHitDamageMultiplier();

      void setSureHitDamageMultiplier(double multiplier);

      int getSelectedSureHitSkill();

      void setSelectedSureHitSkill(int skillIndex);

      double getNpcDomainRadius();

      void setNpcDomainRadius(double radius);

      boolean isJogoLavaEnabled();

      void setJogoLavaEnabled(boolean enabled);

      boolean isDagonSeaCreaturesEnabled();

      void setDagonSeaCreaturesEnabled(boolean enabled);

      boolean isHanamiFloraEnabled();

      void setHanamiFloraEnabled(boolean enabled);
   }

   /**
    * Fields start at the values listed above, so a fresh instance and one loaded from a tag
    * lacking the optional keys agree on those keys.
    */
   public static class Implementation implements DomainControlCapability.IDomainControl {
      private double domainRadius = 100.0;
      private double closedDomainRadius = 23.0;
      private boolean sureHitEnabled = true;
      private double sureHitDamageMultiplier = 1.0;
      private int selectedSureHitSkill = -1;
      private double npcDomainRadius = 23.0;
      private boolean jogoLavaEnabled = true;
      private boolean dagonSeaCreaturesEnabled = true;
      private boolean hanamiFloraEnabled = true;

      @Override
      public double getDomainRadius() {
         return this.domainRadius;
      }

      @Override
      public void setDomainRadius(double radius) {
         // Clamps to the range 1 to 250: 300 stores 250, 0.5 stores 1.0, and any negative value
         // stores 1.0.
         this.domainRadius = Math.min(250.0, Math.max(1.0, radius));
      }

      @Override
      public double getClosedDomainRadius() {
         return this.closedDomainRadius;
      }

      @Override
      public void setClosedDomainRadius(double radius) {
         // The closed radius has a tighter ceiling of 35: 40 stores 35, while 10 stores 10
         // unchanged.
         this.closedDomainRadius = Math.min(35.0, Math.max(1.0, radius));
      }

      @Override
      public boolean isSureHitEnabled() {
         return this.sureHitEnabled;
      }

      @Override
      public void setSureHitEnabled(boolean enabled) {
         this.sureHitEnabled = enabled;
      }

      @Override
      public double getSureHitDamageMultiplier() {
         return this.sureHitDamageMultiplier;
      }

      @Override
      public void setSureHitDamageMultiplier(double multiplier) {
         // Bounds are 0.1 to 10, with no matching constant above; 12 stores 10 and 0.05 stores
         // 0.1.
         this.sureHitDamageMultiplier = Math.max(0.1, Math.min(10.0, multiplier));
      }

      @Override
      public int getSelectedSureHitSkill() {
         return this.selectedSureHitSkill;
      }

      @Override
      public void setSelectedSureHitSkill(int skillIndex) {
         // Stored as given with no range check, so any int, including values below -1, is kept.
         this.selectedSureHitSkill = skillIndex;
      }

      @Override
      public double getNpcDomainRadius() {
         return this.npcDomainRadius;
      }

      @Override
      public void setNpcDomainRadius(double radius) {
         // Clamps to the range 1 to 50, so 60 stores 50.
         this.npcDomainRadius = Math.min(50.0, Math.max(1.0, radius));
      }

      @Override
      public boolean isJogoLavaEnabled() {
         return this.jogoLavaEnabled;
      }

      @Override
      public void setJogoLavaEnabled(boolean enabled) {
         this.jogoLavaEnabled = enabled;
      }

      @Override
      public boolean isDagonSeaCreaturesEnabled() {
         return this.dagonSeaCreaturesEnabled;
      }

      @Override
      public void setDagonSeaCreaturesEnabled(boolean enabled) {
         this.dagonSeaCreaturesEnabled = enabled;
      }

      @Override
      public boolean isHanamiFloraEnabled() {
         return this.hanamiFloraEnabled;
      }

      @Override
      public void setHanamiFloraEnabled(boolean enabled) {
         this.hanamiFloraEnabled = enabled;
      }

      @Override
      public CompoundTag serializeNBT() {
         // Writes all nine fields under keys equal to their names. deserializeNBT reads the same
         // keys, so renaming a key here requires renaming it there.
         CompoundTag tag = new CompoundTag();
         tag.m_128347_("domainRadius", this.domainRadius);
         tag.m_128347_("closedDomainRadius", this.closedDomainRadius);
         tag.m_128379_("sureHitEnabled", this.sureHitEnabled);
         tag.m_128347_("sureHitDamageMultiplier", this.sureHitDamageMultiplier);
         tag.m_128405_("selectedSureHitSkill", this.selectedSureHitSkill);
         tag.m_128347_("npcDomainRadius", this.npcDomainRadius);
         tag.m_128379_("jogoLavaEnabled", this.jogoLavaEnabled);
         tag.m_128379_("dagonSeaCreaturesEnabled", this.dagonSeaCreaturesEnabled);
         tag.m_128379_("hanamiFloraEnabled", this.hanamiFloraEnabled);
         return tag;
      }

      @Override
      public void deserializeNBT(CompoundTag tag) {
         // The first four keys are read without a presence check, while the remaining five fall
         // back to the field defaults when missing. All values come straight from the tag and
         // bypass the setters, so an out-of-range radius or multiplier in saved data is kept as
         // is.
         this.domainRadius = tag.m_128459_("domainRadius");
         this.closedDomainRadius = tag.m_128459_("closedDomainRadius");
         this.sureHitEnabled = tag.m_128471_("sureHitEnabled");
         this.sureHitDamageMultiplier = tag.m_128459_("sureHitDamageMultiplier");
         this.selectedSureHitSkill = tag.m_128441_("selectedSureHitSkill") ? tag.m_128451_("selectedSureHitSkill") : -1;
         this.npcDomainRadius = tag.m_128441_("npcDomainRadius") ? tag.m_128459_("npcDomainRadius") : 23.0;
         this.jogoLavaEnabled = tag.m_128441_("jogoLavaEnabled") ? tag.m_128471_("jogoLavaEnabled") : true;
         this.dagonSeaCreaturesEnabled = tag.m_128441_("dagonSeaCreaturesEnabled") ? tag.m_128471_("dagonSeaCreaturesEnabled") : true;
         this.hanamiFloraEnabled = tag.m_128441_("hanamiFloraEnabled") ? tag.m_128471_("hanamiFloraEnabled") : true;
      }
   }

   public static class Provider implements ICapabilitySerializable<CompoundTag> {
      /**
       * Each provider owns exactly one Implementation, and the LazyOptional below hands out that
       * same object. Changes made through the capability are therefore exactly what serializeNBT
       * saves.
       */
      private final DomainControlCapability.Implementation impl = new DomainControlCapability.Implementation();
      private final LazyOptional<DomainControlCapability.IDomainControl> instance = LazyOptional.of(() -> this.impl);

      @NotNull
      public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
         // The side argument is ignored, and any other capability gets an empty optional. cast()
         // retypes the optional to the requested T, which holds only because cap was matched to
         // INSTANCE.
         return cap == DomainControlCapability.INSTANCE ? this.instance.cast() : LazyOptional.empty();
      }

      @Override
      public CompoundTag serializeNBT() {
         // Save and load delegate straight to the shared Implementation, so the tag format is
         // defined in one place.
         return this.impl.serializeNBT();
      }

      @Override
      public void deserializeNBT(CompoundTag nbt) {
         this.impl.deserializeNBT(nbt);
      }
   }
}
