// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.network.JujutsucraftModVariables: only the members this mod calls.
package net.mcreator.jujutsucraft.network;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import java.util.Map;
import java.util.WeakHashMap;

public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
    });

    // The values live in the one process (client and server of an integrated game share them), so
    // a sync has nothing to send.
    public static void syncPlayerVariables(Entity entity) {
    }

    /** Player variables: attached to every player, saved with it and copied on respawn. */
    public static class PlayerVariables {
        public double PlayerCurseTechnique = 0;
        public double PlayerCurseTechnique2 = 0;
        public double PlayerCursePower = 0;
        public double PlayerCursePowerMAX = 0;
        public double PlayerCursePowerChange = 0;
        public double PlayerSelectCurseTechnique = 0;
        public double PlayerSelectCurseTechniqueCost = 0;
        public double PlayerTechniqueUsedNumber = 0;
        public double PlayerLevel = 0;
        public double PlayerProfession = 0;
        public double friend_num_keep = 0;
        public boolean SecondTechnique = false;
        public boolean noChangeTechnique = false;
        public boolean PhysicalAttack = false;
        public boolean PlayerFlag_A = false;
        public boolean PlayerFlag_B = false;
        public String PlayerSelectCurseTechniqueName = "";
        public String OVERLAY1 = "";
        public String OVERLAY2 = "";

        public void syncPlayerVariables(Entity entity) {
            JujutsucraftModVariables.syncPlayerVariables(entity);
        }

        public CompoundTag writeNBT() {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128347_("PlayerCurseTechnique", PlayerCurseTechnique);
            nbt.m_128347_("PlayerCurseTechnique2", PlayerCurseTechnique2);
            nbt.m_128347_("PlayerCursePower", PlayerCursePower);
            nbt.m_128347_("PlayerCursePowerMAX", PlayerCursePowerMAX);
            nbt.m_128347_("PlayerCursePowerChange", PlayerCursePowerChange);
            nbt.m_128347_("PlayerSelectCurseTechnique", PlayerSelectCurseTechnique);
            nbt.m_128347_("PlayerSelectCurseTechniqueCost", PlayerSelectCurseTechniqueCost);
            nbt.m_128347_("PlayerTechniqueUsedNumber", PlayerTechniqueUsedNumber);
            nbt.m_128347_("PlayerLevel", PlayerLevel);
            nbt.m_128347_("PlayerProfession", PlayerProfession);
            nbt.m_128347_("friend_num_keep", friend_num_keep);
            nbt.m_128379_("SecondTechnique", SecondTechnique);
            nbt.m_128379_("noChangeTechnique", noChangeTechnique);
            nbt.m_128379_("PhysicalAttack", PhysicalAttack);
            nbt.m_128379_("PlayerFlag_A", PlayerFlag_A);
            nbt.m_128379_("PlayerFlag_B", PlayerFlag_B);
            nbt.m_128359_("PlayerSelectCurseTechniqueName", PlayerSelectCurseTechniqueName);
            nbt.m_128359_("OVERLAY1", OVERLAY1);
            nbt.m_128359_("OVERLAY2", OVERLAY2);
            return nbt;
        }

        public void readNBT(CompoundTag nbt) {
            PlayerCurseTechnique = nbt.m_128459_("PlayerCurseTechnique");
            PlayerCurseTechnique2 = nbt.m_128459_("PlayerCurseTechnique2");
            PlayerCursePower = nbt.m_128459_("PlayerCursePower");
            PlayerCursePowerMAX = nbt.m_128459_("PlayerCursePowerMAX");
            PlayerCursePowerChange = nbt.m_128459_("PlayerCursePowerChange");
            PlayerSelectCurseTechnique = nbt.m_128459_("PlayerSelectCurseTechnique");
            PlayerSelectCurseTechniqueCost = nbt.m_128459_("PlayerSelectCurseTechniqueCost");
            PlayerTechniqueUsedNumber = nbt.m_128459_("PlayerTechniqueUsedNumber");
            PlayerLevel = nbt.m_128459_("PlayerLevel");
            PlayerProfession = nbt.m_128459_("PlayerProfession");
            friend_num_keep = nbt.m_128459_("friend_num_keep");
            SecondTechnique = nbt.m_128471_("SecondTechnique");
            noChangeTechnique = nbt.m_128471_("noChangeTechnique");
            PhysicalAttack = nbt.m_128471_("PhysicalAttack");
            PlayerFlag_A = nbt.m_128471_("PlayerFlag_A");
            PlayerFlag_B = nbt.m_128471_("PlayerFlag_B");
            PlayerSelectCurseTechniqueName = nbt.m_128461_("PlayerSelectCurseTechniqueName");
            OVERLAY1 = nbt.m_128461_("OVERLAY1");
            OVERLAY2 = nbt.m_128461_("OVERLAY2");
        }

        /** Copies every field from another player's variables (respawn, dimension change). */
        public void copyFrom(PlayerVariables other) {
            readNBT(other.writeNBT());
        }
    }

    /** Serializable provider of one player's variables. */
    public static class PlayerVariablesProvider implements ICapabilitySerializable<CompoundTag> {
        private final PlayerVariables playerVariables = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            return playerVariables.writeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            playerVariables.readNBT(nbt);
        }
    }

    /** Attaches the player variables to players and carries them over a respawn. */
    @Mod.EventBusSubscriber
    public static class EventBusVariableHandlers {
        @SubscribeEvent
        public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            if (event.getObject() instanceof Player)
                event.addCapability(new ResourceLocation("jujutsucraft", "player_variables"), new PlayerVariablesProvider());
        }

        @SubscribeEvent
        public static void clonePlayer(PlayerEvent.Clone event) {
            Player original = event.getOriginal();
            original.reviveCaps();
            PlayerVariables from = original.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
            PlayerVariables to = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
            // Every field is copied on every clone, whether the player died or is returning from
            // the End. This differs from MCreator's generated handler, which carries
            // non-persistent variables over only when the clone is not from a death.
            to.copyFrom(from);
            original.invalidateCaps();
        }
    }

    /** Map (server-wide) variables. */
    public static class MapVariables {
        /**
         * One instance is kept in memory for each running server, and a single shared instance is
         * used when the level has no server. save and read are never called from here, so values
         * reset when the server stops. This differs from the MapVariables that MCreator generates,
         * which is SavedData stored in the overworld's data storage.
         */
        private static final Map<MinecraftServer, MapVariables> BY_SERVER = new WeakHashMap<>();
        private static final MapVariables NO_SERVER = new MapVariables();

        public double DomainExpansionRadius = 16.0;

        public static MapVariables get(LevelAccessor world) {
            MinecraftServer server = world == null ? null : world.m_7654_();
            if (server == null) return NO_SERVER;
            synchronized (BY_SERVER) {
                return BY_SERVER.computeIfAbsent(server, s -> new MapVariables());
            }
        }

        // The values are shared in-process, so there is nothing to send.
        public void syncData(LevelAccessor world) {
        }

        public CompoundTag save(CompoundTag nbt) {
            nbt.m_128347_("DomainExpansionRadius", DomainExpansionRadius);
            return nbt;
        }

        public void read(CompoundTag nbt) {
            DomainExpansionRadius = nbt.m_128459_("DomainExpansionRadius");
        }
    }
}
