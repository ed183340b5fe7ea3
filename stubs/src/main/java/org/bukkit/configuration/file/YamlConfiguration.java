// Stand-in for the server API, no part of the plugin.
package org.bukkit.configuration.file;

import java.util.*;
import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

// Sections are nested LinkedHashMaps; a section view is a YamlConfiguration over its nested map.
public class YamlConfiguration implements ConfigurationSection {
    private final Map<String, Object> map;

    public YamlConfiguration() {
        this(new LinkedHashMap<>());
    }

    private YamlConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (data != null) map.putAll(copy((Map<?, ?>) data));
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    // Keys as text, nested maps copied; null values are left out, as set(path, null) removes.
    private static Map<String, Object> copy(Map<?, ?> from) {
        Map<String, Object> to = new LinkedHashMap<>();
        from.forEach((key, value) -> {
            if (value != null) to.put(String.valueOf(key), value instanceof Map<?, ?> m ? copy(m) : value);
        });
        return to;
    }

    /**
     * An empty path gives null here, while Bukkit's sections return the section itself for an
     * empty path.
     */
    private Object get(String path) {
        Object at = map;
        for (String key : path.split("\\.", -1)) at = at instanceof Map<?, ?> m ? m.get(key) : null;
        return at;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Object value) {
        return (Map<String, Object>) value;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        keys(map, "", deep, keys);
        return keys;
    }

    private static void keys(Map<String, Object> at, String prefix, boolean deep, Set<String> out) {
        at.forEach((key, value) -> {
            out.add(prefix + key);
            if (deep && value instanceof Map) keys(section(value), prefix + key + ".", true, out);
        });
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new YamlConfiguration(section(value)) : null;
    }

    /**
     * This class keeps no defaults, so a missing path always gives null, where Bukkit would fall
     * back to a default value that has been set.
     */
    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof List ? value.toString() : def;
    }

    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every non-null item is turned into text, maps included, while Bukkit's getStringList
        // keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> list) list.stream().filter(Objects::nonNull).forEach(item -> out.add(item.toString()));
        return out;
    }

    @Override
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        Map<String, Object> at = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(at.get(keys[i]) instanceof Map)) {
                if (value == null) return;
                at.put(keys[i], new LinkedHashMap<String, Object>());
            }
            at = section(at.get(keys[i]));
        }
        if (value instanceof YamlConfiguration other) value = other.map;
        if (value == null) at.remove(keys[keys.length - 1]);
        else at.put(keys[keys.length - 1], value instanceof Map<?, ?> m ? copy(m) : value);
    }
}
