// Part of the stand-in host: a plain replacement for Minecraft's UseOnContext, written from the mod's calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Who used which stack on which block face, and where the click landed. */
public class UseOnContext {
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), hitResult);
    }

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
        this.itemStack = itemStack;
        this.level = level;
    }

    protected final BlockHitResult m_43718_() {
        return hitResult;
    }

    public BlockPos m_8083_() {
        return hitResult.m_82425_();
    }

    public Direction m_43719_() {
        return hitResult.m_82434_();
    }

    public Vec3 m_43720_() {
        return hitResult.m_82450_();
    }

    public boolean m_43721_() {
        return hitResult.m_82436_();
    }

    public ItemStack m_43722_() {
        return itemStack;
    }

    @Nullable
    public Player m_43723_() {
        return player;
    }

    public InteractionHand m_43724_() {
        return hand;
    }

    public Level m_43725_() {
        return level;
    }

    /** The horizontal direction the player faces (north without a player). */
    public Direction m_8125_() {
        return player == null ? Direction.NORTH : horizontalFromYaw(player.m_146908_());
    }

    public boolean m_7078_() {
        return player != null && player.m_6144_();
    }

    public float m_7074_() {
        return player == null ? 0.0F : player.m_146908_();
    }

    /** Yaw 0 faces south, 90 west, 180 north, 270 east. */
    static Direction horizontalFromYaw(float yaw) {
        int quarter = Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4);
        switch (quarter) {
            case 0:
                return Direction.SOUTH;
            case 1:
                return Direction.WEST;
            case 2:
                return Direction.NORTH;
            default:
                return Direction.EAST;
        }
    }
}
