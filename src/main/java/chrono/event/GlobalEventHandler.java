/*
 * Feeds server-side game events (pickups, tosses, explosions, block changes, deaths, spawns,
 * projectiles) into the shared TimeManager so they can be recorded, and blocks pickups and new
 * explosions while a rewind runs. It also runs the TIME_REBORN chestplate enchantment: a lethal
 * hit is cancelled, a per-player cooldown is stored, sound and effect packets are sent, and a
 * rewind is started. Projectile launch items are found through a chain of strategies: reflective
 * accessors cached per projectile class, then the owner's hands, then a placeholder stack. The two
 * static concurrent maps are the only state this class holds itself.
 */
package chrono.event;

import chrono.enchantment.EnchantmentsRegistry;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.GrayScalePacket;
import chrono.network.packet.TimeRebornCooldownPacket;
import chrono.time.TimeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "chrono")
public class GlobalEventHandler {

    // 缓存反射解析结果，避免每次事件重复扫描方法/字段。
    private static final Map<Class<?>, ProjectileItemAccessors> PROJECTILE_ITEM_ACCESSOR_CACHE = new ConcurrentHashMap<>();
    /**
     * Maps a player UUID to the level game time at which TIME_REBORN may trigger again; only
     * onLivingDamage reads or writes it, and each trigger overwrites the player's entry.
     */
    private static final Map<UUID, Long> TIME_REBORN_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Added to the current game time on trigger, e.g. triggering at time 10000 stores 13600, and
     * further lethal hits are not caught while the time is below 13600.
     */
    private static final int TIME_REBORN_COOLDOWN_TICKS = 3600;

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        // 回溯时禁止任何新的掉落物被拾取。
        if (TimeManager.get().isRewinding()) {
            event.setCanceled(true);
            return;
        }
        // Only server players are recorded; the stack is taken from the picked-up item entity
        // through m_32055_.
        if (event.getEntity() instanceof ServerPlayer sp) {
            TimeManager.get().recordPickUp(sp, event.getItem().m_32055_());
        }
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // A toss during a rewind is not cancelled, only left unrecorded, so the item still drops.
        if (TimeManager.get().isRewinding())return;
        if (event.getPlayer() instanceof ServerPlayer sp) {
            // The tossed item entity's UUID is stored together with its stack.
            TimeManager.get().recordDrop(sp,event.getEntity().m_20148_(),event.getEntity().m_32055_());
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Detonate carries the final affected block list, so recording here captures what the
        // explosion actually touches.
        if (TimeManager.get().isRewinding()) return;
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // 记录爆炸影响到的方块变化。
            TimeManager.get().recordBlockChanges(serverLevel, event.getAffectedBlocks());
        }
    }

    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        // 回溯时取消新的爆炸。
        if (TimeManager.get().isRewinding()) {
            // Cancelling Start stops the explosion before it detonates, so onExplosion never sees
            // it.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // 回溯期间不记录方块变化。
        if (!event.getLevel().m_5776_() && !TimeManager.get().isRewinding()) {
            if (event.getLevel() instanceof ServerLevel sl) {
                // event.getState() is the state being broken, so the record holds what stood there
                // before the break.
                TimeManager.get().recordBlockChange(sl, event.getPos(), event.getState());
            }
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // 回溯期间不记录方块变化。
        if (!event.getLevel().m_5776_() && !TimeManager.get().isRewinding()) {
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                // The snapshot's replaced block is the state before placement, matching
                // onBlockBreak, which also records the prior state.
                net.minecraft.world.level.block.state.BlockState replacedState =
                        event.getBlockSnapshot().getReplacedBlock();
                BlockPos pos = event.getPos();
                TimeManager.get().recordBlockChange(serverLevel, pos, replacedState);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // Nothing runs when the level's f_46443_ flag is set.
        if (event.getEntity().m_9236_().f_46443_) return;

        if (event.getEntity() instanceof ServerPlayer player) {

            // 1. 检查胸甲上的时间重生附魔
            net.minecraft.world.item.ItemStack chestplate = player.m_6844_(EquipmentSlot.CHEST);
            // Chestplates that fail the m_41793_ check are skipped before the enchantment level
            // lookup.
            if (!chestplate.m_41793_()) return;

            int level = EnchantmentHelper.getTagEnchantmentLevel(EnchantmentsRegistry.TIME_REBORN.get(), chestplate);

            if (level <= 0) return; // 没有时间重生附魔

            float damage = event.getAmount();
            float currentHealth = player.m_21223_();

            // 2. 判断是否致命伤
            boolean isFatal = (currentHealth - damage) <= 0;

            // A lethal hit during an ongoing rewind skips this branch and reaches only the dodge
            // roll below.
            if (isFatal && !TimeManager.get().isRewinding()) {
                long now = player.m_9236_().m_46467_();
                Long cooldownExpire = TIME_REBORN_COOLDOWNS.get(player.m_20148_());
                // Still on cooldown: returning here leaves the event uncancelled and also skips
                // the dodge roll.
                if (cooldownExpire != null && now < cooldownExpire) {
                    return;
                }

                // 【触发逻辑】
                event.setCanceled(true); // 阻止死亡（取消事件）

                // The cooldown is stored before any effect is sent, and the client gets the same
                // expiry tick so it can show the remaining time.
                long expireTick = now + TIME_REBORN_COOLDOWN_TICKS;
                TIME_REBORN_COOLDOWNS.put(player.m_20148_(), expireTick);
                ChronoNetwork.sendToPlayer(new TimeRebornCooldownPacket(expireTick), player);

                // 播放自定义音效
                net.minecraft.sounds.SoundEvent timeRestore = net.minecraft.sounds.SoundEvent.m_262824_(
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("chrono_machina", "time_restore")
                );

                // 参数：玩家位置，音效，分类，音量，音调
                player.m_9236_().m_5594_(null, player.m_20183_(), timeRestore,
                        SoundSource.HOSTILE, 2.0F, 0.8F);

                // Colour components come from the player's scoreboard; a missing objective yields
                // 100, i.e. 1.0.
                Scoreboard sb = player.m_36329_();
                // 读取记分板分数 (0-100)，并转换为 0-1 的颜色分量
                float r = getChronoScore(sb, player, "chrono_r") / 100.0f;
                // There is no clamping, e.g. a score of 50 gives 0.5 and a score of 150 gives 1.5.
                float g = getChronoScore(sb, player, "chrono_g") / 100.0f;
                float b = getChronoScore(sb, player, "chrono_b") / 100.0f;

                Vec3 pos = player.m_20182_();

                // The pulse goes to every client in the player's level, while the grayscale packet
                // below goes only to the triggering player.
                ChronoImpactPulsePacket pulsePacket =
                        new ChronoImpactPulsePacket(pos.f_82479_, pos.f_82480_, pos.f_82481_, true, r, g, b, true, 1);

                if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                    ChronoNetwork.sendToAllClients(pulsePacket, serverLevel);
                }

                ChronoNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new GrayScalePacket(0.25f, r, g, b)
                );

                // 开始倒流
                if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                    // 通过反射获取 TimeManager 的 MAX_HISTORY，失败时使用 200
                    int historySize = getHistorySize();
                    // The rewind starts from the player's current position, with a length taken
                    // from TimeManager's MAX_HISTORY.
                    TimeManager.get().startRewind(serverLevel, player.m_20182_(), historySize, player);
                }

                // Returning keeps a caught lethal hit from also reaching the dodge roll.
                return;
            }

            // 非致命伤害有 10% 几率被闪避
            if (!event.isCanceled() && player.m_217043_().m_188501_() < 0.1f) {
                event.setCanceled(true);
            }
        }
    }

    // 辅助方法：反射获取 MAX_HISTORY
    private static int getHistorySize() {
        // f.get(null) reads a static field; any failure, such as a missing field, a non-Number
        // value or a non-static field, falls through to 200.
        try {
            java.lang.reflect.Field f = TimeManager.class.getDeclaredField("MAX_HISTORY");
            f.setAccessible(true);
            return ((Number) f.get(null)).intValue();
        } catch (Exception e) {
            return 200; // 降级默认值
        }
    }

    /**
     * 读取计分板分数；计分板项不存在时返回 100
     */
    private static int getChronoScore(Scoreboard sb, ServerPlayer player, String objName) {
        Objective obj = sb.m_83477_(objName);
        if (obj == null) return 100; // 如果没建计分板项，默认返回 100 (100%亮度)
        // The score is looked up under the player's m_6302_ name for the found objective.
        return sb.m_83471_(player.m_6302_(), obj).m_83400_();
    }


    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // 在每tick的最后阶段执行
        if (event.phase == TickEvent.Phase.END && event.getServer() != null) {
            TimeManager.get().onServerTick(event.getServer());
            // 检查并恢复主控领主信息
            MaltruantFactionHelper.checkAndRestoreMasterControl(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onLivingExperienceDrop(net.minecraftforge.event.entity.living.LivingExperienceDropEvent event) {
        if (!(event.getEntity().m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            // Experience drops outside a server level are not tracked.
            return;
        }

        int xpAmount = event.getDroppedExperience();
        // Deaths that drop no experience are not queued.
        if (xpAmount <= 0) {
            return;
        }

        net.minecraft.world.entity.Entity entity = event.getEntity();

        // Entities carrying any of these three tags (via m_19880_) are excluded from experience
        // tracking.
        if (entity.m_19880_().contains("chrono_altar_offering")
            || entity.m_19880_().contains("Maltruant")
            || entity.m_19880_().contains("time_beast")) {
            return;
        }

        // Queues the dead entity's UUID and position; later XP orbs are offered to
        // tryRecordDeathXpOrb in onEntityJoin.
        TimeManager.get().queueDeathExperienceTracking(serverLevel, entity.m_20148_(), entity.m_20182_());
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // 如果正在回溯，将生成的实体UUID添加到记录中
            if (TimeManager.get().isRewinding()) {
                // During a rewind every joining entity is collected, and returning here keeps XP
                // orbs and projectiles spawned by the rewind from being recorded.
                TimeManager.get().getRewindingSpawnedEntities().add(event.getEntity().m_20148_());
                return;
            }

            if (event.getEntity() instanceof net.minecraft.world.entity.ExperienceOrb experienceOrb) {
                // Orbs stop here and never reach the projectile branch.
                TimeManager.get().tryRecordDeathXpOrb(serverLevel, experienceOrb);
                return;
            }

            if (event.getEntity() instanceof net.minecraft.world.entity.projectile.Projectile p) {
                Entity owner = p.m_19749_();
                // Only projectiles whose owner is a server player have their launch recorded.
                if (owner instanceof ServerPlayer player) {
                    try {
                        ItemStack launchItem = getProjectileLaunchItemUniversal(p);
                        if (!launchItem.m_41619_()) {
                            // Stores the player's UUID, the projectile's UUID, the resolved stack
                            // and the projectile's registry key as a string.
                            TimeManager.get().recordProjectileLaunch(player.m_20148_(), p.m_20148_(), launchItem, net.minecraft.world.entity.EntityType.m_20613_(p.m_6095_()).toString());
                        }
                    } catch (Throwable ignored) {
                        // 某些第三方投射物可能不暴露可识别物品，忽略即可。
                    }
                }
            }
        }
    }

    /**
     * 通用方法获取投射物发射物品（使用反射处理所有可能的类型）
     */
    private static ItemStack getProjectileLaunchItemUniversal(net.minecraft.world.entity.projectile.Projectile projectile) {
        // Reflection runs once per concrete projectile class; later projectiles of the same class
        // reuse the cached accessors.
        ProjectileItemAccessors accessors = PROJECTILE_ITEM_ACCESSOR_CACHE.computeIfAbsent(projectile.getClass(), GlobalEventHandler::resolveProjectileItemAccessors);

        // 1. 优先从投射物对象本身解析（不依赖 owner）
        ItemStack resolvedFromProjectile = tryResolveProjectileItem(projectile, accessors);
        // A stack from the projectile itself is preferred over anything the owner holds.
        if (!resolvedFromProjectile.m_41619_()) {
            return resolvedFromProjectile;
        }

        // 2. 回退到发射者手持物
        Entity owner = projectile.m_19749_();
        // Main hand is tried before off hand; non-living owners skip straight to the placeholder.
        if (owner instanceof LivingEntity livingOwner) {
            ItemStack mainHand = livingOwner.m_21205_();
            if (!mainHand.m_41619_()) {
                return mainHand.m_41777_();
            }

            ItemStack offHand = livingOwner.m_21206_();
            if (!offHand.m_41619_()) {
                return offHand.m_41777_();
            }
        }

        // 3. 兜底为占位物品
        try {
            // The placeholder is labelled with the entity type key; if building it throws, the
            // fallback stack ItemStack.f_41583_ is returned.
            String entityTypeId = net.minecraft.world.entity.EntityType.m_20613_(projectile.m_6095_()).toString();
            return createPlaceholderItem(entityTypeId);
        } catch (Exception ignored) {
            return ItemStack.f_41583_;
        }
    }

    private static ProjectileItemAccessors resolveProjectileItemAccessors(Class<?> projectileClass) {
        // Runtime names are tried when the readable names are not present.
        Method pickupMethod = findNoArgItemStackMethod(projectileClass, "getPickupItem");
        // Each accessor is searched under its readable name first and under the runtime name only
        // when that search fails.
        if (pickupMethod == null) {
            pickupMethod = findNoArgItemStackMethod(projectileClass, "m_7941_");
        }
        Method itemMethod = findNoArgItemStackMethod(projectileClass, "getItem");
        if (itemMethod == null) {
            itemMethod = findNoArgItemStackMethod(projectileClass, "m_7846_");
        }
        // The field search ignores names and matches on the ItemStack type alone.
        Field itemField = findItemStackField(projectileClass);
        return new ProjectileItemAccessors(pickupMethod, itemMethod, itemField);
    }

    private static Method findNoArgItemStackMethod(Class<?> projectileClass, String methodName) {
        // getMethods covers public methods, including inherited ones; declared non-public methods
        // of the class hierarchy are checked afterwards. The first method that takes no arguments
        // and returns an ItemStack wins.
        for (Method method : projectileClass.getMethods()) {
            if (isNoArgItemStackMethod(method, methodName)) {
                return method;
            }
        }
        // Public matches were already found by getMethods, so this walk adds non-public methods
        // declared anywhere below Object, made accessible before return.
        for (Class<?> currentClass = projectileClass; currentClass != null && currentClass != Object.class; currentClass = currentClass.getSuperclass()) {
            for (Method method : currentClass.getDeclaredMethods()) {
                if (isNoArgItemStackMethod(method, methodName)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean isNoArgItemStackMethod(Method method, String methodName) {
        // isAssignableFrom also accepts methods returning a subclass of ItemStack.
        return method.getName().equals(methodName) && method.getParameterCount() == 0
                && ItemStack.class.isAssignableFrom(method.getReturnType());
    }

    /**
     * Returns the first ItemStack-typed field of the most-derived class that declares one;
     * getDeclaredFields returns fields in no guaranteed order, so with several such fields the
     * choice is not fixed.
     */
    private static Field findItemStackField(Class<?> projectileClass) {
        for (Class<?> currentClass = projectileClass; currentClass != null && currentClass != Object.class; currentClass = currentClass.getSuperclass()) {
            for (Field field : currentClass.getDeclaredFields()) {
                if (!ItemStack.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Tries the pickup method, then the item method, then the field, returning the first result
     * that passes the m_41619_ check.
     */
    private static ItemStack tryResolveProjectileItem(net.minecraft.world.entity.projectile.Projectile projectile, ProjectileItemAccessors accessors) {
        ItemStack pickupItem = invokeItemStackMethod(projectile, accessors.pickupMethod());
        if (!pickupItem.m_41619_()) {
            return pickupItem;
        }

        ItemStack storedItem = invokeItemStackMethod(projectile, accessors.itemMethod());
        if (!storedItem.m_41619_()) {
            return storedItem;
        }

        return readItemStackField(projectile, accessors.itemField());
    }

    private static ItemStack invokeItemStackMethod(net.minecraft.world.entity.projectile.Projectile projectile, Method method) {
        // A null accessor means the class had nothing under that name.
        if (method == null) {
            return ItemStack.f_41583_;
        }

        try {
            // Exceptions from the call are swallowed so the next strategy can run.
            Object value = method.invoke(projectile);
            if (value instanceof ItemStack stack && !stack.m_41619_()) {
                return stack.m_41777_();
            }
        } catch (Exception ignored) {
            // 反射方法不可用时回退到其它策略。
        }

        return ItemStack.f_41583_;
    }

    private static ItemStack readItemStackField(net.minecraft.world.entity.projectile.Projectile projectile, Field field) {
        // A null field means no ItemStack field exists in the class hierarchy.
        if (field == null) {
            return ItemStack.f_41583_;
        }

        try {
            // Unreadable or failing fields fall back to ItemStack.f_41583_ like a missing field.
            Object value = field.get(projectile);
            if (value instanceof ItemStack stack && !stack.m_41619_()) {
                return stack.m_41777_();
            }
        } catch (Exception ignored) {
            // 反射字段不可用时回退到其它策略。
        }

        return ItemStack.f_41583_;
    }

    private static ItemStack createPlaceholderItem(String entityTypeId) {
        ItemStack placeholder = new ItemStack(Items.f_42398_);
        // The text passed to m_41714_ is "Projectile:" plus the key, e.g.
        // "Projectile:minecraft:arrow".
        placeholder.m_41714_(net.minecraft.network.chat.Component.m_237113_("Projectile:" + entityTypeId));
        return placeholder;
    }

    /**
     * Any of the three members may be null; a class with no matches is still cached, so its
     * hierarchy is not scanned again.
     */
    private record ProjectileItemAccessors(Method pickupMethod, Method itemMethod, Field itemField) {
    }

}
