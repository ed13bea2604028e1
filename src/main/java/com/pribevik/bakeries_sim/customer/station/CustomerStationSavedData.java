/*
 * Persists the station registry as one list in the overworld's data storage, shared by every
 * dimension, with each record carrying its own dimension. The codecs turn the list to and from
 * saved data, and the no-argument constructor gives an empty registry. add enforces at most one
 * station per owner and marks the data dirty. removeByPos deletes by exact dimension and position.
 * All lookups are linear scans over the list.
 */
package com.pribevik.bakeries_sim.customer.station;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * 顾客车站的全局注册表.
 *
 * <ul>
 *   <li>每位玩家最多拥有 1 个车站(注册时强制)</li>
 *   <li>车站必须放在该玩家<b>自己的店铺地皮内</b></li>
 *   <li>车站方块移除会立即让所有该车站的在场顾客离场</li>
 * </ul>
 */
public final class CustomerStationSavedData extends SavedData {

    /** 内存中每条记录: 维度 + 方块位置 + facing + owner. */
    public record StationRecord(
            ResourceKey<Level> dimension,
            BlockPos pos,
            int facingId,
            UUID ownerUuid
    ) {
        /**
         * A missing facing field loads as 0, which from3DDataValue turns into DOWN.
         */
        public static final Codec<StationRecord> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(StationRecord::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(StationRecord::pos),
                Codec.INT.optionalFieldOf("facing", 0).forGetter(StationRecord::facingId),
                UUIDUtil.CODEC.fieldOf("owner").forGetter(StationRecord::ownerUuid)
        ).apply(inst, StationRecord::new));

        /** 反序列化 facingId -> 实际 Direction. */
        public Direction facing() {
            // Turns the stored int back into a Direction; add stores it with get3DDataValue.
            return Direction.from3DDataValue(facingId);
        }
    }

    /**
     * Data without a "stations" entry loads as an empty registry.
     */
    public static final Codec<CustomerStationSavedData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            StationRecord.CODEC.listOf().optionalFieldOf("stations", List.of())
                    .forGetter(CustomerStationSavedData::recordsForCodec)
    ).apply(inst, CustomerStationSavedData::new));

    public static final String DATA_ID = "customer_stations";
    /**
     * Ties the storage ID to the empty constructor for new data and to CODEC for loading;
     * computeIfAbsent in get relies on it.
     */
    public static final SavedDataType<CustomerStationSavedData> TYPE =
            new SavedDataType<>(
                    Identifier.fromNamespaceAndPath("bakeries_sim", DATA_ID),
                    CustomerStationSavedData::new,
                    CODEC
            );

    /**
     * Kept in insertion order; lookups return the earliest match.
     */
    private final List<StationRecord> stations = new ArrayList<>();

    public CustomerStationSavedData() {}

    private CustomerStationSavedData(List<StationRecord> loaded) {
        // Loaded records are copied into the mutable list so later add and remove calls work even
        // when the codec supplied an immutable list such as the List.of default.
        this.stations.addAll(loaded);
    }

    public static CustomerStationSavedData get(ServerLevel level) {
        // Always uses overworld storage, so every dimension shares one registry no matter which
        // level is passed in.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** 不可变快照. */
    public List<StationRecord> all() {
        // Callers get a copy and cannot change the registry through it.
        return List.copyOf(stations);
    }

    /** 按 owner UUID 查找该玩家现有车站, 没有返回 empty. */
    public Optional<StationRecord> findByOwner(UUID ownerUuid) {
        // add allows only one record per owner, so the first match is that owner's station.
        return stations.stream().filter(s -> s.ownerUuid().equals(ownerUuid)).findFirst();
    }

    /** 按位置精确匹配; 跨维度不匹配. */
    public Optional<StationRecord> findByPos(ResourceKey<Level> dim, BlockPos pos) {
        return stations.stream()
                .filter(s -> s.dimension().equals(dim) && s.pos().equals(pos))
                .findFirst();
    }

    /**
     * 注册一个新车站.
     *
     * @return true=注册成功; false=该玩家已有车站
     */
    public boolean add(ResourceKey<Level> dim, BlockPos pos, Direction facing, UUID ownerUuid) {
        // Null arguments throw before the list is touched.
        Objects.requireNonNull(dim); Objects.requireNonNull(pos);
        Objects.requireNonNull(facing); Objects.requireNonNull(ownerUuid);
        // A second station for the same owner is refused here even when the placement handler's
        // check is bypassed.
        if (findByOwner(ownerUuid).isPresent()) return false;
        // The position is stored immutable so a mutable position passed by a caller cannot change
        // the record later.
        stations.add(new StationRecord(dim, pos.immutable(), facing.get3DDataValue(), ownerUuid));
        // Marks the data so the new station is written on the next save.
        setDirty();
        return true;
    }

    /**
     * 移除指定位置车站.
     *
     * @return 被移除的记录(给清理方调用方用), 找不到返回 empty
     */
    public Optional<StationRecord> removeByPos(ResourceKey<Level> dim, BlockPos pos) {
        // An index loop allows removal by index; it stops at the first match.
        for (int i = 0; i < stations.size(); i++) {
            StationRecord s = stations.get(i);
            if (s.dimension().equals(dim) && s.pos().equals(pos)) {
                StationRecord removed = stations.remove(i);
                setDirty();
                return Optional.of(removed);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the live list for encoding; the codec only reads it.
     */
    private List<StationRecord> recordsForCodec() {
        return stations;
    }

}
