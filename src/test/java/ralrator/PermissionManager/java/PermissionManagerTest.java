/*
 * Exercises the mod end to end through the event bus. One PermissionManager serves the whole
 * class, its commands go into a shared dispatcher, and each test starts its own world under a
 * temporary folder before running commands as named players or the console. Each start clears and
 * reloads the shared map. Output is read back from standard output, and the last test watches
 * standard error for the tamper alert.
 */
package ralrator.PermissionManager.java;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.misc.Unsafe;

class PermissionManagerTest {
    /**
     * This is the sendFailure output for a refusal by setPermissionByName, including the stub's
     * prefix.
     */
    private static final String REFUSED = "[failure] 设置失败：目标玩家为内置玩家/权限不低于你/等级无效";
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static PermissionManager mod;
    @TempDir
    static Path temp;

    @BeforeAll
    static void loadMod() {
        mod = new PermissionManager();
        // This is posted after the constructor, so the PermissionCommands handler already on the
        // bus adds its commands to DISPATCHER.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    private static Path start(String worldName) {
        Path world = temp.resolve(worldName);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(world)));
        return world;
    }

    /** Runs a command as the player (null: the console) and returns what it printed. */
    private static String run(String player, String command) throws CommandSyntaxException {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Command messages are printed to System.out, so it is swapped for a buffer and restored
        // in finally, even when dispatch throws.
        System.setOut(new PrintStream(buffer, true, UTF_8));
        try {
            DISPATCHER.execute(command, new CommandSourceStack(player == null ? null : new Player(player)));
        } finally {
            System.setOut(out);
        }
        return buffer.toString(UTF_8).trim();
    }

    @Test
    void infoShowsTheLevelToPlayersOnly() throws Exception {
        start("info");
        assertEquals("玩家 Alice 的权限等级为 0 (普通玩家)", run("Alice", "permission info"));
        assertEquals("玩家 BuiltinOwner 的权限等级为 2 (模组作者/巡查员)", run("BuiltinOwner", "permission info"));
        assertThrows(CommandSyntaxException.class, () -> run(null, "permission info"));
    }

    @Test
    void setFollowsTheRules() throws Exception {
        start("set");
        // BuiltinOwner's builtin level 2 is above Bob's unset 0, so the change goes through.
        assertEquals("已设置玩家 Bob 的权限等级为 1 (普通管理员)", run("BuiltinOwner", "permission set Bob 1"));
        assertEquals(REFUSED, run("Bob", "permission set BuiltinOwner 0"));
        // Bob is now at 1 and may not change his own level, because the target's level must be
        // strictly lower than the executor's.
        assertEquals(REFUSED, run("Bob", "permission set Bob 0"));
        // These three cases are expected to fail inside the command tree, so they throw instead of
        // printing REFUSED.
        assertThrows(CommandSyntaxException.class, () -> run("Carol", "permission set Bob 0"));
        assertThrows(CommandSyntaxException.class, () -> run(null, "permission set Bob 0"));
        assertThrows(CommandSyntaxException.class, () -> run("BuiltinOwner", "permission set Carol 2"));
        assertEquals("玩家 Bob 的权限等级为 1 (普通管理员)", run("Bob", "permission info"));
    }

    @Test
    void levelsAreKeptInTheWorldDataFolder() throws Exception {
        Path folder = start("saved").resolve(".RALRATOR_ALL_MODDATA/permission");
        assertTrue(Files.isDirectory(folder));
        run("BuiltinOwner", "permission set Dave 1");
        // Starting another world empties the map, so the later level for Dave can only come from
        // the saved file.
        start("other");
        start("saved");
        assertEquals("玩家 Dave 的权限等级为 1 (普通管理员)", run("Dave", "permission info"));

        // Broken JSON makes Gson throw, so loading takes the repair path and Dave falls back to 0.
        Files.writeString(folder.resolve("permissions.json"), "{broken");
        start("saved");
        assertTrue(Files.exists(folder.resolve("permissions.json.no")));
        assertEquals("玩家 Dave 的权限等级为 0 (普通玩家)", run("Dave", "permission info"));
    }

    @Test
    void replacingTheBuiltinMapRaisesTheAlert() throws Exception {
        assertEquals(2, mod.getPermissionLevel(new Player("BuiltinOwner")));
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        // Unsafe reads and writes the static field at its raw offset, so the map object itself can
        // be replaced.
        Field field = BuiltinPlayerPermissions.class.getDeclaredField("BUILTIN_PERMISSIONS");
        Object base = unsafe.staticFieldBase(field);
        long offset = unsafe.staticFieldOffset(field);
        Object original = unsafe.getObject(base, offset);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, UTF_8));
        try {
            // The replacement holds the same level asserted above. The alert therefore has to come
            // from the map object being swapped, not from a changed level.
            unsafe.putObject(base, offset, Map.of("BuiltinOwner", 2));
            BuiltinPlayerPermissions.isBuiltinPlayer("BuiltinOwner");
        } finally {
            // The original map is restored in finally so that tests running later, in any order,
            // still see it.
            unsafe.putObject(base, offset, original);
            System.setErr(err);
        }
        assertTrue(log.toString(UTF_8).contains("安全警报：内置权限核心数据 遭到篡改"));
    }
}
