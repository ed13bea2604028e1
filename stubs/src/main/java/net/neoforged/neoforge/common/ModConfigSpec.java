// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A config's entries, built with Builder; each value returns what was loaded (or its default). */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    @Override
    public List<String> standinPaths() {
        return new ArrayList<>(values.keySet());
    }

    @Override
    public String standinGet(String path) {
        ConfigValue<?> v = values.get(path);
        return v == null ? null : v.toText(v.get());
    }

    @Override
    public boolean standinSet(String path, String text) {
        ConfigValue<?> v = values.get(path);
        return v != null && v.setFromText(text);
    }

    @Override
    public String standinComment(String path) {
        ConfigValue<?> v = values.get(path);
        return v == null ? "" : v.comment;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            for (String part : path.split("\\.")) currentPath.add(part);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> parts = new ArrayList<>(currentPath);
            parts.add(name);
            String path = String.join(".", parts);
            value.path = parts;
            value.comment = comment;
            comment = "";
            values.put(path, value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    /** One entry: get() gives the loaded value or the default. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Supplier<Class<?>> type;
        private final Predicate<Object> validator;
        private T value;
        List<String> path = List.of();
        String comment = "";

        ConfigValue(T defaultValue, Supplier<Class<?>> type, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.type = type;
            this.validator = validator;
        }

        @Override
        public T get() {
            // Before anything is loaded this returns the default, whereas NeoForge's
            // ConfigValue.get() throws when its config is not loaded yet.
            return value != null ? value : defaultValue;
        }

        public void set(T value) {
            this.value = value;
        }

        String toText(Object v) {
            return v instanceof String s ? "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(v);
        }

        @SuppressWarnings("unchecked")
        boolean setFromText(String text) {
            Object parsed = parse(text);
            // Text that is out of range or does not parse is refused and the previous value stays;
            // NeoForge's loader instead corrects an invalid stored value back to the default.
            if (parsed == null || !validator.test(parsed)) return false;
            value = (T) parsed;
            return true;
        }

        Object parse(String text) {
            if (type.get() == String.class) {
                String t = text.strip();
                if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
                    return t.substring(1, t.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
                }
                return t;
            }
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, () -> Boolean.class, o -> true);
        }

        public boolean getAsBoolean() {
            return get();
        }

        @Override
        Object parse(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, long min, long max) {
            super(defaultValue, () -> Long.class, o -> o instanceof Long l && l >= min && l <= max);
        }

        public long getAsLong() {
            return get();
        }

        @Override
        Object parse(String text) {
            try {
                return Long.parseLong(text.replace("_", ""));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
