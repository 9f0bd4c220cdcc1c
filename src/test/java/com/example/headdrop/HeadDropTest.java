/*
 * Runs the HeadDrop plugin end to end in the console host: before each test a fresh host starts in
 * a temporary folder, with players A and B joined. run feeds console lines and returns only what
 * they printed. set rewrites one config.yml key, then reloads the config through /headdrop reload.
 * The tests check command replies, crafting, head drops on death, the saved craft switch and the
 * attack values while the katana is held.
 */
package com.example.headdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeadDropTest {

    /**
     * The host reads the nine names after the player as the grid, row by row: heads in the
     * corners, diamond blocks on the edges and the sword in the centre.
     */
    private static final String CRAFT = "craft A CREEPER_HEAD DIAMOND_BLOCK PIGLIN_HEAD DIAMOND_BLOCK NETHERITE_SWORD"
            + " DIAMOND_BLOCK SKELETON_SKULL DIAMOND_BLOCK WITHER_SKELETON_SKULL";
    private static final String KATANA = "1 NETHERITE_SWORD name=§6Катана lore=null model=headdrop:katana tags={headdrop:katana=1}";
    /**
     * These are the base values every player starts with in the host, and inv prints them last.
     */
    private static final String PLAIN = "attack damage 1.0, attack speed 4.0";

    @TempDir
    File folder;
    private Path config;
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder);
        config = folder.toPath().resolve("plugins/HeadDrop/config.yml");
        server.handle("join A");
        server.handle("join B");
    }

    /** Gives what the console lines printed. */
    private String run(String... lines) {
        // Output is cleared first, so the enable log from start() and earlier calls never leak
        // into the result.
        server.output.clear();
        for (String line : lines) {
            server.handle(line);
        }
        return String.join("\n", server.output);
    }

    private String set(String key, String value) throws IOException {
        // (?m) makes ^ match at each line start, so the whole key line is replaced. A key that is
        // not in the file is not added.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + ":.*", key + ": " + value));
        return run("/headdrop reload");
    }

    @Test
    void startsAndStops() {
        // This still holds the construction output, because run has not cleared it yet.
        assertEquals("[HeadDrop] HeadDrop включен.", server.output.get(0));
        run("A /headdrop katana", "tick");
        server.stop();
        assertEquals("[HeadDrop] HeadDrop выключен.", server.output.get(server.output.size() - 1));
        // After stop and eight more ticks, A still holds the katana, yet A must show the base
        // values and the grid must craft nothing.
        assertTrue(run("tick 8", "inv A", CRAFT).endsWith(PLAIN + "\ncraft: nothing"));
    }

    @Test
    void reloadTakesEdits() throws IOException {
        assertEquals("[console] §a[HeadDrop] Конфигурация перезагружена.", set("katana-name", "Клинок"));
        assertTrue(run("A /headdrop katana", "inv A").contains("name=Клинок "));
        String usage = "[console] §eИспользование: /headdrop <reload|give <ник>|katana|craft <on|off>>";
        assertEquals(usage + "\n" + usage, run("/headdrop", "/headdrop what"));
    }

    @Test
    void craftSwitchIsSaved() throws IOException {
        assertEquals("[console] §a[HeadDrop] Крафт катаны выключен.", run("/headdrop craft off"));
        assertTrue(Files.readString(config).contains("craft-enabled: false"));
        assertEquals("craft: nothing", run(CRAFT));
        // Index 1 skips the reply to craft on.
        assertEquals("craft: " + KATANA, run("/headdrop craft on", CRAFT).split("\n")[1]);
        String usage = "[console] §eИспользование: /headdrop craft <on|off>";
        assertEquals(usage + "\n" + usage, run("/headdrop craft", "/headdrop craft maybe"));
    }

    @Test
    void theGridCraftsTheKatana() {
        assertTrue(run(CRAFT, "inv A").contains("slot 0: " + KATANA));
        assertEquals("craft: nothing", run(CRAFT.replace("PIGLIN", "ZOMBIE")));
    }

    @Test
    void giveHandsOverAHead() {
        assertEquals("[A] §aВы получили голову игрока §eNotch§a.", run("A /headdrop give Notch"));
        assertTrue(run("inv A").startsWith("slot 0: 1 PLAYER_HEAD name=§eГолова игрока Notch lore=null model=null tags={} owner=Notch"));
        assertEquals("[A] §eИспользование: /headdrop give <ник>", run("A /headdrop give"));
    }

    @Test
    void katanaTakesLoreAndABareModelKey() throws IOException {
        set("katana-lore", "['&7Острая']");
        set("katana-item-model", "blade");
        // '&7' arrives as §7, and the bare key blade gains the headdrop namespace.
        assertTrue(run("A /headdrop katana", "inv A").contains("lore=[§7Острая] model=headdrop:blade tags={headdrop:katana=1}"));
    }

    @Test
    void playerCommandsRefuseTheConsole() {
        String refused = "[console] §cЭту команду может использовать только игрок.\n";
        assertEquals(refused.repeat(3).trim(), run("/headdrop give A", "/headdrop katana", "/harakiri"));
    }

    @Test
    void harakiriNeedsTheKatanaInHand() {
        // The katana lands in slot 0, and hold 1 selects the empty slot 1.
        assertEquals("[A] §cНужно держать катану в руке!", run("A /headdrop katana", "hold A 1", "A /harakiri").split("\n")[1]);
        // This line has no sender prefix, so it is the death message printed by die, and no drop
        // follows it.
        assertEquals("§cA был замечен и исполнил долг", run("hold A 0", "A /harakiri"));
    }

    @Test
    void aPlayerKillDropsTheHead() {
        // The killer's notice comes first because handlers run before die prints the message and
        // the drops.
        assertEquals("[A] §6Вы получили голову игрока §eB§6!\nB was slain by A\n"
                + "drop: 1 PLAYER_HEAD name=§eГолова игрока B lore=null model=null tags={} owner=B", run("kill B A"));
        assertEquals("B died", run("kill B"));
    }

    @Test
    void aKatanaAnywhereBeatsDropChanceZero() throws IOException {
        set("drop-chance", "0");
        assertEquals("B was slain by A", run("kill B A"));
        // hold A 1 moves the hand off the katana, so the katana counts just by being in A's
        // inventory.
        assertTrue(run("A /headdrop katana", "hold A 1", "kill B A").contains("[A] §6Катана в деле! Вы получили голову игрока §eB§6!"));
    }

    @Test
    void withoutOnlyPvpAndNotifyKiller() throws IOException {
        set("only-pvp", "false");
        set("notify-killer", "false");
        assertTrue(run("kill B").startsWith("B died\ndrop: 1 PLAYER_HEAD"));
        assertTrue(run("kill B A").startsWith("B was slain by A\ndrop: 1 PLAYER_HEAD"));
    }

    @Test
    void mobsDropTheirHeads() throws IOException {
        set("mob-head-drop-chance", "100");
        // Four deaths give three drops, because the skeleton yields nothing even at chance 100.
        assertEquals("drop: 1 ZOMBIE_HEAD\ndrop: 1 PIGLIN_HEAD\ndrop: 1 CREEPER_HEAD", run("mob ZOMBIE", "mob PIGLIN", "mob SKELETON", "mob CREEPER"));
    }

    @Test
    void holdingTheKatanaBuffsAttacks() throws IOException {
        // Four ticks holding the katana turn 1.0 and 4.0 into 1.5 and 4.4.
        assertTrue(run("A /headdrop katana", "tick 4", "inv A").endsWith("attack damage 1.5, attack speed 4.4"));
        assertTrue(run("hold A 1", "tick 4", "inv A").endsWith(PLAIN));
        assertTrue(run("hold A 0", "tick 4", "quit A", "inv A").endsWith(PLAIN));
        set("default-attack-damage-base", "2.0");
        // Rejoining applies the edited base damage.
        assertTrue(run("join A", "inv A").endsWith("attack damage 2.0, attack speed 4.0"));
    }
}
