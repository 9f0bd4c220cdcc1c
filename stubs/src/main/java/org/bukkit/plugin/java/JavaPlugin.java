// Stand-in for Paper's API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private final FileConfiguration config = new FileConfiguration();
    private File dataFolder;
    private Logger logger;

    public void init(File dataFolder, Logger logger) {
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public String getName() {
        return dataFolder.getName();
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Empty until reloadConfig runs, whereas Bukkit loads the file on the first call.
     */
    public FileConfiguration getConfig() {
        return config;
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the file only, without the defaults from the jar's config.yml that Bukkit adds.
     */
    public void reloadConfig() {
        config.load(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        config.save(new File(dataFolder, "config.yml"));
    }
}
