// Stand-in for Minecraft's built-in commands that the mod runs through the server's dispatcher (setblock, execute as,
// attribute, data merge entity, particle). Only the forms of the mod's command strings; Commands registers them when its
// dispatcher is made.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static net.minecraft.commands.Commands.m_82127_;
import static net.minecraft.commands.Commands.m_82129_;

public final class BuiltInCommands {
    private static final SimpleCommandExceptionType NO_ENTITY = simple("No matching entity");
    private static final SimpleCommandExceptionType INVALID_ID = simple("Invalid ID");
    private static final SimpleCommandExceptionType EXPECTED_SELECTOR = simple("Expected @s or @e[type=<entity type>]");
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK = dynamic("No block %s");
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY = dynamic("No entity type %s");
    private static final DynamicCommandExceptionType UNKNOWN_ATTRIBUTE = dynamic("No attribute %s");
    private static final DynamicCommandExceptionType UNKNOWN_PARTICLE = dynamic("No particle type %s");
    private static final DynamicCommandExceptionType NOT_LIVING = dynamic("%s is not living");
    private static final DynamicCommandExceptionType NO_ATTRIBUTE = dynamic("The target lacks attribute %s");
    private static final DynamicCommandExceptionType UNKNOWN_KEY = dynamic("The stand-in's data merge does not set '%s'");

    /** The entity NBT keys that data merge sets, as the mod writes them. */
    private static final Set<String> ENTITY_KEYS = Set.of("Invulnerable", "NoAI", "NoGravity", "Silent", "Glowing", "Tags");

    private BuiltInCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        Predicate<CommandSourceStack> op = s -> s.m_6761_(2); // these are all permission level 2 commands
        ArgumentType<Integer> coordinate = IntegerArgumentType.integer(Integer.MIN_VALUE, Integer.MAX_VALUE);
        ArgumentType<Double> number = DoubleArgumentType.doubleArg();

        // setblock <x> <y> <z> <block id>: absolute block coordinates
        dispatcher.register(m_82127_("setblock").requires(op)
                .then(m_82129_("x", coordinate).then(m_82129_("y", coordinate).then(m_82129_("z", coordinate)
                        .then(m_82129_("block", BuiltInCommands::readId).executes(BuiltInCommands::setBlock))))));

        // execute as <targets> run <command>: the rest of the line runs once per target, as that target
        dispatcher.register(m_82127_("execute").requires(op)
                .then(m_82127_("as").then(m_82129_("targets", BuiltInCommands::readSelector)
                        .then(m_82127_("run").then(m_82129_("command", StringArgumentType.greedyString())
                                .executes(c -> executeAs(dispatcher, c)))))));

        // attribute <target> <attribute id> base set <value>
        dispatcher.register(m_82127_("attribute").requires(op)
                .then(m_82129_("target", BuiltInCommands::readSelector).then(m_82129_("attribute", BuiltInCommands::readId)
                        .then(m_82127_("base").then(m_82127_("set")
                                .then(m_82129_("value", number).executes(BuiltInCommands::setBaseValue)))))));

        // data merge entity <target> <nbt>
        dispatcher.register(m_82127_("data").requires(op)
                .then(m_82127_("merge").then(m_82127_("entity").then(m_82129_("target", BuiltInCommands::readSelector)
                        .then(m_82129_("nbt", BuiltInCommands::readCompound).executes(BuiltInCommands::mergeEntity))))));

        // particle <type> <~ ~ ~> <dx> <dy> <dz> <speed> <count> force
        dispatcher.register(m_82127_("particle").requires(op)
                .then(m_82129_("name", BuiltInCommands::readId).then(m_82129_("pos", BuiltInCommands::readRelativePos)
                        .then(m_82129_("dx", number).then(m_82129_("dy", number).then(m_82129_("dz", number)
                                .then(m_82129_("speed", FloatArgumentType.floatArg())
                                        .then(m_82129_("count", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                                                .then(m_82127_("force").executes(BuiltInCommands::particle))))))))));
    }

    // --- the commands ---

    private static int setBlock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("block", ResourceLocation.class);
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) throw UNKNOWN_BLOCK.create(id);
        BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"),
                IntegerArgumentType.getInteger(c, "z"));
        // The game also fails when the position is outside the world or already holds this state;
        // here the block is set whenever the id is known, and the feedback text differs from the
        // game's.
        c.getSource().m_81372_().m_7731_(pos, block.m_49966_(), 2);
        c.getSource().m_288197_(() -> Component.m_237113_("Set " + id + " at " + pos.m_123341_() + " " + pos.m_123342_()
                + " " + pos.m_123343_()), true);
        return 1;
    }

    private static int executeAs(CommandDispatcher<CommandSourceStack> dispatcher, CommandContext<CommandSourceStack> c) {
        String command = StringArgumentType.getString(c, "command");
        int result = 0;
        for (Entity target : c.getArgument("targets", Selector.class).find(c.getSource())) {
            try {
                result += dispatcher.execute(command, c.getSource().m_81329_(target));
            } catch (CommandSyntaxException e) {
                // as in the game, a forked command that fails for one target does not stop the others
            }
        }
        return result;
    }

    private static int setBaseValue(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity target = c.getArgument("target", Selector.class).findSingle(c.getSource());
        if (!(target instanceof LivingEntity living)) throw NOT_LIVING.create(target.m_7755_().getString());
        ResourceLocation id = c.getArgument("attribute", ResourceLocation.class);
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
        if (attribute == null) throw UNKNOWN_ATTRIBUTE.create(id);
        AttributeInstance instance = living.m_21051_(attribute);
        if (instance == null) throw NO_ATTRIBUTE.create(id);
        double value = DoubleArgumentType.getDouble(c, "value");
        instance.m_22100_(value);
        c.getSource().m_288197_(() -> Component.m_237113_(target.m_7755_().getString() + ": " + id
                + " base = " + value), false);
        return 1;
    }

    private static int mergeEntity(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity target = c.getArgument("target", Selector.class).findSingle(c.getSource());
        CompoundTag nbt = c.getArgument("nbt", CompoundTag.class);
        // Unlike the game, which refuses player targets and fails when no value changes, this stub
        // accepts players and reports success each time.
        for (String key : nbt.m_128431_()) if (!ENTITY_KEYS.contains(key)) throw UNKNOWN_KEY.create(key);
        for (String key : nbt.m_128431_()) {
            switch (key) {
                case "Invulnerable" -> target.m_20331_(nbt.m_128471_(key));
                case "NoGravity" -> target.m_20242_(nbt.m_128471_(key));
                case "Silent" -> target.m_20225_(nbt.m_128471_(key));
                case "Glowing" -> target.m_146915_(nbt.m_128471_(key));
                case "NoAI" -> {
                    if (target instanceof Mob mob) mob.m_21557_(nbt.m_128471_(key)); // only mobs read NoAI
                }
                case "Tags" -> { // the list replaces the entity's tags, as loading the merged data does
                    target.m_19880_().clear();
                    for (Tag t : nbt.m_128437_(key, 8)) target.m_20049_(t.m_7916_());
                }
            }
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Merged data into " + target.m_7755_().getString()), true);
        return 1;
    }

    private static int particle(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("name", ResourceLocation.class);
        if (!(ForgeRegistries.PARTICLE_TYPES.getValue(id) instanceof ParticleOptions type)) throw UNKNOWN_PARTICLE.create(id);
        Vec3 pos = c.getSource().m_81371_().m_82549_(c.getArgument("pos", Vec3.class));
        ServerLevel level = c.getSource().m_81372_();
        // The force keyword changes nothing here: this level-wide call is used, while the game
        // sends to each player in forced mode, reaching up to 512 blocks.
        level.m_8767_(type, pos.f_82479_, pos.f_82480_, pos.f_82481_, IntegerArgumentType.getInteger(c, "count"),
                DoubleArgumentType.getDouble(c, "dx"), DoubleArgumentType.getDouble(c, "dy"), DoubleArgumentType.getDouble(c, "dz"),
                FloatArgumentType.getFloat(c, "speed"));
        c.getSource().m_288197_(() -> Component.m_237113_("Sent particle " + id), true);
        return 1;
    }

    // --- the arguments ---

    /** A namespaced id such as minecraft:obsidian (the namespace defaults to minecraft). */
    private static ResourceLocation readId(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        if (id.isEmpty() || id.indexOf(':') != id.lastIndexOf(':')) {
            reader.setCursor(start);
            throw INVALID_ID.createWithContext(reader);
        }
        return new ResourceLocation(id);
    }

    private static boolean isIdChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == '/' || c == ':';
    }

    /** Which entities a selector names: {@code @s} the source's entity, {@code @e[type=...]} every living one of the type. */
    private record Selector(EntityType<?> type) {
        List<Entity> find(CommandSourceStack source) {
            List<Entity> found = new ArrayList<>();
            if (type == null) {
                if (source.m_81373_() != null) found.add(source.m_81373_());
                return found;
            }
            for (ServerLevel level : source.m_81377_().m_129785_())
                for (Entity e : level.allEntities()) if (e.m_6095_() == type && e.m_6084_()) found.add(e);
            return found;
        }

        Entity findSingle(CommandSourceStack source) throws CommandSyntaxException {
            List<Entity> found = find(source);
            if (found.isEmpty()) throw NO_ENTITY.create();
            // The game rejects a selector that can match more than one entity where a single
            // target is needed; this stub takes the first match in level and entity order.
            return found.get(0);
        }
    }

    private static Selector readSelector(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.getRemaining().startsWith("@s")) {
            reader.setCursor(start + 2);
            return new Selector(null);
        }
        if (!reader.getRemaining().startsWith("@e[type=")) throw EXPECTED_SELECTOR.createWithContext(reader);
        reader.setCursor(start + "@e[type=".length());
        ResourceLocation id = readId(reader);
        reader.expect(']');
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) throw UNKNOWN_ENTITY.create(id);
        return new Selector(type);
    }

    /** Three {@code ~} coordinates, each with an optional offset: the offsets from the source's position. */
    private static Vec3 readRelativePos(StringReader reader) throws CommandSyntaxException {
        double[] offset = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) reader.expect(' ');
            reader.expect('~');
            if (reader.canRead() && reader.peek() != ' ') offset[i] = reader.readDouble();
        }
        return new Vec3(offset[0], offset[1], offset[2]);
    }

    /** An NBT compound of byte values ({@code 1b}) and lists of quoted strings, the forms the mod writes. */
    private static CompoundTag readCompound(StringReader reader) throws CommandSyntaxException {
        CompoundTag tag = new CompoundTag();
        reader.expect('{');
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readUnquotedString();
            reader.expect(':');
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                ListTag list = new ListTag();
                while (reader.canRead() && reader.peek() != ']') {
                    list.add(StringTag.m_129297_(reader.readQuotedString()));
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
                tag.m_128365_(key, list);
            } else {
                tag.m_128344_(key, (byte) reader.readInt());
                reader.expect('b');
            }
            if (reader.canRead() && reader.peek() == ',') reader.skip();
        }
        reader.expect('}');
        return tag;
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(String.format(format, value)));
    }
}
