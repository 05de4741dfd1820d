// Stand-in for the Bukkit API: a configuration of nested sections.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> section ? section.get(key) : null;
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<String, Object>());
            section = (Map<String, Object>) section.get(keys[i]);
        }
        // Null is stored; Bukkit's set removes the key instead.
        section.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Any non-null element is kept; Bukkit keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null) out.add(o.toString());
        return out;
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    // The plug-in asks only for a section's own keys
    public ConfigurationSection getConfigurationSection(String path) {
        if (!(get(path) instanceof Map<?, ?> section)) return null;
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : section.keySet()) keys.add(key.toString());
        // Ignores deep; Bukkit's getKeys(true) also lists nested paths.
        return deep -> keys;
    }
}
