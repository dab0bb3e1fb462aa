/*
 * Adds the beamImpact and specialBeamImpact branches under the chrono root, each firing an impact
 * at a parsed Vec3 or at the source's m_81371_ value. The beamImpact forms hand the visuals and
 * effects to MaltruantFactionHelper.playChronosapienImpact, forcing red either through the
 * projectile owner chain or through the red literal. specialBeamImpact does all the work itself,
 * in a fixed order: client pulse and shake packets, ground particles, grayscale packets paired
 * with scheduled server removal inside a radius-5 sphere, then effects, knockback and owner damage
 * within 6 blocks.
 */
package chrono.command;

import chrono.block.BlockRegistry;
import chrono.entity.MaltruantEntity;
import chrono.entity.TimeBeastEntity;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.time.GrayBlockServerManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class BeamImpactCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // Each literal has a bare form, which passes the source's m_81371_ value, and a pos form,
        // which passes the parsed Vec3Argument. Only the explosive forms pass true. The red forms
        // skip owner resolution by going to executeFixedColor with 1, 0, 0.
        LiteralArgumentBuilder<CommandSourceStack> beamImpact = Commands.m_82127_("beamImpact")

                // default base beam impact
                .executes(ctx -> execute(
                        ctx.getSource(),
                        false,
                        ctx.getSource().m_81371_()))

                .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                        .executes(ctx -> execute(
                                ctx.getSource(),
                                false,
                                Vec3Argument.m_120844_(ctx, "pos"))))

                .then(Commands.m_82127_("red")
                        .executes(ctx -> executeFixedColor(
                                ctx.getSource(),
                                false,
                                ctx.getSource().m_81371_(),
                                1.0F, 0.0F, 0.0F))
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                                .executes(ctx -> executeFixedColor(
                                        ctx.getSource(),
                                        false,
                                        Vec3Argument.m_120844_(ctx, "pos"),
                                        1.0F, 0.0F, 0.0F))))

                // explosive impact
                .then(Commands.m_82127_("explosive")
                        .executes(ctx -> execute(
                                ctx.getSource(),
                                true,
                                ctx.getSource().m_81371_()))
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                                .executes(ctx -> execute(
                                        ctx.getSource(),
                                        true,
                                        Vec3Argument.m_120844_(ctx, "pos")))));

        // special red impact
        LiteralArgumentBuilder<CommandSourceStack> specialBeamImpact = Commands.m_82127_("specialBeamImpact")
                .then(Commands.m_82127_("red")
                        .executes(ctx -> executeSpecial(
                                ctx.getSource(),
                                ctx.getSource().m_81371_(),
                                1.0F, 0.0F, 0.0F))
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                                .executes(ctx -> executeSpecial(
                                        ctx.getSource(),
                                        Vec3Argument.m_120844_(ctx, "pos"),
                                        1.0F, 0.0F, 0.0F))));

        // Brigadier merges children registered under the same literal name, so these branches sit
        // beside the chrono children that the other command classes register.
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .then(beamImpact)
                        .then(specialBeamImpact));
    }

    /**
     * Works out who the impact belongs to, then makes exactly one playChronosapienImpact call. It
     * returns 0 only when the source has no entity.
     */
    private static int execute(
            CommandSourceStack source,
            boolean explosive,
            net.minecraft.world.phys.Vec3 impactPos) {

        ServerLevel serverLevel = source.m_81372_();
        Entity impactSource = source.m_81373_();

        if (impactSource == null)
            return 0;

        // 判定来源：直接 / owner / ownerChain
        net.minecraft.world.entity.Entity owner = resolveOwnerChain(impactSource);

        // Because impactSource is non-null here and the chain only steps to non-null owners, owner
        // is never null at this point. Red is forced by the owner's class, or by its m_19880_
        // result containing "time_beast" or "maltruant".
        boolean forceRed = owner instanceof TimeBeastEntity
                || owner instanceof MaltruantEntity
                || (owner != null &&
                        (owner.m_19880_().contains("time_beast")
                                || owner.m_19880_().contains("maltruant")));

        Entity resolvedAttacker = MaltruantFactionHelper.resolveTrueAttacker(impactSource);
        ServerPlayer sourcePlayer = source.m_230896_();
        // A player behind the command source always wins the hint. Only a source without a player
        // falls back to resolveTrueAttacker.
        Entity attackerHint = sourcePlayer != null ? sourcePlayer : resolvedAttacker;

        // This branch passes an explicit 1, 0, 0 colour, while the call after it leaves the colour
        // to the helper. Returning inside the branch keeps the two calls mutually exclusive.
        if (forceRed) {
            MaltruantFactionHelper.playChronosapienImpact(
                    serverLevel,
                    impactPos,
                    explosive,
                    1.0F, 0.0F, 0.0F,
                    impactSource,
                    attackerHint);
            return 1;
        }

        // 非 maltruant → 用默认规则
        MaltruantFactionHelper.playChronosapienImpact(
                serverLevel,
                impactPos,
                explosive,
                impactSource,
                attackerHint);
        return 1;
    }

    // 沿投射物 owner 链追溯到最深层 owner
    private static net.minecraft.world.entity.Entity resolveOwnerChain(net.minecraft.world.entity.Entity entity) {
        // The loop stops at the first entity that is not a Projectile or whose m_19749_ is null. A
        // null input returns null. Example: a projectile owned by a second projectile that is
        // owned by a mob steps twice and returns the mob.
        while (entity instanceof net.minecraft.world.entity.projectile.Projectile proj
                && proj.m_19749_() != null) {
            entity = proj.m_19749_();
        }
        return entity;
    }

    /**
     * Returns three channel floats in the range 0 to 1, or null for null, blank, wrong-length or
     * non-hex input. Example: "#FF8000" becomes 0xFF8000, and the shifts and masks give 255/255 =
     * 1.0, 128/255 ≈ 0.502 and 0.0.
     */
    private static float[] parseHex(String rawHex) {
        if (rawHex == null || rawHex.isBlank()) {
            return null;
        }

        String hex = rawHex.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        // The check runs after the # is stripped, so a short form such as "#F80" is rejected
        // rather than expanded.
        if (hex.length() != 6) {
            return null;
        }

        try {
            int rgb = Integer.parseInt(hex, 16);
            return new float[] {
                    ((rgb >> 16) & 0xFF) / 255.0F,
                    ((rgb >> 8) & 0xFF) / 255.0F,
                    (rgb & 0xFF) / 255.0F
            };
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Uses the same attacker-hint rule as execute, but has no null-source check and no owner
     * resolution, because the caller supplies the colour. It calls the overload with an extra
     * boolean set to false and always returns 1.
     */
    private static int executeFixedColor(
            CommandSourceStack source,
            boolean explosive,
            net.minecraft.world.phys.Vec3 impactPos,
            float red,
            float green,
            float blue) {

        Entity impactSource = source.m_81373_();
        Entity resolvedAttacker = MaltruantFactionHelper.resolveTrueAttacker(impactSource);
        ServerPlayer sourcePlayer = source.m_230896_();
        Entity attackerHint = sourcePlayer != null ? sourcePlayer : resolvedAttacker;
        MaltruantFactionHelper.playChronosapienImpact(
                source.m_81372_(),
                impactPos,
                explosive,
                red,
                green,
                blue,
                false,
                impactSource,
                attackerHint);
        return 1;
    }

    private static int executeSpecial(
            CommandSourceStack source,
            Vec3 impactPos,
            float red,
            float green,
            float blue) {

        ServerLevel level = source.m_81372_();

        Entity impactSource = source.m_81373_();
        // owner is used below both to exclude that entity from the targets and as the damage
        // source. It is null when the source has no entity.
        Entity owner = resolveOwnerChain(impactSource);

        // The (int) casts truncate toward zero, so x = 2.7 becomes block 2 and x = -2.7 becomes
        // -2, not -3. The pulse reaches players within 64 blocks, and the shake that follows
        // reaches those within 48.
        ChronoNetwork.sendToNearbyPlayers(
                new ChronoImpactPulsePacket(
                        impactPos,
                        true,
                        red, green, blue,
                        true,
                        1),
                level,
                new BlockPos((int) impactPos.f_82479_, (int) impactPos.f_82480_, (int) impactPos.f_82481_),
                64.0);

        ChronoNetwork.sendToNearbyPlayers(
                new CameraShakePacket(30, 0.8F),
                level,
                new BlockPos((int) impactPos.f_82479_, (int) impactPos.f_82480_, (int) impactPos.f_82481_),
                48.0);

        BlockPos center = new BlockPos(
                (int) impactPos.f_82479_,
                (int) impactPos.f_82480_,
                (int) impactPos.f_82481_);

        // ===== crater particles =====
        for (int dx = -3; dx <= 3; dx++) {
            // Covers a 7 by 7 grid of 49 columns one block below center. A particle is sent only
            // where the ground block fails m_60795_, and it is placed at that block's top centre.
            for (int dz = -3; dz <= 3; dz++) {

                BlockPos groundPos = center.m_7918_(dx, -1, dz);
                BlockState groundState = level.m_8055_(groundPos);

                if (!groundState.m_60795_()) {
                    level.m_8767_(
                            ParticleTypes.f_123759_,
                            groundPos.m_123341_() + 0.5,
                            groundPos.m_123342_() + 1.0,
                            groundPos.m_123343_() + 0.5,
                            1,
                            0.3, 0.2, 0.3,
                            0.5);
                }
            }
        }

        // ===== grayscale blocks =====
        double grayRange = 5.0;

        // The casts turn 5.0 into 5, so min and max bound an 11 by 11 by 11 cube of 1331
        // positions. The distance check inside the loop trims that cube to a sphere.
        BlockPos min = center.m_7918_(
                (int) -grayRange,
                (int) -grayRange,
                (int) -grayRange);

        BlockPos max = center.m_7918_(
                (int) grayRange,
                (int) grayRange,
                (int) grayRange);

        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {

                    BlockPos targetPos = new BlockPos(x, y, z);

                    // The value is compared with grayRange squared, which is 25. Example: the
                    // offset (3, 4, 0) gives 9 + 16 = 25 and is kept, while (4, 4, 0) gives 32 and
                    // is skipped.
                    if (targetPos.m_123331_(center) > grayRange * grayRange) {
                        continue;
                    }

                    BlockState targetState = level.m_8055_(targetPos);

                    if (shouldPreserveAshTarget(targetState, targetPos, BlockRegistry.ASH_BLOCK.get())) {
                        continue;
                    }

                    // Each block draws its own delay, which staggers the removals. The same value
                    // goes to the packet and to scheduleRemove, so the client's gray effect and
                    // the server's removal keep the same timing.
                    int removeDelay = 20 + level.f_46441_.m_188503_(31);

                    // The packet carries targetState, read before any removal. It goes to players
                    // within 96 blocks, a wider radius than the pulse.
                    ChronoNetwork.sendToNearbyPlayers(
                            new GrayscaleBlockPacket(targetPos, targetState, removeDelay),
                            level,
                            targetPos,
                            96.0);

                    GrayBlockServerManager.scheduleRemove(level, targetPos, removeDelay);
                }
            }
        }

        // ===== damage / status =====
        double impactRange = 6.0;

        // This 12-block cube is only a prefilter. The loop then enforces the real sphere by
        // comparing m_20238_ with 36.
        AABB impactBox = new AABB(
                impactPos.f_82479_ - impactRange,
                impactPos.f_82480_ - impactRange,
                impactPos.f_82481_ - impactRange,
                impactPos.f_82479_ + impactRange,
                impactPos.f_82480_ + impactRange,
                impactPos.f_82481_ + impactRange);

        // Neither owner nor the source entity itself is hit, and m_6084_ must hold. When the
        // source is not a projectile, owner and impactSource are the same entity.
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                impactBox,
                e -> e != owner &&
                        e != impactSource &&
                        e.m_6084_());

        for (LivingEntity target : targets) {

            if (target.m_20238_(impactPos) > impactRange * impactRange) {
                continue;
            }

            // Each of the three effects lasts 100 ticks, about 5 seconds, with amplifiers 3, 2 and
            // 1.
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    100,
                    3,
                    false,
                    true,
                    true));

            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19599_,
                    100,
                    2,
                    false,
                    true,
                    true));

            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19613_,
                    100,
                    1,
                    false,
                    true,
                    true));

            MaltruantFactionHelper.applyDetransform(target);

            Vec3 knockDir = target.m_20182_()
                    .m_82546_(impactPos)
                    .m_82541_();

            // A target standing exactly on impactPos gives a zero-length difference and so no
            // direction. The fixed +Z direction keeps the knockback defined in that case.
            if (knockDir.m_82556_() < 0.0001) {
                knockDir = new Vec3(0, 0, 1);
            }

            // Only the x and z parts of knockDir are passed, with strength 2.5, so the vertical
            // part is dropped.
            target.m_147240_(
                    2.5,
                    -knockDir.f_82479_,
                    -knockDir.f_82481_);

            target.f_19864_ = true;

            // The 6.0 damage is dealt only when owner is a LivingEntity. Any other owner leaves
            // targets with effects, detransform and knockback but no damage.
            if (owner instanceof LivingEntity livingOwner) {
                target.m_6469_(
                        livingOwner.m_269291_().m_269333_(livingOwner),
                        6.0F);
            }
        }

        return 1;
    }

    /**
     * Returns true for blocks the sphere must leave alone. The tests run in order: m_60795_ or
     * already ashBlock, then an m_60800_ value below 0 or at least 45, then either block tag, then
     * an m_7325_ value of at least 1200, then the registry key.
     */
    private static boolean shouldPreserveAshTarget(BlockState state, BlockPos pos, Block ashBlock) {
        if (state.m_60795_() || state.m_60713_(ashBlock)) {
            return true;
        }

        float destroySpeed = state.m_60800_(null, pos);
        if (destroySpeed < 0.0F || destroySpeed >= 45.0F) {
            return true;
        }

        if (state.m_204336_(BlockTags.f_13070_) || state.m_204336_(BlockTags.f_13069_)) {
            return true;
        }

        if (state.m_60734_().m_7325_() >= 1200.0F) {
            return true;
        }

        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // A block with no registry key skips the name checks and is grayed and removed.
        if (blockKey == null) {
            return false;
        }

        String path = blockKey.toString();
        // These are substring tests over the whole namespaced key, so "light" also keeps keys such
        // as light_blue_wool.
        return path.contains("bedrock")
                || path.contains("barrier")
                || path.contains("command_block")
                || path.contains("structure")
                || path.contains("jigsaw")
                || path.contains("light")
                || path.contains("portal")
                || path.contains("end_portal")
                || path.contains("nether_portal");
    }
}
