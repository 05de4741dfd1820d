// Stand-in for the Bukkit API: a configuration kept in a YAML file (SnakeYAML).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    // An unreadable file gives an empty configuration
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
            // Bad YAML throws here; Bukkit logs it and returns an empty configuration.
            if (new Yaml().load(in) instanceof Map<?, ?> loaded) loaded.forEach((k, v) -> cfg.map.put(k.toString(), v));
        } catch (IOException e) { /* empty */ }
        return cfg;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Bukkit's save creates missing parent folders.
        try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) { new Yaml(options).dump(map, out); }
    }
}
