// Stand-in for Minecraft (net.minecraft.nbt), not its code: written from bakeries_sim's calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** NBT list of tags. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags;

    public ListTag() {
        this(new ArrayList<>());
    }

    public ListTag(List<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> out = new ArrayList<>(tags.size());
        for (Tag t : tags) out.add(t.copy());
        return new ListTag(out);
    }

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return tags.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        tags.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return tags.remove(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    public Stream<CompoundTag> compoundStream() {
        return tags.stream().filter(t -> t instanceof CompoundTag).map(t -> (CompoundTag) t);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < tags.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(tags.get(i));
        }
        return sb.append(']').toString();
    }
}
