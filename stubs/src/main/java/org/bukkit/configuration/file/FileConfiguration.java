// Stand-in for the Bukkit server API: the top-level keys of a plug-in's YAML config file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<String, Object> values = Map.of();

    public FileConfiguration(File file) {
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                Map<String, Object> read = new Yaml().load(reader);
                if (read != null) {
                    values = read;
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public Object get(String path) {
        return values.get(path);
    }

    public boolean getBoolean(String path) {
        return values.get(path) instanceof Boolean value && value;
    }

    public int getInt(String path) {
        // A missing key gives 0; Bukkit would first try the defaults JavaPlugin loads from the
        // packed config.yml.
        return values.get(path) instanceof Number value ? value.intValue() : 0;
    }
}
