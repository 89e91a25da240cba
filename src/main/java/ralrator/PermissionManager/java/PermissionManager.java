/*
 * Keeps one world's player permission levels in a map keyed by name. The map is read from a JSON
 * file in the world's data folder at each server start and rewritten in full after every accepted
 * change. The constructor puts this object and a PermissionCommands handler built around it on the
 * NeoForge bus, so commands and the start event share the one map. permissionFile stays null until
 * onServerStarting has run, so saving needs a started server.
 */
package ralrator.PermissionManager.java;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

/**
 * 模组入口：注册命令与事件，保存每个世界的玩家权限等级
 */
@Mod("permissionmanager")
public class PermissionManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    private static final String PERMISSION_FILE = "permissions.json";
    private final Map<String, Integer> permissions = new HashMap<>();
    private Path permissionFile;

    public PermissionManager() {
        // 注册命令处理器实例（不是类）与本模组的事件
        NeoForge.EVENT_BUS.register(new PermissionCommands(this));
        NeoForge.EVENT_BUS.register(this);
        BuiltinPlayerPermissions.init();
    }

    /**
     * 服务器启动时：准备世界数据目录并读取已保存的权限
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        Path world = event.getServer().getWorldPath(LevelResource.ROOT);
        PermissionDataInitializer.init(world);
        permissionFile = world.resolve(PermissionDataInitializer.WORLD_DATA_ROOT).resolve(PERMISSION_FILE);
        // The map is cleared before loading so that levels from a world started earlier in the
        // same process do not carry over. If there is no file, every non-builtin player then reads
        // as LEVEL_PLAYER.
        permissions.clear();
        if (Files.notExists(permissionFile)) return;
        try (Reader reader = Files.newBufferedReader(permissionFile, StandardCharsets.UTF_8)) {
            Map<String, Integer> stored = GSON.fromJson(reader, new TypeToken<Map<String, Integer>>() {}.getType());
            // Gson gives null for an empty file, and putAll would throw on null.
            if (stored != null) permissions.putAll(stored);
            LOGGER.info("已读取 {} 个玩家的权限", permissions.size());
        } catch (IOException | JsonParseException e) {
            // If the file cannot be read or parsed, the map stays empty, since clear already ran
            // and putAll never did.
            PermissionDataInitializer.repairFile(permissionFile);
        }
    }

    /**
     * 获取玩家权限等级：内置玩家优先
     */
    public int getPermissionLevel(Player player) {
        String name = player.getName().getString();
        Integer builtin = BuiltinPlayerPermissions.getBuiltinPermission(name);
        // A builtin level wins even over a stored entry for the same name. For example, a name
        // found in neither place reads as LEVEL_PLAYER.
        return builtin != null ? builtin : permissions.getOrDefault(name, PermissionConfig.LEVEL_PLAYER);
    }

    /**
     * 按名字设置权限：目标为内置玩家、等级无效或目标权限不低于执行者时失败
     */
    public boolean setPermissionByName(Player executor, String targetName, int level) {
        // The target's level is read from the map only and must be strictly below the executor's.
        // So two players at the same level cannot change each other, and no one can change their
        // own level.
        if (BuiltinPlayerPermissions.isBuiltinPlayer(targetName)
                || !PermissionConfig.isValidLevel(level)
                || permissions.getOrDefault(targetName, PermissionConfig.LEVEL_PLAYER) >= getPermissionLevel(executor)) {
            return false;
        }
        permissions.put(targetName, level);
        try {
            // The whole map overwrites the file. If writing fails, only an error is logged, the
            // new level still holds in memory and true is still returned.
            Files.writeString(permissionFile, GSON.toJson(permissions), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("无法保存权限配置文件", e);
        }
        return true;
    }

    public String getPermissionName(int level) {
        return PermissionConfig.getPermissionName(level);
    }

    public Component getPlayerInfo(Player player) {
        int level = getPermissionLevel(player);
        return Component.literal("玩家 " + player.getName().getString() + " 的权限等级为 " + level + " (" + getPermissionName(level) + ")");
    }

    /**
     * 安全警报：记录数据被篡改，不抛出也不退出
     */
    public static void showSecurityAlert(String what) {
        LOGGER.error("安全警报：{} 遭到篡改", what);
    }
}
