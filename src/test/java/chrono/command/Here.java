package chrono.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import chrono.TestGame;
import chrono.entity.render.GrayBlockEffect;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/** Small helpers shared by this area's tests (x 1000-1999). */
final class Here {

    private Here() {
    }

    /** A fresh game with the player standing at (x, 64, z): nearby-player packets need it here. */
    static ServerPlayer standAt(double x, double z) {
        // reset puts the player at the start position, so the move must come after it.
        TestGame.reset();
        ServerPlayer player = TestGame.player();
        player.m_6021_(x, 64, z);
        return player;
    }

    /** Runs a typed command as the example server does and gives its result. */
    static int cmd(String line) {
        // Runs as the player's own source, so its permission level and position apply.
        return TestGame.host().server().m_129892_().performPrefixedCommand(TestGame.player().m_20203_(), line);
    }

    static ServerLevel level() {
        return TestGame.level();
    }

    static Villager summon(int x, int z) {
        cmd("/summon minecraft:villager " + x + " 64 " + z);
        // The box is one block wide around the column and y 63-66. Exactly one villager must be
        // found, so one left at the same spot fails the test.
        List<Villager> found = level().m_6443_(Villager.class, new AABB(x - 0.5, 63, z - 0.5, x + 0.5, 66, z + 0.5), e -> true);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Sets a vanilla block by id, with air above it. */
    static BlockPos set(int x, int y, int z, String block) {
        BlockPos p = TestGame.pos(x, y, z);
        // Only minecraft ids resolve here. The second call puts air above the placed block.
        level().m_7731_(p, ForgeRegistries.BLOCKS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", block)).m_49966_(), 3);
        level().m_7731_(p.m_7494_(), ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse("minecraft:air")).m_49966_(), 3);
        return p;
    }

    /** The block's id, "ash_block" for the mod's ash. */
    static String id(BlockPos p) {
        // Only the path is kept, so chrono's ash reads as "ash_block" beside vanilla ids.
        return ForgeRegistries.BLOCKS.getKey(level().m_8055_(p).m_60734_()).m_135815_();
    }

    static List<String> messagesSince(int from) {
        List<String> all = TestGame.player().receivedMessages();
        // A subList is a view of the received list: take it after the messages arrive, not before.
        return all.subList(from, all.size());
    }

    /** The client's grey-block store, keyed by position. */
    static Map<BlockPos, ?> grayBlocks() {
        return privateStatic(GrayBlockEffect.class, "BLOCKS");
    }

    /** Client stores are private: read them as their renderer does. */
    @SuppressWarnings("unchecked")
    static <T> T privateStatic(Class<?> owner, String name) {
        try {
            // getDeclaredField sees only fields declared on owner itself, not inherited ones.
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // A null receiver works because the field is static.
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails rather than errors.
            throw new AssertionError(e);
        }
    }
}
