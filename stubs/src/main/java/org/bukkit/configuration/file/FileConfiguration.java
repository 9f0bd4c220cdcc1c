// Stand-in for Paper's API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private Map<String, Object> values = Map.of();

    public void load(File file) {
        try {
            values = new Yaml().load(Files.readString(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(File file) {
        try {
            Files.writeString(file.toPath(), new Yaml().dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    /**
     * A value of the wrong type throws ClassCastException here, where Bukkit returns the default.
     */
    public boolean getBoolean(String path, boolean def) {
        return (Boolean) values.getOrDefault(path, def);
    }

    public int getInt(String path, int def) {
        return ((Number) values.getOrDefault(path, def)).intValue();
    }

    public double getDouble(String path, double def) {
        return ((Number) values.getOrDefault(path, def)).doubleValue();
    }

    /**
     * A number throws here, where Bukkit gives its toString text.
     */
    public String getString(String path, String def) {
        return (String) values.getOrDefault(path, def);
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList(String path) {
        return (List<String>) values.getOrDefault(path, List.of());
    }
}
