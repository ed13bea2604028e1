/*
 * Runs a shop customer mob on the server: each one is bound to an owner and a sellable rack, walks
 * to a queue slot, browses, buys one generated order through RackTradeService, then either lingers
 * in the shop or walks away and is discarded. customServerAiStep drives a CustomerState machine;
 * stateAge counts ticks since the last switchState, and each tick method reads it for timed events
 * and calls switchState to move on. Shop data attached to the rack's block entity is read and
 * updated for popularity, complaints, praise, handshakes and linger visits. Synced entity data
 * carries the feedback text, the handshake request and the skin name to clients.
 */
package com.pribevik.bakeries_sim.customer;

import com.renyigesai.bakeries.common.blocks.sofa.SofaEntity;
import com.renyigesai.bakeries.common.init.BakeriesEntityTypes;
import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.customer.nav.CustomerWalkNodeEvaluator;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.furniture.CoffeeDrinkUsesSavedData;
import com.pribevik.bakeries_sim.manager.service.ManagerCustomerLogService;
import com.pribevik.bakeries_sim.order.CustomerOrder;
import com.pribevik.bakeries_sim.order.OrderGenerator;
import com.pribevik.bakeries_sim.registry.ModSounds;
import com.pribevik.bakeries_sim.service.RackTradeService;
import com.pribevik.bakeries_sim.service.TradeResult;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.ShopPopularityService;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthService;
import com.pribevik.bakeries_sim.tips.DrinkTipDropTable;
import com.pribevik.bakeries_sim.util.DevLogger;

import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Callers must run configure or configureWaiting after construction: until then rackPos is
 * BlockPos.ZERO, so SPAWN moves to PATHFIND and the first PATHFIND tick despawns the customer.
 */
public final class CustomerEntity extends PathfinderMob {
  /**
   * Save keys shared by addAdditionalSaveData and readAdditionalSaveData; each position is stored
   * as three int keys, and a missing key loads its default.
   */
  private static final String KEY_STATE = "state";
  private static final String KEY_AGE = "state_age";
  private static final String KEY_OWNER = "owner";
  private static final String KEY_RACK_X = "rack_x";
  private static final String KEY_RACK_Y = "rack_y";
  private static final String KEY_RACK_Z = "rack_z";
  private static final String KEY_CUSTOMER_NAME = "customer_name";
  private static final String KEY_SKIN_USERNAME = "skin_username";
  private static final String KEY_QUEUE_INDEX = "queue_index";
  private static final String KEY_QUEUE_X = "queue_x";
  private static final String KEY_QUEUE_Y = "queue_y";
  private static final String KEY_QUEUE_Z = "queue_z";
  private static final String KEY_ORDER_ITEM = "order_item";
  private static final String KEY_ORDER_COUNT = "order_count";
  private static final String KEY_ORDER_PRICE = "order_price";
  private static final String KEY_TRADED = "traded";
  private static final String KEY_FEEDBACK = "feedback";
  private static final String KEY_BROWSE_TEXT = "browse_text";
  private static final String KEY_BROWSE_WAIT_TICKS = "browse_wait_ticks";
  private static final String KEY_CUSTOMER_MOOD = "customer_mood";
  private static final String KEY_BROWSE_X = "browse_x";
  private static final String KEY_BROWSE_Y = "browse_y";
  private static final String KEY_BROWSE_Z = "browse_z";
  private static final String KEY_LEAVE_X = "leave_x";
  private static final String KEY_LEAVE_Y = "leave_y";
  private static final String KEY_LEAVE_Z = "leave_z";
  private static final String KEY_STATION_X = "station_x";
  private static final String KEY_STATION_Y = "station_y";
  private static final String KEY_STATION_Z = "station_z";
  private static final String KEY_LINGER_X = "linger_x";
  private static final String KEY_LINGER_Y = "linger_y";
  private static final String KEY_LINGER_Z = "linger_z";
  private static final String KEY_LINGER_TICKS = "linger_ticks";
  private static final String KEY_WAIT_X = "wait_x";
  private static final String KEY_WAIT_Y = "wait_y";
  private static final String KEY_WAIT_Z = "wait_z";

  /**
   * Hard cap of 3600 ticks (three minutes at 20 ticks per second) measured by tickCount; past it
   * customServerAiStep forces DESPAWN on every tick, whatever the current state.
   */
  private static final int MAX_LIFETIME_TICKS = 20 * 60 * 3;
  /**
   * Serves both as the wait before a failed path to the same target is retried and as a general
   * 20-tick unit: the PATHFIND timeout is 20 times it (400 ticks), and linger and browse timing
   * wait for it.
   */
  private static final int PATH_RETRY_INTERVAL = 20;
  private static final int LEAVE_AFTER_FEEDBACK_TICKS = 20 * 12;
  /**
   * A linger lasts 2400 to 3000 ticks when rolled; sitting down replaces the remainder with a seat
   * time of 1200 to 1600 ticks counted from the moment of sitting.
   */
  private static final int MIN_LINGER_TICKS = 20 * 60 * 2;
  private static final int MAX_LINGER_TICKS = 20 * 150;
  private static final int MIN_SEAT_TICKS = 20 * 60;
  private static final int MAX_SEAT_TICKS = 20 * 80;
  /**
   * Squared arrival radius of 1.5 blocks, compared with distanceToSqr to the target block's centre
   * in PATHFIND, WAITING_OUTSIDE, LINGER and LEAVE.
   */
  private static final double LINGER_ARRIVE_DIST_SQR = 1.5 * 1.5;
  private static final int LINGER_FURNITURE_SCAN_RADIUS = 12;
  /**
   * Customers waiting outside give up after 1200 ticks. The browse wait bounds are applied as a
   * clamp when a saved customer is loaded.
   */
  private static final int MAX_WAIT_OUTSIDE_TICKS = 20 * 60;
  private static final int MIN_BROWSE_WAIT_TICKS = 20 * 2;
  private static final int MAX_BROWSE_WAIT_TICKS = 20 * 5;
  /**
   * Passed to ShopBindingData.recordReputationRecoverySale for each sale of 1 to 60 that draws no
   * price complaint.
   */
  private static final long REPUTATION_RECOVERY_REQUIRED_SALES = 3L;

  /**
   * Feedback text synced to clients, with an empty string meaning nothing to show. Trade, browse,
   * chat, drinking and handshake logic all write it and overwrite one another's text.
   */
  private static final EntityDataAccessor<String> DATA_FEEDBACK_TEXT =
      SynchedEntityData.defineId(CustomerEntity.class, EntityDataSerializers.STRING);

  /**
   * True while the customer is asking for a handshake; cleared on success, on timeout, or silently
   * when the customer leaves LINGER.
   */
  private static final EntityDataAccessor<Boolean> DATA_WANTS_HANDSHAKE =
      SynchedEntityData.defineId(CustomerEntity.class, EntityDataSerializers.BOOLEAN);

  /**
   * Synced skin name, with an empty string standing for none, so clients can read it through
   * skinUsername.
   */
  private static final EntityDataAccessor<String> DATA_SKIN_USERNAME =
      SynchedEntityData.defineId(CustomerEntity.class, EntityDataSerializers.STRING);

  /**
   * Current state of the machine run by customServerAiStep; outside configure and loading it
   * changes only through switchState, which also restarts stateAge.
   */
  private CustomerState state = CustomerState.SPAWN;
  /**
   * Ticks spent in the current state. switchState sets it to 0 and customServerAiStep increments
   * it before dispatching, so the first tick handled in a new state sees 1, which is why several
   * states check stateAge == 1.
   */
  private int stateAge;
  private UUID ownerUuid;
  private String customerName;
  private String skinUsername;
  private Identifier skinIdentifier;
  /**
   * BlockPos.ZERO is the unset marker for this and the other position fields; code compares with
   * BlockPos.ZERO before use, and zeros written by the save reload as unset.
   */
  private BlockPos rackPos = BlockPos.ZERO;
  /**
   * Clamped to 0..7, matching the eight queue offsets in chooseQueuePos.
   */
  private int queueIndex;
  private BlockPos queuePos = BlockPos.ZERO;
  private CustomerOrder order = CustomerOrder.EMPTY;
  /**
   * One of hurry, picky, bargain or easy; it selects browse text, browse wait, walk speed,
   * complaint threshold, feedback wording, favourite items and the name tag.
   */
  private String customerMood = "easy";
  private String browseText = "看看面包…";
  private int browseWaitTicks = MIN_BROWSE_WAIT_TICKS;
  private BlockPos browsePos = BlockPos.ZERO;
  private BlockPos leavePos = BlockPos.ZERO;
  private BlockPos stationPos = BlockPos.ZERO;
  /**
   * Maximum number of other lingering customers within 20 blocks before a new one leaves instead
   * of lingering; zero or less, including the default -1, turns the check off.
   */
  private int lingerCap = -1;

  /**
   * Handshake window of 120 ticks. Requests are rolled every 200 ticks of linger, each roll
   * succeeding with a 0.625% chance.
   */
  private static final int HANDSHAKE_WINDOW_TICKS = 20 * 6;

  private static final float HANDSHAKE_CHANCE_PER_LINGER = 0.00625F;

  private static final int HANDSHAKE_DICE_INTERVAL = 20 * 10;

  /**
   * handshakeAttempted limits each customer to one handshake request in its life;
   * handshakeTicksLeft counts down the open window.
   */
  private boolean handshakeAttempted;
  private int handshakeTicksLeft;
  /**
   * Checked first in customServerAiStep, so a request made through requestImmediateDespawn
   * discards the entity on its next AI tick.
   */
  private boolean immediateDespawnRequested = false;
  /**
   * Block X/Z last sampled by tickLeave on its 40-tick checks; MIN_VALUE and -1 mean no sample has
   * been taken yet.
   */
  private int leaveStuckSampleX = Integer.MIN_VALUE;
  private int leaveStuckSampleZ = Integer.MIN_VALUE;
  private int leaveStuckSampleAge = -1;

  /**
   * Spot walked to during LINGER: a random point around the rack, or the stand block beside a
   * chosen sofa.
   */
  private BlockPos lingerPos = BlockPos.ZERO;
  /**
   * stateAge at which LINGER ends; trySitOnSofa pushes it out and a failed sofa search sets it to
   * 0 to end the linger.
   */
  private int lingerTicks;

  /**
   * Sofa chosen for the seated phase of LINGER; seated is true only after startRiding on the seat
   * entity succeeded.
   */
  private BlockPos sofaPos = BlockPos.ZERO;
  private boolean seated;

  /**
   * Stand spot for WAITING_OUTSIDE; when unset the customer heads for the rack itself.
   */
  private BlockPos waitPos = BlockPos.ZERO;
  /**
   * Target of the last moveTo call, used by smartNavMoveTo to avoid re-pathing; a sideways nudge
   * sets it to null so the next call always re-paths.
   */
  private BlockPos lastNavTarget = BlockPos.ZERO;

  /**
   * Set as soon as tickTrade runs (or by leaveAngry), so the sale happens at most once and a
   * customer reloaded in TRADE resumes in LEAVE.
   */
  private boolean traded;
  /**
   * hitCount and lastHitTick track player hits in streaks for warnHitOrLeave.
   */
  private int hitCount;
  private long lastHitTick;

  /**
   * Dialogue pairing: chatRole 0 is idle, 1 the customer speaking the opening line of each turn
   * and 2 the one replying; chatTopic picks an 8-line block of CHAT_TOPICS (-1 for none) and
   * chatTurn runs 0 to 3.
   */
  private java.util.UUID chatPartnerUUID = null;

  private int chatTopic = -1;
  private int chatTurn = 0;
  private int chatRole = 0;

  public CustomerEntity(EntityType<? extends PathfinderMob> type, Level level) {
    super(type, level);
  }

  public CustomerEntity(
      net.minecraft.world.entity.EntityType<com.pribevik.bakeries_sim.customer.CustomerEntity>
          type,
      net.minecraft.world.level.Level level,
      boolean ignored) {
    this(type, level);
  }

  /**
   * Movement speed 0.28 and a follow range of 24 blocks. Jump strength 0 together with the empty
   * jumpFromGround keeps customers from jumping, so a step height of 0.55 lets them climb only
   * half-block rises such as slabs.
   */
  public static AttributeSupplier.Builder createAttributes() {
    return Mob.createMobAttributes()
        .add(Attributes.MAX_HEALTH, 20.0)
        .add(Attributes.MOVEMENT_SPEED, 0.28)
        .add(Attributes.FOLLOW_RANGE, 24.0)
        .add(Attributes.JUMP_STRENGTH, 0.0)
        .add(Attributes.STEP_HEIGHT, 0.55);
  }

  /**
   * Left empty so the mob never jumps; paths have to rely on step height alone.
   */
  @Override
  public void jumpFromGround() {
  }

  /**
   * Ground navigation that may float in water but never opens doors or paths through them.
   */
  @Override
  protected PathNavigation createNavigation(Level level) {
    GroundPathNavigation nav =
        new GroundPathNavigation(this, level) {
          // Builds the path finder around CustomerWalkNodeEvaluator with door passage off and
          // twice the requested visited-node budget, letting each search explore more nodes before
          // giving up.
          @Override
          protected PathFinder createPathFinder(int maxVisitedNodes) {
            this.nodeEvaluator = new CustomerWalkNodeEvaluator();
            this.nodeEvaluator.setCanPassDoors(false);
            return new PathFinder(this.nodeEvaluator, maxVisitedNodes * 2);
          }
        };
    nav.setCanFloat(true);
    nav.setCanOpenDoors(false);
    return nav;
  }

  public UUID ownerUuid() {
    return ownerUuid;
  }

  /**
   * Players other than the bound owner cannot hurt a customer: their hit is refused by returning
   * false. Damage from non-player sources, from the owner, or from any player while no owner is
   * set goes to the normal handler.
   */
  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
    Entity attacker = source.getEntity();
    if (attacker instanceof Player p) {
      if (ownerUuid != null && !p.getUUID().equals(ownerUuid)) {
        return false;
      }
    }
    return super.hurtServer(level, source, amount);
  }

  /**
   * A null or blank name clears the label and hides it. Otherwise the label is the name followed
   * by a colour-coded tag for customerMood, so the mood has to be set before this call;
   * readAdditionalSaveData reads the mood first for that reason.
   */
  public void setCustomerName(String name) {
    this.customerName = name != null && !name.isBlank() ? name : null;
    if (customerName != null) {
      String moodTag;
      switch (customerMood) {
        case "hurry":
          moodTag = " §b[急性子]";
          break;
        case "picky":
          moodTag = " §d[挑剔]";
          break;
        case "bargain":
          moodTag = " §a[精打细算]";
          break;
        default:
          moodTag = " §7[随和]";
      }
      this.setCustomName(Component.literal(customerName + moodTag));
      this.setCustomNameVisible(true);
    } else {
      this.setCustomName(null);
      this.setCustomNameVisible(false);
    }
  }

  public String customerName() {
    return customerName;
  }

  /**
   * Keeps null in the field for a blank or null name but writes an empty string to the synced
   * value.
   */
  public void setSkinUsername(String skinUsername) {
    String normalized = skinUsername != null && !skinUsername.isBlank() ? skinUsername : null;
    this.skinUsername = normalized;
    this.entityData.set(DATA_SKIN_USERNAME, normalized == null ? "" : normalized);
  }

  /**
   * Prefers the synced value, which is what clients hold, and falls back to the local field when
   * the synced one is blank.
   */
  public String skinUsername() {
    String synced = this.entityData.get(DATA_SKIN_USERNAME);
    if (synced != null && !synced.isBlank()) return synced;
    return skinUsername;
  }

  public void setSkinIdentifier(Identifier skinIdentifier) {
    this.skinIdentifier = skinIdentifier;
  }

  public Identifier skinIdentifier() {
    return skinIdentifier;
  }

  /**
   * Returns the plain name, without the mood tag that the custom name label carries.
   */
  @Override
  public Component getDisplayName() {
    if (customerName != null) {
      return Component.literal(customerName);
    }
    return super.getDisplayName();
  }

  public BlockPos rackPos() {
    return rackPos;
  }

  public CustomerOrder order() {
    return order;
  }

  public boolean isWaitingOutside() {
    return state == CustomerState.WAITING_OUTSIDE;
  }

  public boolean isLingering() {
    return state == CustomerState.LINGER;
  }

  /**
   * Registers defaults for the three synced values; an empty feedback string and a false handshake
   * flag mean idle.
   */
  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(DATA_FEEDBACK_TEXT, "");
    builder.define(DATA_WANTS_HANDSHAKE, false);
    builder.define(DATA_SKIN_USERNAME, "");
  }

  public String feedbackText() {
    return entityData.get(DATA_FEEDBACK_TEXT);
  }

  public boolean wantsHandshake() {
    return entityData.get(DATA_WANTS_HANDSHAKE);
  }

  public void configure(ServerLevel level, UUID ownerUuid, BlockPos rackPos) {
    configure(level, ownerUuid, rackPos, 0);
  }

  /**
   * Binds the customer to an owner and rack and rolls its personality and order: clamp the queue
   * index, resolve a standable queue spot, roll the mood, look for an item other queuers at this
   * rack mention, then build the order from the rack's contents when its block entity is a
   * container, or a generic order otherwise. The browse text is the first non-blank of social
   * influence, word of mouth, queue atmosphere and a mood line. Positions reset to unset and the
   * state to SPAWN.
   */
  public void configure(ServerLevel level, UUID ownerUuid, BlockPos rackPos, int queueIndex) {
    this.ownerUuid = ownerUuid;
    this.rackPos = rackPos.immutable();
    this.queueIndex = Math.max(0, Math.min(7, queueIndex));
    this.queuePos = chooseQueuePos(level, this.rackPos, this.queueIndex);
    this.customerMood = randomCustomerMood(getRandom().nextInt(4));
    Identifier socialInfluenceItem = nearbyMentionedItem(level, this.rackPos);
    String reputationBrowseText = "";
    if (level.getBlockEntity(rackPos) instanceof BlockEntity blockEntity
        && blockEntity instanceof Container rack) {
      order = OrderGenerator.generateForRack(getRandom(), blockEntity, rack, customerMood, socialInfluenceItem);
      ShopBindingData data = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
      reputationBrowseText = wordOfMouthBrowseText(data);
    } else {
      order = OrderGenerator.generate(getRandom());
    }
    String socialInfluenceText = socialInfluenceBrowseText(socialInfluenceItem);
    String queueAtmosphereText = queueAtmosphereBrowseText(this.queueIndex);
    browseText =
        !socialInfluenceText.isBlank() ? socialInfluenceText
            : !reputationBrowseText.isBlank() ? reputationBrowseText
                : !queueAtmosphereText.isBlank()
            ? queueAtmosphereText
                : randomBrowseText(customerMood, getRandom().nextInt(3));
    browseWaitTicks = randomBrowseWaitTicks(customerMood);
    browsePos = BlockPos.ZERO;
    leavePos = BlockPos.ZERO;
    lingerPos = BlockPos.ZERO;
    lingerTicks = 0;
    waitPos = BlockPos.ZERO;
    state = CustomerState.SPAWN;
    stateAge = 0;
    traded = false;
    // Stops the mob from despawning naturally; it leaves the world through DESPAWN or
    // requestImmediateDespawn instead.
    setPersistenceRequired();
  }

  /**
   * Configures as queue slot 0, then replaces the stand spot, browse text and state so the
   * customer starts in WAITING_OUTSIDE instead of SPAWN.
   */
  public void configureWaiting(
      ServerLevel level, UUID ownerUuid, BlockPos rackPos, int waitIndex, BlockPos waitStandPos) {
    configure(level, ownerUuid, rackPos, 0);
    this.waitPos = waitStandPos == null ? BlockPos.ZERO : waitStandPos.immutable();
    this.browseText =
        switch (getRandom().nextInt(3)) {
          case 0 -> "门口等等位…";
          case 1 -> "里面满了，稍等…";
          default -> "排一下…";
        };
    this.state = CustomerState.WAITING_OUTSIDE;
    this.stateAge = 0;
    setPersistenceRequired();
  }

  /**
   * Server tick driver. An immediate despawn request wins over everything; next, past
   * MAX_LIFETIME_TICKS the state is forced to DESPAWN, which the switch below discards in the same
   * tick. Stuck detection runs before the state logic in every state.
   */
  @Override
  protected void customServerAiStep(ServerLevel level) {
    super.customServerAiStep(level);
    if (immediateDespawnRequested) {
      discard();
      return;
    }
    if (tickCount > MAX_LIFETIME_TICKS) {
      switchState(CustomerState.DESPAWN);
    }
    tickStuckDetector(level);
    stateAge++;

    switch (state) {
      case SPAWN -> switchState(CustomerState.PATHFIND);
      case WAITING_OUTSIDE -> tickWaitingOutside(level);
      case PATHFIND -> tickPathfind();
      case QUEUE -> tickQueue();
      case TRADE -> tickTrade(level);
      case LINGER -> tickLinger(level);
      case LEAVE -> tickLeave();
      case DESPAWN -> discard();
    }
  }

  /**
   * lastFailedNavTick holds the game time of the last failed moveTo and starts far in the past so
   * the first attempt is never held back; lastStuckPos and stuckTicks track how long the mob stays
   * in one block column; lastNudgeTick spaces out nudges.
   */
  private long lastFailedNavTick = -100L;
  private net.minecraft.core.BlockPos lastStuckPos = null;
  private int stuckTicks = 0;
  private long lastNudgeTick = -100L;

  /**
   * Counts consecutive ticks in the same X/Z block column while navigation still has an unfinished
   * path; moving to another column or having no path resets the count. After 40 such ticks, and at
   * least 60 game ticks since the previous nudge, a sideways nudge is tried. Y is ignored, so
   * moving up or down inside one column still counts as stuck.
   */
  private void tickStuckDetector(net.minecraft.server.level.ServerLevel level) {
    net.minecraft.core.BlockPos cur = this.blockPosition();
    if (lastStuckPos == null) {
      lastStuckPos = cur;
      stuckTicks = 0;
      return;
    }
    if (cur.getX() == lastStuckPos.getX() && cur.getZ() == lastStuckPos.getZ()) {
      stuckTicks++;
      net.minecraft.world.entity.ai.navigation.PathNavigation nav = this.getNavigation();
      if (!nav.isDone() && nav.getPath() != null) {
        if (stuckTicks < 40) return;
        long now = level.getGameTime();
        if (now - lastNudgeTick < 60) return;
        lastNudgeTick = now;
        stuckTicks = 0;
        tryNudgeSideways(level, cur);
      } else {
        stuckTicks = 0;
      }
    } else {
      lastStuckPos = cur;
      stuckTicks = 0;
    }
  }

  /**
   * Shuffles the four horizontal directions with a Fisher–Yates pass on the mob's random, then
   * teleports one block into the first neighbour whose own and upper block have no collision and
   * whose lower block has one. Stopping navigation and nulling lastNavTarget make the next
   * smartNavMoveTo plan from the new spot. With all four blocked stuckTicks drops to -200, so 240
   * further stuck ticks pass before the next try unless movement resets it.
   */
  private void tryNudgeSideways(
      net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos cur) {
    int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    for (int i = dirs.length - 1; i > 0; i--) {
      int j = this.getRandom().nextInt(i + 1);
      int[] tmp = dirs[i];
      dirs[i] = dirs[j];
      dirs[j] = tmp;
    }
    for (int[] d : dirs) {
      net.minecraft.core.BlockPos target = cur.offset(d[0], 0, d[1]);
      net.minecraft.world.level.block.state.BlockState stateAt = level.getBlockState(target);
      net.minecraft.world.level.block.state.BlockState stateAbove =
          level.getBlockState(target.above());
      net.minecraft.world.level.block.state.BlockState stateBelow =
          level.getBlockState(target.below());
      if (stateAt.getCollisionShape(level, target).isEmpty()
          && stateAbove.getCollisionShape(level, target.above()).isEmpty()
          && !stateBelow.getCollisionShape(level, target.below()).isEmpty()) {
        this.teleportTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
        com.pribevik.bakeries_sim.util.DevLogger.info(
            "[Customer nudge v83] from=" + cur + " to=" + target);
        this.getNavigation().stop();
        lastNavTarget = null;
        stuckTicks = 0;
        return;
      }
    }
    com.pribevik.bakeries_sim.util.DevLogger.info(
        "[Customer nudge v83] all neighbors blocked at " + cur + ", giving up");
    stuckTicks = -200;
  }

  /**
   * Calls moveTo only when needed: the same target is skipped while its path is still running, and
   * for 20 ticks after a failed attempt at it. A different target always re-paths. The aim is the
   * block centre at the block's base height.
   */
  private void smartNavMoveTo(BlockPos target, double speed) {
    PathNavigation nav = this.getNavigation();
    if (!nav.isDone() && target.equals(lastNavTarget)) return;
    if (level() != null
        && level().getGameTime() - lastFailedNavTick < PATH_RETRY_INTERVAL
        && target.equals(lastNavTarget)) return;
    boolean ok = nav.moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, speed);
    lastNavTarget = target;
    // Failure covers both a false return and a missing path; the recorded time holds back
    // same-target retries for PATH_RETRY_INTERVAL ticks.
    if (!ok || nav.getPath() == null) {
      lastFailedNavTick = level() != null ? level().getGameTime() : 0;
    }
  }

  /**
   * Walks to the queue slot and switches to QUEUE within 1.5 blocks of it. After 400 ticks it
   * gives up: within 4 blocks of the rack (squared distance 16) it queues anyway, otherwise it
   * despawns. An unset rack despawns at once.
   */
  private void tickPathfind() {
    if (rackPos.equals(BlockPos.ZERO)) {
      switchState(CustomerState.DESPAWN);
      return;
    }
    BlockPos target = currentQueueTarget();
    double distance = distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
    if (distance <= LINGER_ARRIVE_DIST_SQR) {
      getNavigation().stop();
      switchState(CustomerState.QUEUE);
      return;
    }

    smartNavMoveTo(target, 1.0);
    if (stateAge > PATH_RETRY_INTERVAL * 20) {
      double rackDistance =
          distanceToSqr(rackPos.getX() + 0.5, rackPos.getY(), rackPos.getZ() + 0.5);
      if (rackDistance <= 16.0) {
        DevLogger.info(
            "Customer queue path fallback, entering queue. target="
                + target
                + ", rack="
                + rackPos
                + ", queueIndex="
                + queueIndex);
        getNavigation().stop();
        switchState(CustomerState.QUEUE);
      } else {
        DevLogger.info(
            "Customer pathfind timeout, despawning. target="
                + target
                + ", rack="
                + rackPos
                + ", queueIndex="
                + queueIndex);
        switchState(CustomerState.DESPAWN);
      }
    }
  }

  /**
   * Stands at the wait spot facing the rack until a place inside frees up. The browse text appears
   * on the first tick; after 1200 ticks the customer leaves through the empty-hand path with a
   * crowded line. Every tick a free in-store slot clears the text and sends it to PATHFIND.
   */
  private void tickWaitingOutside(ServerLevel level) {
    if (rackPos.equals(BlockPos.ZERO)) {
      switchState(CustomerState.DESPAWN);
      return;
    }
    BlockPos target = waitPos.equals(BlockPos.ZERO) ? rackPos : waitPos;
    double distance = distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
    if (distance > LINGER_ARRIVE_DIST_SQR) {
      smartNavMoveTo(target, 0.95);
    } else if (distance <= LINGER_ARRIVE_DIST_SQR) {
      getNavigation().stop();
      getLookControl()
          .setLookAt(rackPos.getX() + 0.5, rackPos.getY() + 0.8, rackPos.getZ() + 0.5);
    }
    if (stateAge == 1) {
      entityData.set(DATA_FEEDBACK_TEXT, browseText);
    }
    if (stateAge >= MAX_WAIT_OUTSIDE_TICKS) {
      entityData.set(DATA_FEEDBACK_TEXT, "");
      showFeedbackAndLeaveEmpty("人太多，下次再来…");
      return;
    }
    if (hasFreeInStoreSlot(level)) {
      entityData.set(DATA_FEEDBACK_TEXT, "");
      switchState(CustomerState.PATHFIND);
    }
  }


  /**
   * Counts other living customers bound to the same rack within 8 blocks of it that are not
   * waiting outside, and compares the count with the cap from ShopPopularityService. Example: cap
   * 4 with three inside gives true, four inside gives false. With no block entity at the rack
   * there is no cap to read and it returns true.
   */
  private boolean hasFreeInStoreSlot(ServerLevel level) {
    if (level.getBlockEntity(rackPos) instanceof BlockEntity blockEntity) {
      ShopBindingData data = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
      int cap = ShopPopularityService.maxCustomersNearRack(data);
      int inStore = 0;
      for (CustomerEntity other :
          level.getEntitiesOfClass(
              CustomerEntity.class, new AABB(rackPos).inflate(8), c -> c.isAlive() && c != this)) {
        if (!rackPos.equals(other.rackPos)) continue;
        if (other.state == CustomerState.WAITING_OUTSIDE) continue;
        inStore++;
      }
      return inStore < cap;
    }
    return true;
  }

  /**
   * Browsing phase: heads for the current browse target, which is the queue slot or a nearby spot,
   * stops within 1 block and keeps facing the rack's upper part. The browse text shows on the
   * first tick and is cleared when browseWaitTicks have passed, moving to TRADE.
   */
  private void tickQueue() {
    BlockPos target = currentBrowseTarget();
    double distance = distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
    if (distance > 1.0) {
      smartNavMoveTo(target, browseWalkSpeed());
    } else if (distance <= 1.0) {
      getNavigation().stop();
    }
    getLookControl()
        .setLookAt(rackPos.getX() + 0.5, rackPos.getY() + 0.8, rackPos.getZ() + 0.5);
    if (stateAge == 1) {
      entityData.set(DATA_FEEDBACK_TEXT, browseText);
    }
    if (stateAge >= browseWaitTicks) {
      entityData.set(DATA_FEEDBACK_TEXT, "");
      switchState(CustomerState.TRADE);
    }
  }

  /**
   * Runs once: traded is set before any check, so every exit, failed or not, uses up the single
   * trade and a second visit to TRADE despawns. A missing owner, invalid order, offline owner, or
   * a rack that is no longer a sellable container each end in an empty-handed leave with a reason.
   * Otherwise RackTradeService performs the sale and its result chooses the feedback and next
   * state.
   */
  private void tickTrade(ServerLevel level) {
    if (traded) {
      switchState(CustomerState.DESPAWN);
      return;
    }
    traded = true;

    if (ownerUuid == null || order == null || !order.isValid()) {
      DevLogger.info("Customer trade failed: missing owner or invalid order (order=" + order + ")");
      String reason = (order == null) ? "不是我想要的…" : "买不到…";
      showFeedbackAndLeaveEmpty(reason);
      return;
    }

    ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUuid);
    if (owner == null) {
      DevLogger.info("Customer trade failed: owner offline. owner=" + ownerUuid);
      showFeedbackAndLeaveEmpty("店主不在…");
      return;
    }

    if (!(level.getBlockEntity(rackPos) instanceof BlockEntity blockEntity)
        || !(blockEntity instanceof Container rack)
        || !ShopContainerProfiles.isSellableContainer(level.getBlockState(rackPos).getBlock())) {
      DevLogger.info("Customer trade failed: Bakeries sellable container missing. pos=" + rackPos);
      showFeedbackAndLeaveEmpty("货架不见了…");
      return;
    }

    TradeResult result = RackTradeService.sellToCustomer(level, rackPos, rack, owner, order);
    DevLogger.info("Customer trade result: " + result.message());

    // Logs the visit, then either the purchase with its earnings or the failed visit, for the
    // manager log.
    if (ownerUuid != null && order != null) {
      String logName =
          (customerName != null && !customerName.isBlank()) ? customerName : "无名顾客";
      ManagerCustomerLogService.onVisit(level, ownerUuid, rackPos, logName);
      if (result.success()) {
        ManagerCustomerLogService.onPurchase(
            level, ownerUuid, rackPos, logName, order.itemId(), result.earnedRmb());
      } else {
        ManagerCustomerLogService.onFailedVisit(
            level, ownerUuid, rackPos, logName, order.itemId());
      }
    }

    // On success a favourite item may earn praise. Earnings at or above the mood's complaint
    // threshold record a complaint and send the customer away; otherwise a sale of 1 to 60 counts
    // toward reputation recovery and the customer lingers. Example: a bargain customer paying 75
    // complains (threshold 70), while an easy one paying 50 records a recovery sale and lingers.
    if (result.success()) {
      tryAwardPraiseForFavorite(level, blockEntity, owner, order.itemId());
      if (isPriceComplaint(result.earnedRmb())) {
        recordComplaint(blockEntity, 0);
        showFeedbackAndLeaveEmpty(successFeedback(result.earnedRmb()));
      } else {
        if (isReputationRecoverySale(result.earnedRmb())) {
          recordReputationRecoverySale(blockEntity);
        }
        showFeedbackAndLinger(level, successFeedback(result.earnedRmb()));
      }
    } else if (result.priceRejected()) {
      showFeedbackAndLeaveEmpty("太贵了！不买！");
    } else {
      if (this.level() instanceof ServerLevel sl
          && this.rackPos != null
          && this.ownerUuid != null) {
        com.pribevik.bakeries_sim.customer.PopularityPenaltyService.onEmptyHandLeave(
            sl, this.rackPos, this.ownerUuid, this.getName().getString());
      }
      showFeedbackAndLinger(level, failureFeedback(result.message()));
    }
  }

  /**
   * Walks toward the leave target; it despawns on arrival once the feedback has shown for 40 ticks
   * (negative) or 60 ticks, or after 240 ticks in LEAVE regardless.
   */
  private void tickLeave() {
    BlockPos target = currentLeaveTarget();
    double distance = distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
    if (distance > LINGER_ARRIVE_DIST_SQR) {
      smartNavMoveTo(target, leaveSpeed());
    }
    // Every 40 ticks the block X/Z is compared with the last sample. No change while more than 4
    // blocks from the target, with a station set, teleports the customer to the station and
    // despawns it. Without a station it keeps walking until the 240-tick limit.
    if (stateAge >= 40 && stateAge % 40 == 0) {
      int nowX = getBlockX();
      int nowZ = getBlockZ();
      if (leaveStuckSampleAge >= 0 && leaveStuckSampleX != Integer.MIN_VALUE) {
        int dx = nowX - leaveStuckSampleX;
        int dz = nowZ - leaveStuckSampleZ;
        boolean stuck = (dx * dx + dz * dz) < 1;
        boolean farFromTarget = distance > 16;
        if (stuck && farFromTarget && !stationPos.equals(BlockPos.ZERO)) {
          DevLogger.info("[LEAVE] 卡住检测: 40 tick 内位移 " + (Math.sqrt(dx * dx + dz * dz)) + " 格, 距车站 " + Math.sqrt(distance) + " 格 → teleport 到车站");
          snapTo(stationPos.getX() + 0.5, stationPos.getY(), stationPos.getZ() + 0.5, this.getYRot(), 0.0F);
          getNavigation().stop();
          switchState(CustomerState.DESPAWN);
          return;
        }
      }
      leaveStuckSampleX = nowX;
      leaveStuckSampleZ = nowZ;
      leaveStuckSampleAge = stateAge;
    }
    if ((distance <= LINGER_ARRIVE_DIST_SQR && stateAge >= minLeaveDisplayTicks())
        || stateAge >= LEAVE_AFTER_FEEDBACK_TICKS) {
      switchState(CustomerState.DESPAWN);
    }
  }

  /**
   * Sets the text, picks the leave target now from the current position, and switches to LEAVE.
   */
  private void showFeedbackAndLeave(String text) {
    entityData.set(DATA_FEEDBACK_TEXT, text == null ? "" : text);
    leavePos = chooseLeavePos();
    switchState(CustomerState.LEAVE);
  }

  /**
   * Reports an empty-handed leave to PopularityPenaltyService when running on a server level with
   * rack and owner known, then leaves like showFeedbackAndLeave.
   */
  private void showFeedbackAndLeaveEmpty(String text) {
    if (this.level() instanceof ServerLevel sl && this.rackPos != null && this.ownerUuid != null) {
      com.pribevik.bakeries_sim.customer.PopularityPenaltyService.onEmptyHandLeave(
          sl, this.rackPos, this.ownerUuid, this.getName().getString());
    }
    showFeedbackAndLeave(text);
  }

  /**
   * Enters LINGER unless a positive lingerCap is already met by other lingering customers within
   * 20 blocks, in which case it leaves with the given text, or a crowded line when the text is
   * null. Sofa state is reset, a random wander spot is picked and the linger length is rolled
   * between 2400 and 3000 ticks.
   */
  private void showFeedbackAndLinger(ServerLevel level, String text) {
    entityData.set(DATA_FEEDBACK_TEXT, text == null ? "" : text);
    if (lingerCap > 0) {
      int lingerNow =
          level
              .getEntitiesOfClass(
                  CustomerEntity.class,
                  new net.minecraft.world.phys.AABB(blockPosition()).inflate(20),
                  c -> c != this && c.isAlive() && c.isLingering())
              .size();
      if (lingerNow >= lingerCap) {
        com.pribevik.bakeries_sim.util.DevLogger.info(
            "[LINGER] skip linger, shop is full: " + lingerNow + "/" + lingerCap);
        showFeedbackAndLeave(text == null ? "店里太挤了…" : text);
        return;
      }
    }
    sofaPos = BlockPos.ZERO;
    seated = false;
    lingerPos = pickRandomBrowsePos();
    com.pribevik.bakeries_sim.util.DevLogger.info(
        "[LINGER] enter linger (browse phase), rackPos=" + rackPos);
    lingerTicks = MIN_LINGER_TICKS + getRandom().nextInt(MAX_LINGER_TICKS - MIN_LINGER_TICKS + 1);
    switchState(CustomerState.LINGER);
  }

  /**
   * LINGER tick. While drinking is active it takes the whole tick. Otherwise the handshake is
   * ticked, a sofa may be chosen, the customer wanders or sits, chat lines are shown or cleared,
   * and when stateAge reaches lingerTicks it stands up and leaves.
   */
  private void tickLinger(ServerLevel level) {
    if (tickDrinkConsumption(level)) return;

    tickHandshake(level);

    int remaining = lingerTicks - stateAge;

    // Sofa phase begins once 1200 or fewer ticks remain, after the first 20 ticks. Example: with
    // lingerTicks 2600 it starts at stateAge 1400. With no free sofa lingerTicks becomes 0, so the
    // end check fires on a later tick; with one, the customer walks to a stand block beside it, or
    // to the sofa block itself if none is found.
    if (!seated
        && sofaPos.equals(BlockPos.ZERO)
        && remaining <= MIN_SEAT_TICKS
        && stateAge > PATH_RETRY_INTERVAL) {
      BlockPos sofa = findNearbyEmptySofa(level);
      if (sofa == null) {
        lingerTicks = 0;
        com.pribevik.bakeries_sim.util.DevLogger.info(
            "[LINGER] Phase B: 沙发已满, 直接离开");
        return;
      }
      sofaPos = sofa;
      BlockPos stand = standableBeside(level, sofa);
      lingerPos = stand == null ? sofa : stand;
      com.pribevik.bakeries_sim.util.DevLogger.info(
          "[LINGER] Phase B: 找到空沙发, 前往 " + sofa);
    }

    // Before a sofa is chosen, a fresh wander spot is picked every 60 ticks, at ages 5, 65, 125
    // and so on.
    if (!seated && sofaPos.equals(BlockPos.ZERO) && stateAge % 60 == 5) {
      lingerPos = pickRandomBrowsePos();
    }

    BlockPos target =
        lingerPos == null || lingerPos.equals(BlockPos.ZERO) ? rackPos : lingerPos;
    double distance = distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
    // Reaching the stand spot of the chosen sofa triggers the sit attempt; while standing, the
    // customer glances at random points up to 2 blocks around the target.
    if (!seated && distance > LINGER_ARRIVE_DIST_SQR) {
      smartNavMoveTo(target, 0.85);
    } else if (!seated && distance <= LINGER_ARRIVE_DIST_SQR) {
      getNavigation().stop();
      if (!sofaPos.equals(BlockPos.ZERO) && target.equals(lingerPos) && !seated) {
        trySitOnSofa(level);
      }
      getLookControl()
          .setLookAt(
              target.getX() + 0.5 + (getRandom().nextDouble() - 0.5) * 4,
              target.getY() + 1.0 + getRandom().nextDouble() * 0.5,
              target.getZ() + 0.5 + (getRandom().nextDouble() - 0.5) * 4);
    }
    // Seated customers keep navigation stopped and face the sofa's forward direction each tick,
    // overriding any look change.
    if (seated) {
      getNavigation().stop();
      enforceSeatedFacing(level);
    }

    // A pending handshake owns the feedback text, so dialogue and the age-20 clear are skipped;
    // the age-20 clear removes the trade feedback after one second unless a dialogue is running.
    boolean handshakePending = entityData.get(DATA_WANTS_HANDSHAKE);
    if (!handshakePending) {
      tickDialogueChat(level);
    }
    if (!handshakePending && stateAge == 20 && chatRole == 0) {
      entityData.set(DATA_FEEDBACK_TEXT, "");
    }
    // Ambient lines come with a 1-in-300 chance per tick when seated and 1-in-500 otherwise, only
    // outside a dialogue; the clear at every age ending in 80 of each 100 hides them again.
    int ambientChance = seated ? 300 : 500;
    if (!handshakePending && chatRole == 0 && getRandom().nextInt(ambientChance) == 0) {
      String chat = randomAmbientChat();
      if (chat != null && !chat.isEmpty()) {
        entityData.set(DATA_FEEDBACK_TEXT, chat);
      }
    }
    if (stateAge % 100 == 80 && chatRole == 0) {
      entityData.set(DATA_FEEDBACK_TEXT, "");
    }

    // End of linger: counts one linger visit in the rack's shop data, dismounts and snaps onto a
    // stand block beside the sofa (or the current block when no sofa is recorded), then leaves
    // with empty text, which counts as non-negative for leave speed and distance.
    if (stateAge >= lingerTicks) {
      if (level.getBlockEntity(rackPos) instanceof BlockEntity blockEntity) {
        ShopBindingData data = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
        data.recordLingerVisit();
        blockEntity.setChanged();
      }
      if (this.isPassenger()) {
        BlockPos sofaAt = sofaPos.equals(BlockPos.ZERO) ? this.blockPosition() : sofaPos;
        this.stopRiding();
        BlockPos stand = standableBeside(level, sofaAt);
        if (stand != null) {
          this.snapTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, this.getYRot(), 0f);
          com.pribevik.bakeries_sim.util.DevLogger.info(
              "[LINGER] 起身下沙发 → 站到 " + stand + " → LEAVE");
        } else {
          com.pribevik.bakeries_sim.util.DevLogger.info(
              "[LINGER] 起身下沙发 (无地面 fallback) → LEAVE");
        }
      }
      seated = false;
      showFeedbackAndLeave("");
    }
  }


  /**
   * Drink state for LINGER: drinkPhase 0 scans, 1 walks to the table, 2 runs the 40-tick drinking
   * wait. drankThisLinger is only ever set to true, so after one finished drink this customer does
   * not drink again.
   */
  private boolean drankThisLinger = false;
  private BlockPos drinkTablePos = BlockPos.ZERO;
  private int drinkPhase = 0;
  private int drinkTicks = 0;
  private Identifier drinkStackKey = null;
  private static final int DRINK_SCAN_RADIUS = 6;
  private static final int DRINK_ANIMATION_TICKS = 40;
  private static final double DRINK_ARRIVE_DIST_SQR = 2.0 * 2.0;


  /**
   * Returns true while drinking owns the tick, which makes tickLinger skip everything else, the
   * handshake countdown included. Seated customers never start. Phase 0 scans at ages 3, 23, 43
   * and so on; phase 1 walks until within 2 blocks and checks the drink again; phase 2 counts down
   * 40 ticks, re-aiming the look every 10, and then finishes.
   */
  private boolean tickDrinkConsumption(ServerLevel level) {
    if (drankThisLinger) return false;
    if (seated) return false;
    if (drinkPhase == 0) {
      if (stateAge % 20 != 3) return false;
      BlockPos targetTable = findCoffeeTableWithDrink(level);
      if (targetTable == null) {
        if (stateAge % 200 == 3) {
          com.pribevik.bakeries_sim.util.DevLogger.info("[DRINK] scan miss: 顾客 "
              + getName().getString() + " 在 " + blockPosition() + " 附近 " + DRINK_SCAN_RADIUS + " 格没找到有饮品的咖啡桌");
        }
        return false;
      }
      drinkTablePos = targetTable;
      drinkPhase = 1;
      drinkStackKey = findDrinkOnTable(level, targetTable);
      DevLogger.info("[DRINK] 发现咖啡桌 " + targetTable + " 上有饮品 " + drinkStackKey + ", 走过去喝");
      return true;
    }
    if (drinkPhase == 1) {
      BlockPos t = drinkTablePos;
      double distance = distanceToSqr(t.getX() + 0.5, t.getY(), t.getZ() + 0.5);
      if (distance > DRINK_ARRIVE_DIST_SQR) {
        smartNavMoveTo(t, 0.9);
        return true;
      }
      // The drink is checked again on arrival because it may have been taken while the customer
      // walked.
      Identifier currentDrink = findDrinkOnTable(level, t);
      if (currentDrink == null) {
        DevLogger.info("[DRINK] 走到 " + t + " 桌上饮品没了 (被人拿走?), 放弃");
        resetDrinkState();
        return false;
      }
      drinkStackKey = currentDrink;
      getNavigation().stop();
      getLookControl().setLookAt(t.getX() + 0.5, t.getY() + 1.0, t.getZ() + 0.5);
      drinkPhase = 2;
      drinkTicks = DRINK_ANIMATION_TICKS;
      entityData.set(DATA_FEEDBACK_TEXT, "咕嘟咕嘟...");
      return true;
    }
    drinkTicks--;
    if (drinkTicks % 10 == 0) {
      getLookControl().setLookAt(drinkTablePos.getX() + 0.5, drinkTablePos.getY() + 1.0, drinkTablePos.getZ() + 0.5);
    }
    if (drinkTicks <= 0) {
      finishDrink(level);
    }
    return true;
  }

  /**
   * Scans a 13 by 5 by 13 box around the customer (845 blocks) for coffee tables topped with a
   * drink block and returns the nearest by squared distance, or null when none.
   */
  private BlockPos findCoffeeTableWithDrink(ServerLevel level) {
    BlockPos me = blockPosition();
    int r = DRINK_SCAN_RADIUS;
    BlockPos best = null;
    double bestDist = Double.MAX_VALUE;
    for (int dx = -r; dx <= r; dx++) {
      for (int dy = -2; dy <= 2; dy++) {
        for (int dz = -r; dz <= r; dz++) {
          BlockPos p = me.offset(dx, dy, dz);
          Identifier bid = BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock());
          if (!BakeriesIds.COFFEE_TABLE.equals(bid)) continue;
          if (findDrinkOnTable(level, p) == null) continue;
          double d = me.distSqr(p);
          if (d < bestDist) {
            bestDist = d;
            best = p;
          }
        }
      }
    }
    return best;
  }

  /**
   * A table counts only when the block directly above it is registered as a drink; that block's id
   * is returned.
   */
  private Identifier findDrinkOnTable(ServerLevel level, BlockPos table) {
    BlockPos above = table.above();
    Identifier blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(above).getBlock());
    if (blockId != null && BakeriesIds.isDrink(blockId)) return blockId;
    return null;
  }

  /**
   * Consumes one use after checking the drink is still there. A block with an integer pile
   * property of 2 or more loses one from the pile, e.g. pile 3 becomes 2. Otherwise the use
   * counter for that position in CoffeeDrinkUsesSavedData grows, and at MAX_USES the block is
   * removed and its counter cleared. Popularity then gains two linger visits, three for a rare
   * drink; a rare drink also gives the online owner one praise, and a tip item may drop at the
   * customer.
   */
  private void finishDrink(ServerLevel level) {
    BlockPos table = drinkTablePos;
    BlockPos above = table.above();
    BlockState drinkState = level.getBlockState(above);
    Identifier consumed = BuiltInRegistries.BLOCK.getKey(drinkState.getBlock());
    if (consumed == null || !BakeriesIds.isDrink(consumed)) {
      DevLogger.info("[DRINK] finishDrink 桌顶已不是饮品方块 (被玩家拿走?), 放弃");
      resetDrinkState();
      return;
    }
    Integer pile = null;
    // The pile property is found by name and Integer value class, so any drink block carrying such
    // a property is handled.
    for (net.minecraft.world.level.block.state.properties.Property<?> p : drinkState.getProperties()) {
      if ("pile".equals(p.getName()) && p.getValueClass() == Integer.class) {
        Object v = drinkState.getValue(p);
        if (v instanceof Integer i) pile = i;
        break;
      }
    }
    if (pile != null && pile >= 2) {
      BlockState newState = drinkState;
      for (net.minecraft.world.level.block.state.properties.Property p : drinkState.getProperties()) {
        if ("pile".equals(p.getName())) {
          newState = (BlockState) drinkState.setValue(p, pile - 1);
          break;
        }
      }
      level.setBlock(above, newState, Block.UPDATE_ALL);
    } else {
      CoffeeDrinkUsesSavedData usesData = CoffeeDrinkUsesSavedData.get(level);
      int usedTimes = usesData.incrementUses(above);
      int maxUses = CoffeeDrinkUsesSavedData.MAX_USES;
      if (usedTimes >= maxUses) {
        level.removeBlock(above, false);
        usesData.clear(above);
        DevLogger.info("[DRINK] 饮品耐久用尽 " + consumed + " @ " + above + " (" + usedTimes + "/" + maxUses + ") 移除");
      } else {
        DevLogger.info("[DRINK] 饮品耐久 " + consumed + " @ " + above + " " + usedTimes + "/" + maxUses + " 保留");
      }
    }
    boolean rare = BakeriesIds.isRareDrink(consumed);
    int popularityGain = rare ? 3 : 2;
    BlockPos cashPos = null;
    net.minecraft.server.level.ServerPlayer ownerPlayer = null;
    if (level.getBlockEntity(rackPos) instanceof BlockEntity be) {
      ShopBindingData d = be.getData(ModDataAttachments.SHOP_BINDING);
      for (int i = 0; i < popularityGain; i++) d.recordLingerVisit();
      be.setChanged();
      if (d.hasCashRegister()) {
        cashPos = new BlockPos(d.cashX(), d.cashY(), d.cashZ());
      }
      if (d.hasOwner())
        ownerPlayer = level.getServer().getPlayerList().getPlayer(d.ownerUuid());
    }
    // Praise needs both a bound cash register and an online owner; any exception from addPraise is
    // logged and swallowed so the drink still completes.
    if (rare && cashPos != null && ownerPlayer != null) {
      try {
        ShopGrowthService.addPraise(level, cashPos, ownerPlayer, 1);
        DevLogger.info("[DRINK] 稀有饮品 " + consumed + " → 赞美+1 cash=" + cashPos);
      } catch (Throwable t) {
        DevLogger.info("[DRINK] addPraise 抛异常: " + t.getMessage());
      }
    } else if (rare) {
      DevLogger.info(
          "[DRINK] 稀有饮品 " + consumed + " 但 cashPos=" + cashPos + " owner=" + ownerPlayer + " → 跳过赞美");
    }
    Random rng = new Random();
    ItemStack tip = DrinkTipDropTable.rollTip(rng, rare);
    if (!tip.isEmpty()) {
      ItemEntity drop = new ItemEntity(level, getX(), getY() + 0.5, getZ(), tip);
      drop.setDefaultPickUpDelay();
      level.addFreshEntity(drop);
    }
    entityData.set(DATA_FEEDBACK_TEXT, rare ? "太好喝了~♥" : "解渴~");
    DevLogger.info(
        "[DRINK] 消费完成 "
            + consumed
            + " rare="
            + rare
            + " pop+"
            + popularityGain
            + " tip="
            + (tip.isEmpty() ? "无" : tip.getItem()));
    drankThisLinger = true;
    resetDrinkState();
  }

  private void resetDrinkState() {
    drinkPhase = 0;
    drinkTablePos = BlockPos.ZERO;
    drinkTicks = 0;
    drinkStackKey = null;
  }


  /**
   * Opens the handshake window without the popularity gate or dice, but only on a server level,
   * when none is pending and none was tried before; returns whether it started.
   */
  public boolean forceStartHandshake() {
    if (!(level() instanceof ServerLevel level)) return false;
    if (entityData.get(DATA_WANTS_HANDSHAKE)) return false;
    if (handshakeAttempted) return false;
    handshakeAttempted = true;
    handshakeTicksLeft = HANDSHAKE_WINDOW_TICKS;
    entityData.set(DATA_WANTS_HANDSHAKE, true);
    entityData.set(DATA_FEEDBACK_TEXT, "想跟你握手！");
    DevLogger.info(
        "[HANDSHAKE] 强制触发 (命令): "
            + getName().getString()
            + " → "
            + (HANDSHAKE_WINDOW_TICKS / 20)
            + "s 窗口 rack="
            + rackPos);
    return true;
  }

  /**
   * While a request is pending, the request text is rewritten every tick so other lines cannot
   * replace it, and the 120-tick window counts down to a failure. Otherwise, once per customer,
   * after 60 ticks of linger and only with a positive popularity score, the 0.625% chance is
   * rolled every 200 ticks. Example: a 2400-tick linger without drinking gets up to twelve rolls,
   * about a 7% chance in total.
   */
  private void tickHandshake(ServerLevel level) {
    boolean wanting = entityData.get(DATA_WANTS_HANDSHAKE);
    if (wanting) {
      entityData.set(DATA_FEEDBACK_TEXT, "想跟你握手！");
      handshakeTicksLeft--;
      if (handshakeTicksLeft <= 0) {
        failHandshakeTimeout(level);
      }
      return;
    }
    if (handshakeAttempted) return;
    if (stateAge < 60) return;

    int popCheck = -1;
    if (rackPos != null && level.getBlockEntity(rackPos) instanceof BlockEntity be) {
      ShopBindingData sd = be.getData(ModDataAttachments.SHOP_BINDING);
      popCheck = ShopPopularityService.popularityScore(sd);
    }
    // A score of 0 or less, or -1 when the rack has no block entity, blocks the rolls; the log
    // line repeats at most once per 200 ticks.
    if (popCheck <= 0) {
      if (stateAge % 200 == 60) {
        DevLogger.info("[HANDSHAKE] gate: pop=" + popCheck + " skip. rack=" + rackPos);
      }
      return;
    }
    if (stateAge % HANDSHAKE_DICE_INTERVAL != 0) return;
    if (getRandom().nextFloat() >= HANDSHAKE_CHANCE_PER_LINGER) return;

    handshakeAttempted = true;
    handshakeTicksLeft = HANDSHAKE_WINDOW_TICKS;
    entityData.set(DATA_WANTS_HANDSHAKE, true);
    entityData.set(DATA_FEEDBACK_TEXT, "想跟你握手！");

    int popAtTrigger = -1;
    if (rackPos != null && level.getBlockEntity(rackPos) instanceof BlockEntity beDiag) {
      popAtTrigger =
          ShopPopularityService.popularityScore(beDiag.getData(ModDataAttachments.SHOP_BINDING));
    }

    DevLogger.info(
        "[HANDSHAKE] 触发: "
            + getName().getString()
            + " → "
            + (HANDSHAKE_WINDOW_TICKS / 20)
            + "s 窗口, pop="
            + popAtTrigger
            + " rack="
            + rackPos);
  }

  /**
   * Timeout: clears the request, records a handshake failure in the rack's shop data and sends the
   * owner a red message. handshakeAttempted stays true, so no second request follows.
   */
  private void failHandshakeTimeout(ServerLevel level) {
    entityData.set(DATA_WANTS_HANDSHAKE, false);
    entityData.set(DATA_FEEDBACK_TEXT, "");
    handshakeTicksLeft = 0;

    String ownerName = null;
    if (level.getBlockEntity(rackPos) instanceof BlockEntity be) {
      ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
      data.recordHandshakeFailure();
      be.setChanged();
      if (data.ownerUuid() != null) {
        ServerPlayer op = level.getServer().getPlayerList().getPlayer(data.ownerUuid());
        if (op != null) ownerName = op.getName().getString();
      }
    }
    String customerName = getName().getString();
    Component msg =
        Component.literal(
                "[烘焙坊] 顾客 "
                    + customerName
                    + " 想跟你握手, 但你没有握到 → 人气 -2")
            .withStyle(ChatFormatting.RED);
    broadcastToOwner(level, msg);
    DevLogger.info(
        "[HANDSHAKE] 超时失败: "
            + customerName
            + " → 人气 -2, 已通知店主 "
            + ownerName);
  }

  /**
   * Lets a caller without a player complete a pending handshake; returns false when none is
   * pending.
   */
  public boolean tryManagerHandshake(ServerLevel level) {
    if (!entityData.get(DATA_WANTS_HANDSHAKE)) return false;
    successHandshake(level, null);
    return true;
  }

  /**
   * Completes a handshake: clears the request, rolls a popularity bonus of 1 to 3 and records the
   * success in the rack's shop data, which returns how many praise points to pay out. The bonus is
   * mirrored to other block entities bound to the same cash register, praise is added at the
   * register, then particles, a sound and a green message to the owner follow.
   */
  private void successHandshake(ServerLevel level, ServerPlayer player) {
    entityData.set(DATA_WANTS_HANDSHAKE, false);
    entityData.set(DATA_FEEDBACK_TEXT, "谢谢！很高兴认识你！");

    handshakeTicksLeft = 0;
    handshakeAttempted = true;

    int popBonus = 1 + getRandom().nextInt(3);
    int praiseToFlush = 0;
    BlockPos cashPos = null;
    ServerPlayer ownerPlayer = null;

    if (level.getBlockEntity(rackPos) instanceof BlockEntity be) {
      ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
      long handshakeBefore = data.handshakePopularityBonus();
      long dynBefore =
          com.pribevik.bakeries_sim.shop.ShopPopularityService.dynamicPopularity(data);
      praiseToFlush = data.recordHandshakeSuccess(popBonus);
      long handshakeAfter = data.handshakePopularityBonus();
      long dynAfter =
          com.pribevik.bakeries_sim.shop.ShopPopularityService.dynamicPopularity(data);
      long effAfter =
          com.pribevik.bakeries_sim.shop.ShopPopularityService.effectivePopularity(data);
      be.setChanged();
      com.pribevik.bakeries_sim.util.DevLogger.info(
          "[HANDSHAKE] 加分诊断: rack="
              + rackPos
              + " popBonus="
              + popBonus
              + " handshakeBonus "
              + handshakeBefore
              + "→"
              + handshakeAfter
              + " dynamic "
              + dynBefore
              + "→"
              + dynAfter
              + " effective="
              + effAfter);
      // Mirror scan covers every second column within 16 blocks of the register in X and Z and 4
      // blocks in Y; only block entities whose shop data names the same register coordinates get
      // the bonus. The rack is skipped because it recorded the bonus already.
      if (data.hasCashRegister()) {
        cashPos = new BlockPos(data.cashX(), data.cashY(), data.cashZ());
        if (level.getBlockEntity(cashPos) != null) {
          int cashSearchRadius = 16;
          for (int dx = -cashSearchRadius; dx <= cashSearchRadius; dx += 2) {
            for (int dy = -4; dy <= 4; dy++) {
              for (int dz = -cashSearchRadius; dz <= cashSearchRadius; dz += 2) {
                BlockPos other = cashPos.offset(dx, dy, dz);
                if (other.equals(rackPos)) continue;
                if (level.getBlockEntity(other) instanceof BlockEntity otherBe) {
                  ShopBindingData otherData = otherBe.getData(ModDataAttachments.SHOP_BINDING);
                  if (otherData == null || !otherData.hasCashRegister()) continue;
                  if (otherData.cashX() != cashPos.getX()
                      || otherData.cashY() != cashPos.getY()
                      || otherData.cashZ() != cashPos.getZ()) continue;
                  otherData.mirrorHandshakePopularityBonus(popBonus);
                  otherBe.setChanged();
                }
              }
            }
          }
        }
        UUID ownerUuid = data.ownerUuid();
        if (ownerUuid != null) {
          ownerPlayer = level.getServer().getPlayerList().getPlayer(ownerUuid);
        }
      }
    }

    // Praise is added one point per call, praiseToFlush times; with no register bound nothing is
    // paid out.
    if (praiseToFlush > 0 && cashPos != null) {
      for (int i = 0; i < praiseToFlush; i++) {
        ShopGrowthService.addPraise(level, cashPos, ownerPlayer, 1L);
      }
      com.pribevik.bakeries_sim.util.DevLogger.info(
          "[HANDSHAKE] 累积 100 握手 → 自动兑换 " + praiseToFlush + " 赞美值");
    }

    level.sendParticles(
        ParticleTypes.HAPPY_VILLAGER,
        getX(),
        getY() + getBbHeight() + 0.3,
        getZ(),
        12,
        0.3,
        0.2,
        0.3,
        0.02);
    level.playSound(
        null,
        blockPosition(),
        ModSounds.HANDSHAKE_CLAP.get(),
        SoundSource.NEUTRAL,
        1f,
        1f);

    String customerName = getName().getString();

    StringBuilder rewardText = new StringBuilder();
    rewardText.append("人气 +").append(popBonus).append(", 握手值 +1");
    if (praiseToFlush > 0) {
      rewardText.append(", 累积 100 → 赞美值 +").append(praiseToFlush);
    }

    Component msg =
        Component.literal("[烘焙坊] 与顾客 " + customerName + " 握手成功! " + rewardText)
            .withStyle(ChatFormatting.GREEN);
    broadcastToOwner(level, msg);
    DevLogger.info(
        "[HANDSHAKE] 成功: player="
            + (player == null ? "<Manager>" : player.getName().getString())
            + " customer="
            + customerName
            + " 人气+"
            + popBonus);
  }

  /**
   * Sends the message to the owner recorded in the rack's shop data, only when that player is
   * online.
   */
  private void broadcastToOwner(ServerLevel level, Component msg) {
    if (level.getBlockEntity(rackPos) instanceof BlockEntity be) {
      ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
      UUID ownerUuid = data.ownerUuid();
      if (ownerUuid == null) return;
      net.minecraft.server.level.ServerPlayer op =
          level.getServer().getPlayerList().getPlayer(ownerUuid);
      if (op != null) op.sendSystemMessage(msg);
    }
  }

  /**
   * A main-hand use completes a pending handshake for the server player. While a request is
   * pending the interaction returns SUCCESS on both sides so the parent handling does not run;
   * otherwise the parent decides.
   */
  @Override
  protected InteractionResult mobInteract(Player player, InteractionHand hand) {
    if (hand != InteractionHand.MAIN_HAND) {
      return super.mobInteract(player, hand);
    }
    if (level() instanceof ServerLevel level && player instanceof ServerPlayer sp) {
      if (entityData.get(DATA_WANTS_HANDSHAKE)) {
        successHandshake(level, sp);
        return InteractionResult.SUCCESS;
      }
    }
    return entityData.get(DATA_WANTS_HANDSHAKE)
        ? InteractionResult.SUCCESS
        : super.mobInteract(player, hand);
  }

  /**
   * Up to six random tries at a spot 8 to 10 blocks around the rack at rack height; a spot that is
   * not air moves up one block, and the result needs air there and above. Falls back to the block
   * above the rack.
   */
  private BlockPos pickRandomBrowsePos() {
    int radius = 8 + getRandom().nextInt(3);
    for (int attempt = 0; attempt < 6; attempt++) {
      int dx = getRandom().nextInt(radius * 2 + 1) - radius;
      int dz = getRandom().nextInt(radius * 2 + 1) - radius;
      BlockPos candidate = rackPos.offset(dx, 0, dz);
      if (level() instanceof ServerLevel sl) {
        BlockPos stand = candidate;
        if (!sl.getBlockState(stand).isAir()) {
          stand = stand.above();
        }
        if (sl.getBlockState(stand).isAir() && sl.getBlockState(stand.above()).isAir()) {
          return stand;
        }
      }
    }
    return rackPos.above();
  }


  // Each topic occupies 8 consecutive lines: 4 turns, starter line then partner reply.
  private static final String[] CHAT_TOPICS = {
    "我跟你讲个笑话啊：从前有个人姓铁，他的邻居都叫他铁人。",
    "哈哈哈，不对不对，是叫钢铁侠！",
    "你听过最冷的是什么？我昨天在冰箱里听到一句。",
    "哈哈哈哈哈，再来一个吧！",
    "昨天踩到一只蚂蚁，它临死前说：早知道就减肥了。",
    "笑死了笑死了，你真有才！",
    "你知道蜗牛为什么慢吗？它背着房子不敢快跑。",
    "哈哈哈，服了你了！",
    "诶我跟你讲，昨天发生个事超尴尬的。",
    "什么事什么事？",
    "我出门忘穿鞋，到公司才发现。",
    "哈哈哈哈哈哈，这也太糗了吧！",
    "还有还有，我在电梯里跟陌生人聊了一路。",
    "天哪，到了一看是前女友的妈妈。",
    "我当时脸都绿了，恨不得钻进地缝。",
    "笑死我了，下次小心点啦！",
    "哎，最近心情不太好，工作压力大。",
    "怎么啦？说来听听。",
    "老板天天加班到半夜，还不给加班费。",
    "太过分了，要不要考虑换一家？",
    "其实我也想，但找新工作更累。",
    "嗯，也是，慢慢来吧别着急。",
    "谢谢你愿意听我说这些。",
    "没事，咱都是邻居嘛！",
    "我跟你说，我小时候可是全区象棋冠军。",
    "哇，真的吗？好厉害！",
    "那当然，我爷爷是象棋协会会长。",
    "难怪难怪，基因好就是不一样。",
    "还有我表哥，篮球校队首发。",
    "哇，你们一家都是运动健将啊。",
    "低调低调，其实也就一般般啦。",
    "哈哈，你太谦虚了！",
    "今天天气真不错，适合出来走走。",
    "是呀，暖暖的也不热，刚刚好。",
    "你平时都来这家店买东西吗？",
    "嗯，住得近就常来，老板人也好。",
    "对呀，东西新鲜，价格也公道。",
    "嗯嗯，我也这么觉得！",
    "这附近还有什么好吃的店吗？",
    "有啊有啊，街角那家面馆不错。",
    "诶这家店东西好多啊，都挑花眼了。",
    "慢慢挑慢慢看，不着急的。",
    "老板，能给我介绍一下新出的面包吗？",
    "当然可以，今天的可颂特别新鲜。",
    "哇，这个看起来好香啊！",
    "刚出炉的，趁热吃最香。",
    "那我买两个，谢谢老板！",
    "好嘞，欢迎下次再来呀！"
  };

  /**
   * Acts on about 1 tick in 200: a customer in a dialogue says its current line and advances the
   * turn, while an idle one tries to start a dialogue with 15% odds, about 0.075% of ticks
   * overall.
   */
  private void tickDialogueChat(ServerLevel level) {
    if (getRandom().nextInt(200) != 0) return;
    if (chatRole == 1) {
      sayMyDialogueLine();
      advanceDialogue();
    } else if (chatRole == 2) {
      sayMyDialogueLine();
      advanceDialogue();
    } else if (chatRole == 0 && getRandom().nextFloat() < 0.15f) {
      tryStartDialogue(level);
    }
  }

  /**
   * Line index is topic * 8 + turn * 2, plus 1 for the replying role. Example: topic 2, turn 1,
   * role 2 gives 16 + 2 + 1 = 19. An index past the array end shows nothing.
   */
  private void sayMyDialogueLine() {
    if (chatTopic >= 0 && chatTopic * 8 + chatTurn * 2 + (chatRole == 2 ? 1 : 0) < CHAT_TOPICS.length) {
      int idx = chatTopic * 8 + chatTurn * 2 + (chatRole == 2 ? 1 : 0);
      String line = CHAT_TOPICS[idx];
      if (line != null && !line.isEmpty()) {
        entityData.set(DATA_FEEDBACK_TEXT, line);
      }
    }
  }

  /**
   * Advances to the next turn and copies turn and topic to the partner found within 8 blocks,
   * giving it the role opposite this one. After the fourth turn only this customer's chat fields
   * are reset and the partner is not looked up.
   */
  private void advanceDialogue() {
    chatTurn++;
    if (chatTurn >= 4) {
      chatRole = 0;
      chatTopic = -1;
      chatTurn = 0;
      chatPartnerUUID = null;
      return;
    }
    if (chatPartnerUUID == null || !(level() instanceof ServerLevel sl)) return;
    for (CustomerEntity other :
        sl.getEntitiesOfClass(CustomerEntity.class, this.getBoundingBox().inflate(8))) {
      if (other.getUUID().equals(chatPartnerUUID)) {
        other.chatRole = (chatRole == 1) ? 2 : 1;
        other.chatTurn = chatTurn;
        other.chatTopic = chatTopic;
        other.chatPartnerUUID = this.getUUID();
        return;
      }
    }
  }

  /**
   * Pairs with the first other lingering, idle customer within 5 blocks: a topic from 0 to 5 is
   * drawn (CHAT_TOPICS holds 48 lines, six topics of eight), this customer takes role 1 and the
   * other role 2, both starting at turn 0.
   */
  private void tryStartDialogue(ServerLevel level) {
    if (level() == null) return;
    for (CustomerEntity other :
        level.getEntitiesOfClass(CustomerEntity.class, this.getBoundingBox().inflate(5))) {
      if (other == this) continue;
      if (other.state != CustomerState.LINGER) continue;
      if (other.chatRole != 0) continue;
      int topic = this.getRandom().nextInt(6);
      this.chatTopic = topic;
      this.chatTurn = 0;
      this.chatRole = 1;
      this.chatPartnerUUID = other.getUUID();
      other.chatTopic = topic;
      other.chatTurn = 0;
      other.chatRole = 2;
      other.chatPartnerUUID = this.getUUID();
      return;
    }
  }

  /**
   * Uniform pick from a fixed list of short lines; the result is never null.
   */
  private String randomAmbientChat() {
    String[] ambientTexts = {
        "这家店东西真多。",
        "看看有什么新鲜的。",
        "味道闻起来好香。",
        "今天心情不错。",
        "这个可以。",
        "老板在吗？",
        "人还挺多的。",
        "来都来了。",
        "支持支持店家。",
        "扫码还是现金？",
        "嗯，这个不错。",
        "再看看。",
        "有点饿了。",
        "怎么样？",
        "有试吃吗？",
        "我看看。",
        "那个是什么？",
        "闻着好香。",
        "保质期多久？",
        "今天心情不错。",
        "溜溜达达。",
        "逛逛逛逛。",
        "哇这家店挺热闹。",
        "看看有什么好吃的。",
        "新来的吧？",
        "我买我买。",
        "这个好可爱。",
        "来来来。",
        "我先看看。",
        "不买不买。",
        "我转转。"
    };
    return ambientTexts[getRandom().nextInt(ambientTexts.length)];
  }


  /**
   * Sits only if the block is still linger furniture and no seat entity there carries a passenger;
   * otherwise the sofa is forgotten. A new seat entity of the imported sofa type is spawned on the
   * block centre and ridden. Success starts a seated period of 1200 to 1600 ticks from now by
   * moving lingerTicks; failure discards the seat entity and forgets the sofa.
   */
  private void trySitOnSofa(ServerLevel level) {
    if (seated || sofaPos.equals(BlockPos.ZERO)) return;
    Block block = level.getBlockState(sofaPos).getBlock();
    if (!BakeriesIds.isLingerFurniture(block) || sofaOccupied(level, sofaPos)) {
      DevLogger.info(
          "[LINGER] sit aborted: sofaPos="
              + sofaPos
              + " isFurniture="
              + BakeriesIds.isLingerFurniture(block)
              + " occupied="
              + sofaOccupied(level, sofaPos)
              + " block="
              + block);
      sofaPos = BlockPos.ZERO;
      return;
    }
    SofaEntity sofa = new SofaEntity(BakeriesEntityTypes.SOFA.get(), level);
    sofa.setPos(sofaPos.getX() + 0.5, sofaPos.getY(), sofaPos.getZ() + 0.5);
    level.addFreshEntity(sofa);
    boolean ok = this.startRiding(sofa);
    DevLogger.info("[LINGER] sit attempt at " + sofaPos + " startRiding=" + ok);
    if (ok) {
      seated = true;
      int seatDuration = MIN_SEAT_TICKS + getRandom().nextInt(MAX_SEAT_TICKS - MIN_SEAT_TICKS + 1);
      lingerTicks = stateAge + seatDuration;
      enforceSeatedFacing(level);
    } else {
      sofa.discard();
      sofaPos = BlockPos.ZERO;
    }
  }

  /**
   * Faces the customer opposite the sofa's facing property, setting current and previous yaw for
   * body and head so no turn is seen, and aims the look one block that way. Blocks without a
   * horizontal facing are left alone.
   */
  private void enforceSeatedFacing(ServerLevel level) {
    BlockState sofaState = level.getBlockState(sofaPos);
    if (!sofaState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return;
    var facing = sofaState.getValue(BlockStateProperties.HORIZONTAL_FACING);
    var seatFacing = facing.getOpposite();
    float yaw = seatFacing.toYRot();
    this.setYRot(yaw);
    this.setYBodyRot(yaw);
    this.setYHeadRot(yaw);
    this.yRotO = yaw;
    this.yBodyRotO = yaw;
    this.yHeadRotO = yaw;
    this.getLookControl()
        .setLookAt(
            this.getX() + seatFacing.getStepX(),
            this.getEyeY(),
            this.getZ() + seatFacing.getStepZ());
  }

  /**
   * A sofa counts as taken when a seat entity within half a block sideways and one block
   * vertically of the block has a passenger.
   */
  private static boolean sofaOccupied(ServerLevel level, BlockPos sofa) {
    AABB box = new AABB(sofa).inflate(0.5, 1.0, 0.5);
    for (SofaEntity e : level.getEntitiesOfClass(SofaEntity.class, box)) {
      if (e.isVehicle()) return true;
    }
    return false;
  }

  /**
   * Scans 25 by 5 by 25 blocks around the rack, not the customer, for free linger furniture with a
   * standable neighbour, and returns the one nearest the customer, or null.
   */
  private BlockPos findNearbyEmptySofa(ServerLevel level) {
    BlockPos best = null;
    double bestDist = Double.MAX_VALUE;
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    int r = LINGER_FURNITURE_SCAN_RADIUS;
    for (int dy = -2; dy <= 2; dy++) {
      for (int dx = -r; dx <= r; dx++) {
        for (int dz = -r; dz <= r; dz++) {
          cursor.set(rackPos.getX() + dx, rackPos.getY() + dy, rackPos.getZ() + dz);
          Block block = level.getBlockState(cursor).getBlock();
          if (!BakeriesIds.isLingerFurniture(block)) continue;
          BlockPos sofa = cursor.immutable();
          if (sofaOccupied(level, sofa)) continue;
          if (standableBeside(level, sofa) == null) continue;
          double d = distanceToSqr(sofa.getX() + 0.5, sofa.getY(), sofa.getZ() + 0.5);
          if (d < bestDist) {
            bestDist = d;
            best = sofa;
          }
        }
      }
    }
    return best;
  }

  /**
   * Tries the east, west, south and north neighbours in that order at the furniture's height,
   * stepping up one block when the neighbour is not air, and returns the first with two air blocks
   * stacked; null when none fits.
   */
  private static BlockPos standableBeside(ServerLevel level, BlockPos furniture) {
    int[][] around = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    for (int[] off : around) {
      BlockPos candidate = furniture.offset(off[0], 0, off[1]);
      if (!level.getBlockState(candidate).isAir()) {
        candidate = candidate.above();
      }
      if (!level.getBlockState(candidate).isAir()) continue;
      if (!level.getBlockState(candidate.above()).isAir()) continue;
      return candidate;
    }
    return null;
  }

  /**
   * Copies interest from nearby queuers: within 5 blocks horizontally and 2 vertically of the
   * rack, the first other customer queuing at the same rack whose feedback or browse text names a
   * known item decides the result.
   */
  private Identifier nearbyMentionedItem(ServerLevel level, BlockPos targetRackPos) {
    AABB area = new AABB(targetRackPos).inflate(5.0D, 2.0D, 5.0D);
    for (CustomerEntity other : level.getEntitiesOfClass(CustomerEntity.class, area, customer -> customer != this)) {
      if (!targetRackPos.equals(other.rackPos) || other.state != CustomerState.QUEUE) continue;
      Identifier itemId = mentionedItemFromText(other.feedbackText() + " " + other.browseText);
      if (itemId != null) return itemId;
    }
    return null;
  }

  /**
   * Empty when there is no item or it has no short name, which lets configure fall through to the
   * next browse text source.
   */
  private String socialInfluenceBrowseText(Identifier itemId) {
    if (itemId == null) return "";
    String itemName = shortItemName(itemId.toString());
    if (itemName.isBlank()) return "";
    return switch (getRandom().nextInt(4)) {
      case 0 -> "前面说" + itemName + "不错…";
      case 1 -> "那我也看看" + itemName + "…";
      case 2 -> "好像都在看" + itemName + "…";
      default -> "跟着看看" + itemName + "…";
    };
  }

  /**
   * Maps item words in the text back to item ids; the checks run in order and the first match
   * wins. shortItemName holds the reverse mapping, so the two lists go together.
   */
  private static Identifier mentionedItemFromText(String text) {
    if (text == null || text.isBlank()) return null;
    if (text.contains("可颂")) return Identifier.fromNamespaceAndPath("bakeries", "croissant");
    if (text.contains("贝果")) return Identifier.fromNamespaceAndPath("bakeries", "bagel");
    if (text.contains("吐司")) return Identifier.fromNamespaceAndPath("bakeries", "toast");
    if (text.contains("法棍")) return Identifier.fromNamespaceAndPath("bakeries", "baguette");
    if (text.contains("浆果面包")) return Identifier.fromNamespaceAndPath("bakeries", "berry_bread");
    if (text.contains("蛋挞")) return Identifier.fromNamespaceAndPath("bakeries", "egg_tart");
    if (text.contains("佛卡夏")) return Identifier.fromNamespaceAndPath("bakeries", "focaccia");
    if (text.contains("拿铁")) return Identifier.fromNamespaceAndPath("bakeries", "latte");
    return null;
  }

  /**
   * Queue slot 0 never gets crowd text; other slots get it 60% of the time, with slots 3 and above
   * drawing from the busier lines.
   */
  private String queueAtmosphereBrowseText(int index) {
    if (index <= 0) return "";
    if (getRandom().nextFloat() >= 0.6F) return "";
    if (index >= 3) return switch (getRandom().nextInt(3)) {
      case 0 -> "今天挺热闹…";
      case 1 -> "前面人不少…";
      default -> "慢慢排一下…";
    };
    return switch (getRandom().nextInt(4)) {
      case 0 -> "前面有人，排一下…";
      case 1 -> "这家挺热闹…";
      case 2 -> "等等也行…";
      default -> "先跟着排队…";
    };
  }

  /**
   * Word-of-mouth text needs at least five total sales and a recorded last sold item, and then
   * shows 35% of the time.
   */
  private String wordOfMouthBrowseText(ShopBindingData data) {
    if (data == null || data.totalSalesCount() < 5L || data.lastSoldItem() == null || data.lastSoldItem().isBlank()) return "";
    if (getRandom().nextFloat() >= 0.35F) return "";
    String itemName = shortItemName(data.lastSoldItem());
    if (itemName.isBlank()) return "";
    return switch (getRandom().nextInt(4)) {
      case 0 -> "上次那个" + itemName + "不错…";
      case 1 -> "听说" + itemName + "卖得挺好…";
      case 2 -> "今天还有" + itemName + "吗…";
      default -> "想再看看" + itemName + "…";
    };
  }

  /**
   * Drops everything up to the first colon and maps the remaining path to a display name; unknown
   * paths give an empty string, which callers treat as no text.
   */
  private static String shortItemName(String itemId) {
    String path = itemId;
    int colon = path.indexOf(':');
    if (colon >= 0 && colon + 1 < path.length()) path = path.substring(colon + 1);
    return switch (path) {
      case "croissant" -> "可颂";
      case "bagel" -> "贝果";
      case "toast" -> "吐司";
      case "baguette" -> "法棍";
      case "berry_bread" -> "浆果面包";
      case "egg_tart" -> "蛋挞";
      case "focaccia" -> "佛卡夏";
      case "latte" -> "拿铁";
      default -> "";
    };
  }

  /**
   * Indexes 0 to 2 give hurry, picky and bargain; configure draws from 0 to 3, so easy takes the
   * remaining quarter.
   */
  private static String randomCustomerMood(int index) {
    return switch (index) {
      case 0 -> "hurry";
      case 1 -> "picky";
      case 2 -> "bargain";
      default -> "easy";
    };
  }

  /**
   * Index 0 and 1 pick the first two lines and anything else the third; unknown moods use the easy
   * lines.
   */
  private static String randomBrowseText(String mood, int index) {
    return switch (mood) {
      case "hurry" -> switch (index) {
        case 0 -> "赶时间，看看…";
        case 1 -> "快挑一个…";
        default -> "拿哪个呢…";
      };
      case "picky" -> switch (index) {
        case 0 -> "挑哪个好呢…";
        case 1 -> "这个新鲜吗…";
        default -> "再看看…";
      };
      case "bargain" -> switch (index) {
        case 0 -> "价格合适吗…";
        case 1 -> "先看看价…";
        default -> "划算的话买…";
      };
      default -> switch (index) {
        case 0 -> "看看面包…";
        case 1 -> "闻起来不错…";
        default -> "这个看着新鲜…";
      };
    };
  }

  /**
   * Browse wait in ticks: hurry 20 to 50, picky 80 to 140, others 40 to 100. Loading clamps the
   * saved value to 40..100, so a saved hurry wait of 30 reloads as 40.
   */
  private int randomBrowseWaitTicks(String mood) {
    return switch (mood) {
      case "hurry" -> 20 + getRandom().nextInt(31);
      case "picky" -> 80 + getRandom().nextInt(61);
      default -> MIN_BROWSE_WAIT_TICKS + getRandom().nextInt(61);
    };
  }

  /**
   * Chooses the line by earnings tier: up to 15, up to 30, up to 60, up to 99, and above. Only the
   * 61 to 99 tier consults the complaint threshold. Example: picky at 95 reaches its threshold of
   * 90 and gets a complaint line; hurry at 110 gets its rushed line because 110 is under 120.
   */
  private String successFeedback(long earnedRmb) {
    if (earnedRmb <= 15) {
      return customerMood.equals("bargain") ? "真划算，赚到啦 ¥" + earnedRmb : "真划算 ¥" + earnedRmb;
    }
    if (earnedRmb <= 30) {
      if (customerMood.equals("hurry")) return "拿一个就走 ¥" + earnedRmb;
      if (customerMood.equals("picky")) return "就这个吧 ¥" + earnedRmb;
      return "买到啦 ¥" + earnedRmb;
    }
    if (earnedRmb <= 60) {
      if (customerMood.equals("bargain")) return "还算划算 ¥" + earnedRmb;
      return customerMood.equals("picky") ? "还行，带走 ¥" + earnedRmb : "还不错 ¥" + earnedRmb;
    }
    if (earnedRmb <= 99) {
      if (!isPriceComplaint(earnedRmb)) {
        if (customerMood.equals("hurry")) return "赶时间，带走 ¥" + earnedRmb;
        if (customerMood.equals("picky")) return "还行，带走 ¥" + earnedRmb;
        return "还不错 ¥" + earnedRmb;
      }
      if (customerMood.equals("bargain")) return "这个价不太行… ¥" + earnedRmb;
      if (customerMood.equals("picky")) return "有点贵，勉强吧… ¥" + earnedRmb;
      return "有点贵… ¥" + earnedRmb;
    }
    if (customerMood.equals("hurry") && earnedRmb < 120) return "赶时间，先买了 ¥" + earnedRmb;
    if (customerMood.equals("bargain")) return "这个价不太行… ¥" + earnedRmb;
    return "太贵啦…先走了 ¥" + earnedRmb;
  }

  private boolean isPriceComplaint(long earnedRmb) {
    return earnedRmb >= priceComplaintThreshold();
  }

  /**
   * Thresholds: bargain 70, picky 90, hurry 100, any other mood 80.
   */
  private long priceComplaintThreshold() {
    return switch (customerMood) {
      case "bargain" -> 70;
      case "picky" -> 90;
      case "hurry" -> 100;
      default -> 80;
    };
  }

  /**
   * Sales of 1 through 60 inclusive count; zero earnings do not.
   */
  private static boolean isReputationRecoverySale(long earnedRmb) {
    return earnedRmb > 0L && earnedRmb <= 60L;
  }

  /**
   * Maps the trade service's message by keyword to a customer line, checking price, stock, missing
   * price and owner in that order, with a generic line as fallback.
   */
  private static String failureFeedback(String message) {
    String text = message == null ? "" : message;
    if (text.contains("价格太贵") || text.contains("太贵")) return "太贵了，下次再说。";
    if (text.contains("库存不足")) return "卖完了，算了…";
    if (text.contains("未设置售价") || text.contains("未定价")) return "还没标价呀…";
    if (text.contains("店主")) return "店主不在，下次吧…";
    return "买不到，下次吧…";
  }

  /**
   * Reads the rack's shop data, records the complaint with the given fine and stores the data back
   * on the block entity.
   */
  private static void recordComplaint(BlockEntity blockEntity, long fineRmb) {
    ShopBindingData data = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
    data.recordComplaint(fineRmb);
    blockEntity.setData(ModDataAttachments.SHOP_BINDING, data);
  }

  private static void recordReputationRecoverySale(BlockEntity blockEntity) {
    ShopBindingData data = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
    data.recordReputationRecoverySale(REPUTATION_RECOVERY_REQUIRED_SALES);
    blockEntity.setData(ModDataAttachments.SHOP_BINDING, data);
  }

  /**
   * Awards praise when the bought item is a favourite for the mood: hurry, picky and easy match
   * substrings of the item path, bargain needs an exact path. Praise goes to the cash register
   * bound to the rack and equals one plus a quality number parsed after the last colon of the
   * shop's last sold item, taken as 0 outside 0..4. Example: a last sold item ending in :3 gives 4
   * praise.
   */
  private void tryAwardPraiseForFavorite(
      ServerLevel level, BlockEntity rackBlockEntity, ServerPlayer owner, Identifier itemId) {
    if (itemId == null) return;
    String path = itemId.getPath();
    boolean isFavorite =
        switch (customerMood) {
          case "hurry" -> path.contains("toast") || path.contains("bagel") || path.contains("latte");
          case "picky" ->
              path.contains("croissant") || path.contains("egg_tart") || path.contains("focaccia") || path.contains("berry");
          case "bargain" -> path.equals("bagel") || path.equals("toast") || path.equals("baguette");
          default -> path.contains("bread") || path.contains("bagel") || path.contains("toast");
        };
    if (!isFavorite) return;

    com.pribevik.bakeries_sim.shop.ShopBindingData rackData =
        rackBlockEntity.getData(
            com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING);
    if (rackData == null || !rackData.hasCashRegister()) {
      DevLogger.info("[P1.3] tryAwardPraise: rack has no cash register bound, skip. item=" + itemId);
      return;
    }
    BlockPos cashPos =
        new BlockPos(rackData.cashX(), rackData.cashY(), rackData.cashZ());

    com.pribevik.bakeries_sim.shop.ShopBindingData refreshed =
        rackBlockEntity.getData(
            com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING);
    String lastSold = refreshed.lastSoldItem();
    int qualityId = 0;
    if (lastSold != null && lastSold.contains(":")) {
      int lastColon = lastSold.lastIndexOf(':');
      try {
        qualityId = Integer.parseInt(lastSold.substring(lastColon + 1));
        if (qualityId < 0 || qualityId > 4) qualityId = 0;
      } catch (NumberFormatException ignored) {
        qualityId = 0;
      }
    }
    long praiseAmount = qualityId + 1L;

    boolean upgraded = ShopGrowthService.addPraise(level, cashPos, owner, praiseAmount);
    if (upgraded) {
      DevLogger.info(
          "[P1.3] tryAwardPraise SUCCESS: item="
              + itemId
              + " mood="
              + customerMood
              + " quality="
              + qualityId
              + " praise=+"
              + praiseAmount
              + " (店铺升级)");
    } else {
      DevLogger.info(
          "[P1.3] tryAwardPraise: item="
              + itemId
              + " mood="
              + customerMood
              + " quality="
              + qualityId
              + " praise=+"
              + praiseAmount
              + " (未升级, 已入账)");
    }
  }


  /**
   * Picks the leave target lazily when unset, for example after a reload that saved zeros.
   */
  private BlockPos currentLeaveTarget() {
    if (leavePos.equals(BlockPos.ZERO)) {
      leavePos = chooseLeavePos();
    }
    return leavePos;
  }

  /**
   * The station wins when set. Otherwise the target lies 6 blocks, or 8 after negative feedback,
   * along each axis away from the rack. Example: customer at x 10, z 5 with the rack at x 8, z 5
   * gives dx 1, dz 0 and a target 6 blocks toward positive X. Standing level with the rack on both
   * axes uses queue parity for X and positive Z.
   */
  private BlockPos chooseLeavePos() {
    if (!stationPos.equals(BlockPos.ZERO)) {
      return stationPos;
    }

    int dx = Integer.compare(blockPosition().getX(), rackPos.getX());
    int dz = Integer.compare(blockPosition().getZ(), rackPos.getZ());
    if (dx == 0 && dz == 0) {
      dx = queueIndex % 2 == 0 ? 1 : -1;
      dz = 1;
    } else if (dx == 0) {
      dz = dz == 0 ? 1 : dz;
    } else if (dz == 0) {
      dx = dx == 0 ? 1 : dx;
    }

    int distance = isNegativeLeaveFeedback() ? 8 : 6;
    return blockPosition().offset(dx * distance, 0, dz * distance);
  }

  /**
   * Negative feedback makes the customer walk away faster, 1.15 against 0.85.
   */
  private double leaveSpeed() {
    return isNegativeLeaveFeedback() ? 1.15 : 0.85;
  }

  /**
   * Minimum ticks the feedback stays up before arrival may despawn: 40 for negative lines, 60
   * otherwise.
   */
  private int minLeaveDisplayTicks() {
    return isNegativeLeaveFeedback() ? 40 : 60;
  }

  /**
   * Negative when the synced feedback text contains any of the words used in the price, sold-out,
   * unpriced, unavailable, absent-owner and missing-rack lines.
   */
  private boolean isNegativeLeaveFeedback() {
    String text = feedbackText();
    return text.contains("贵")
        || text.contains("卖完")
        || text.contains("标价")
        || text.contains("买不到")
        || text.contains("不在")
        || text.contains("不见");
  }

  /**
   * Returns the queue slot except inside the browse window, where a spot near the rack is used and
   * rerolled every 60 ticks (ages 5, 65 and so on).
   */
  private BlockPos currentBrowseTarget() {
    BlockPos queueTarget = currentQueueTarget();
    if (!shouldBrowseAround()) {
      return queueTarget;
    }
    if (browsePos.equals(BlockPos.ZERO) || stateAge % 60 == 5) {
      browsePos = chooseBrowsePos();
    }
    return browsePos.equals(BlockPos.ZERO) ? queueTarget : browsePos;
  }

  /**
   * Hurry never wanders. Others wander only between age 20 and browseWaitTicks minus 20 (at least
   * 20); picky for that whole window, the rest from half the wait on. Example: easy with a wait of
   * 80 wanders from age 40 to 60.
   */
  private boolean shouldBrowseAround() {
    if (customerMood.equals("hurry")) return false;
    if (stateAge < PATH_RETRY_INTERVAL || stateAge > Math.max(PATH_RETRY_INTERVAL, browseWaitTicks - PATH_RETRY_INTERVAL)) return false;
    if (customerMood.equals("picky")) return true;
    return stateAge >= browseWaitTicks / 2;
  }

  private double browseWalkSpeed() {
    return customerMood.equals("picky") ? 0.55 : 0.45;
  }

  /**
   * Offsets point toward positive Z from the rack, the same side as the queue slots.
   */
  private BlockPos chooseBrowsePos() {
    int[][] offsetChoices = switch (customerMood) {
      case "picky" -> new int[][] {{1, 2}, {-1, 2}, {1, 1}, {-1, 1}, {0, 2}};
      case "bargain" -> new int[][] {{0, 2}, {1, 2}, {-1, 2}};
      default -> new int[][] {{0, 2}, {1, 2}, {-1, 2}, {0, 3}};
    };
    int[] offset = offsetChoices[getRandom().nextInt(offsetChoices.length)];
    return rackPos.offset(offset[0], 0, offset[1]);
  }

  /**
   * Resolves the queue slot lazily; off a server level it falls back to the rack position.
   */
  private BlockPos currentQueueTarget() {
    if (queuePos.equals(BlockPos.ZERO)) {
      if (!(level() instanceof ServerLevel serverLevel)) {
        return rackPos;
      }
      queuePos = chooseQueuePos(serverLevel, rackPos, queueIndex);
    }
    return queuePos;
  }

  /**
   * Eight slots toward positive Z, two to four blocks from the rack. The assigned slot is tried
   * first, then every slot in order; the first standable one is returned, else the block above the
   * rack.
   */
  private static BlockPos chooseQueuePos(ServerLevel level, BlockPos rackPos, int queueIndex) {
    int[][] offsets = {
        {0, 2}, {0, 3}, {1, 3}, {-1, 3}, {2, 3}, {-2, 3}, {0, 4}, {1, 4}
    };
    int slot = Math.max(0, Math.min(offsets.length - 1, queueIndex));
    BlockPos preferred = rackPos.offset(offsets[slot][0], 0, offsets[slot][1]);
    BlockPos resolved = resolveStandableQueuePos(level, preferred);
    if (resolved != null) return resolved;

    for (int[] offset : offsets) {
      resolved = resolveStandableQueuePos(level, rackPos.offset(offset[0], 0, offset[1]));
      if (resolved != null) return resolved;
    }
    return rackPos.above();
  }

  /**
   * Standable means air at the spot, after one step up when the spot itself is not air, and air
   * above it, leaving room for a two-block-tall mob.
   */
  private static BlockPos resolveStandableQueuePos(ServerLevel level, BlockPos pos) {
    BlockPos candidate = pos;
    if (!level.getBlockState(candidate).isAir()) {
      candidate = candidate.above();
    }
    if (!level.getBlockState(candidate).isAir()) return null;
    if (!level.getBlockState(candidate.above()).isAir()) return null;
    return candidate;
  }


  /**
   * Marks the trade as used so TRADE cannot sell, and despawns on the next AI tick.
   */
  public void leaveAngry() {
    traded = true;
    switchState(CustomerState.DESPAWN);
  }

  /**
   * Hits more than 200 ticks after the previous one restart the count. The first three hits show
   * rising warnings; the fourth in a streak shows an angry line, sends the customer away and
   * returns true. Example: hits at ticks 100, 250 and 400 count 1, 2, 3; a hit at 700 comes 300
   * ticks later and counts 1 again.
   */
  public boolean warnHitOrLeave() {
    long now = this.tickCount;
    if (now - lastHitTick > 200L) {
      hitCount = 0;
    }
    lastHitTick = now;
    hitCount++;
    if (hitCount >= 4) {
      entityData.set(DATA_FEEDBACK_TEXT, "哼，不买了！");
      leaveAngry();
      return true;
    }
    switch (hitCount) {
      case 1 -> entityData.set(DATA_FEEDBACK_TEXT, "哎呀，别打我呀！");
      case 2 -> entityData.set(DATA_FEEDBACK_TEXT, "再打我我就生气了！");
      default -> entityData.set(DATA_FEEDBACK_TEXT, "最后一次警告，再打我就走！");
    }
    return false;
  }

  /**
   * Leaving LINGER with a request still open clears it silently, without the failure that a
   * timeout records. Every switch restarts stateAge at 0.
   */
  private void switchState(CustomerState next) {
    if (state == CustomerState.LINGER && next != CustomerState.LINGER
        && entityData.get(DATA_WANTS_HANDSHAKE)) {
      entityData.set(DATA_WANTS_HANDSHAKE, false);
      handshakeTicksLeft = 0;
      DevLogger.info("[HANDSHAKE] linger 结束泡泡未点 → 静默清除 (不算失败)");
    }
    state = next;
    stateAge = 0;
  }

  /**
   * Writes the state machine, bound positions and order; unset positions are written as zeros and
   * a null order as an empty item with zero count and price. lingerCap, sofa, seat, drink, chat,
   * hit and handshake fields are not written, so they start from their field defaults after a
   * reload.
   */
  @Override
  protected void addAdditionalSaveData(ValueOutput output) {
    super.addAdditionalSaveData(output);
    output.putString(KEY_STATE, state.name());
    output.putInt(KEY_AGE, stateAge);
    if (ownerUuid != null) {
      output.putString(KEY_OWNER, ownerUuid.toString());
    }
    output.putInt(KEY_RACK_X, rackPos.getX());
    output.putInt(KEY_RACK_Y, rackPos.getY());
    output.putInt(KEY_RACK_Z, rackPos.getZ());
    output.putInt(KEY_QUEUE_INDEX, queueIndex);
    output.putInt(KEY_QUEUE_X, queuePos.getX());
    output.putInt(KEY_QUEUE_Y, queuePos.getY());
    output.putInt(KEY_QUEUE_Z, queuePos.getZ());
    if (order != null) {
      output.putString(KEY_ORDER_ITEM, order.itemId().toString());
      output.putInt(KEY_ORDER_COUNT, order.count());
      output.putLong(KEY_ORDER_PRICE, order.priceRmb());
    } else {
      output.putString(KEY_ORDER_ITEM, "");
      output.putInt(KEY_ORDER_COUNT, 0);
      output.putLong(KEY_ORDER_PRICE, 0L);
    }
    output.putString(KEY_FEEDBACK, feedbackText());
    output.putString(KEY_CUSTOMER_MOOD, customerMood);
    if (customerName != null) {
      output.putString(KEY_CUSTOMER_NAME, customerName);
    }
    if (skinUsername != null) {
      output.putString(KEY_SKIN_USERNAME, skinUsername);
    }
    output.putString(KEY_BROWSE_TEXT, browseText);
    output.putInt(KEY_BROWSE_WAIT_TICKS, browseWaitTicks);
    output.putInt(KEY_BROWSE_X, browsePos.getX());
    output.putInt(KEY_BROWSE_Y, browsePos.getY());
    output.putInt(KEY_BROWSE_Z, browsePos.getZ());
    output.putInt(KEY_LEAVE_X, leavePos.getX());
    output.putInt(KEY_LEAVE_Y, leavePos.getY());
    output.putInt(KEY_LEAVE_Z, leavePos.getZ());
    output.putInt(KEY_STATION_X, stationPos.getX());
    output.putInt(KEY_STATION_Y, stationPos.getY());
    output.putInt(KEY_STATION_Z, stationPos.getZ());
    output.putInt(KEY_LINGER_X, lingerPos.getX());
    output.putInt(KEY_LINGER_Y, lingerPos.getY());
    output.putInt(KEY_LINGER_Z, lingerPos.getZ());
    output.putInt(KEY_LINGER_TICKS, lingerTicks);
    output.putInt(KEY_WAIT_X, waitPos.getX());
    output.putInt(KEY_WAIT_Y, waitPos.getY());
    output.putInt(KEY_WAIT_Z, waitPos.getZ());
    output.putBoolean(KEY_TRADED, traded);
  }

  /**
   * Restores saved state with fallbacks: an unknown state name becomes SPAWN, a malformed owner id
   * stays unset, and a missing or malformed item id becomes minecraft:air. The mood is read before
   * the name so setCustomerName builds the right tag. A customer saved in TRADE after trading
   * resumes in LEAVE so it cannot sell twice.
   */
  @Override
  protected void readAdditionalSaveData(ValueInput input) {
    super.readAdditionalSaveData(input);
    try {
      state = CustomerState.valueOf(input.getStringOr(KEY_STATE, CustomerState.SPAWN.name()));
    } catch (IllegalArgumentException ignored) {
      state = CustomerState.SPAWN;
    }
    stateAge = input.getIntOr(KEY_AGE, 0);
    String ownerRaw = input.getStringOr(KEY_OWNER, "");
    if (!ownerRaw.isBlank()) {
      try {
        ownerUuid = UUID.fromString(ownerRaw);
      } catch (IllegalArgumentException ignored) {
        ownerUuid = null;
      }
    }
    rackPos =
        new BlockPos(
            input.getIntOr(KEY_RACK_X, 0),
            input.getIntOr(KEY_RACK_Y, 0),
            input.getIntOr(KEY_RACK_Z, 0));
    queueIndex = Math.max(0, Math.min(7, input.getIntOr(KEY_QUEUE_INDEX, 0)));
    queuePos =
        new BlockPos(
            input.getIntOr(KEY_QUEUE_X, 0),
            input.getIntOr(KEY_QUEUE_Y, 0),
            input.getIntOr(KEY_QUEUE_Z, 0));
    Identifier itemId =
        Identifier.tryParse(input.getStringOr(KEY_ORDER_ITEM, "minecraft:air"));
    if (itemId == null) {
      itemId = Identifier.fromNamespaceAndPath("minecraft", "air");
    }
    order =
        new CustomerOrder(
            itemId,
            input.getIntOr(KEY_ORDER_COUNT, 0),
            input.getLongOr(KEY_ORDER_PRICE, 0L));
    entityData.set(DATA_FEEDBACK_TEXT, input.getStringOr(KEY_FEEDBACK, ""));
    customerMood = input.getStringOr(KEY_CUSTOMER_MOOD, "easy");
    setCustomerName(input.getStringOr(KEY_CUSTOMER_NAME, ""));
    setSkinUsername(input.getStringOr(KEY_SKIN_USERNAME, ""));
    browseText = input.getStringOr(KEY_BROWSE_TEXT, "看看面包…");
    browseWaitTicks = Math.max(MIN_BROWSE_WAIT_TICKS, Math.min(MAX_BROWSE_WAIT_TICKS, input.getIntOr(KEY_BROWSE_WAIT_TICKS, MIN_BROWSE_WAIT_TICKS)));
    browsePos =
        new BlockPos(
            input.getIntOr(KEY_BROWSE_X, 0),
            input.getIntOr(KEY_BROWSE_Y, 0),
            input.getIntOr(KEY_BROWSE_Z, 0));
    leavePos =
        new BlockPos(
            input.getIntOr(KEY_LEAVE_X, 0),
            input.getIntOr(KEY_LEAVE_Y, 0),
            input.getIntOr(KEY_LEAVE_Z, 0));
    stationPos =
        new BlockPos(
            input.getIntOr(KEY_STATION_X, 0),
            input.getIntOr(KEY_STATION_Y, 0),
            input.getIntOr(KEY_STATION_Z, 0));
    lingerPos =
        new BlockPos(
            input.getIntOr(KEY_LINGER_X, 0),
            input.getIntOr(KEY_LINGER_Y, 0),
            input.getIntOr(KEY_LINGER_Z, 0));
    lingerTicks = Math.max(0, input.getIntOr(KEY_LINGER_TICKS, 0));
    waitPos =
        new BlockPos(
            input.getIntOr(KEY_WAIT_X, 0),
            input.getIntOr(KEY_WAIT_Y, 0),
            input.getIntOr(KEY_WAIT_Z, 0));
    traded = input.getBooleanOr(KEY_TRADED, false);
    if (traded && state == CustomerState.TRADE) {
      state = CustomerState.LEAVE;
    }
  }

  /**
   * Null clears the station. When set, the station is the leave target and the teleport
   * destination for a customer stuck while leaving.
   */
  public void setStationPos(BlockPos pos) {
    this.stationPos = pos == null ? BlockPos.ZERO : pos.immutable();
  }

  public void setLingerCap(int cap) {
    this.lingerCap = cap;
  }

  public BlockPos getStationPos() {
    return stationPos;
  }

  /**
   * Takes effect at the start of the next server AI step, before any state logic runs.
   */
  public void requestImmediateDespawn() {
    this.immediateDespawnRequested = true;
  }
}
