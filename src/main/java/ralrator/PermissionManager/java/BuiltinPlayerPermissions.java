/*
 * Holds a fixed, unmodifiable map from one built-in player name to a permission level, and
 * repeatedly checks through sun.misc.Unsafe that the static field still points to that same map
 * with the expected contents. The static initializer builds the map and records the static field
 * offsets of both the map field and a marker field that references the same object. If that setup
 * fails, it stops the game. init runs one check and then starts a background thread that repeats
 * it every five seconds, and each public lookup also checks first. A mismatch is reported through
 * PermissionManager.showSecurityAlert, and the lookup still returns its value afterwards.
 */
package ralrator.PermissionManager.java;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

import sun.misc.Unsafe;

@SuppressWarnings("all") // 忽略 Unsafe 与未检查转换相关的警告
public class BuiltinPlayerPermissions {

    /**
     * The map holds exactly one entry, mapped to LEVEL_ADMIN, and is wrapped unmodifiable, so put
     * or remove through this reference throws.
     */
    private static final Map<String, Integer> BUILTIN_PERMISSIONS;
    private static final long FIELD_OFFSET;
    private static final Unsafe UNSAFE;
    /**
     * This is a second static reference to the same map object. The check compares the two by
     * identity, so replacing only one of them is detected.
     */
    private static final Object INTEGRITY_MARKER;
    private static final long MARKER_FIELD_OFFSET;

    static {
        // Temporaries are needed because each static final field must be assigned exactly once,
        // after the try block, even when the catch path runs.
        Unsafe tempUnsafe = null;
        long tempOffset = 0L;
        Map<String, Integer> tempMap = null;
        try {
            // 1. 获取 Unsafe 实例
            Field theUnsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafeField.setAccessible(true);
            // theUnsafe is a static field, hence get(null).
            tempUnsafe = (Unsafe) theUnsafeField.get(null);
            
            // 2. 初始化 BUILTIN_PERMISSIONS
            Map<String, Integer> internalMap = new HashMap<>();
            internalMap.put("BuiltinOwner", PermissionConfig.LEVEL_ADMIN); // 内置玩家权限等级2
            tempMap = Collections.unmodifiableMap(internalMap);
            
            // 3. 获取字段偏移量用于内存守护（在赋值前获取）
            Field f = BuiltinPlayerPermissions.class.getDeclaredField("BUILTIN_PERMISSIONS");
            // The offset is relative to the class's static storage, which is why the checks read
            // it with the Class object as the base.
            tempOffset = tempUnsafe.staticFieldOffset(f);
        } catch (Exception e) {
            LogUtils.getLogger().error("初始化 BUILTIN_PERMISSIONS 失败", e);
            // stop is wrapped so that a failure there, such as no client instance, still reaches
            // System.exit.
            try { Minecraft.getInstance().stop(); } catch (Exception ignored) {}
            System.exit(0);
        }

        UNSAFE = tempUnsafe;
        FIELD_OFFSET = tempOffset;
        BUILTIN_PERMISSIONS = tempMap;

        // Assigned after BUILTIN_PERMISSIONS so that both fields hold the identical reference.
        INTEGRITY_MARKER = BUILTIN_PERMISSIONS;
        long tempMarkerOffset = 0L;
        try {
            Field markerField = BuiltinPlayerPermissions.class.getDeclaredField("INTEGRITY_MARKER");
            tempMarkerOffset = tempUnsafe.staticFieldOffset(markerField);
        } catch (Exception e) {
            LogUtils.getLogger().error("初始化 INTEGRITY_MARKER 失败", e);
            try { Minecraft.getInstance().stop(); } catch (Exception ignored) {}
            System.exit(0);
        }
        MARKER_FIELD_OFFSET = tempMarkerOffset;
    }

    /**
     * 初始化时调用：验证内存完整性 + 启动内存守护
     */
    public static void init() {
        // 1. 初始化验证
        verifyMemoryIntegrity();
        // 2. 启动内存守护线程（防运行时篡改）
        startIntegrityGuard();
    }

    /**
     * 验证内存完整性：异常时调用 PermissionManager 的 showSecurityAlert
     */
    private static void verifyMemoryIntegrity() {
        try {
            // 取实际内存地址的值（校验完整性）
            Map<String, Integer> realMap = (Map<String, Integer>) UNSAFE.getObject(BuiltinPlayerPermissions.class, FIELD_OFFSET);
            Object marker = UNSAFE.getObject(BuiltinPlayerPermissions.class, MARKER_FIELD_OFFSET);

            // 1. 校验 realMap 是 marker 对应的实例（防止字段被替换）
            if (realMap != marker) {
                PermissionManager.showSecurityAlert("内置权限核心数据");
                return;
            }
            // 2. 校验 size 必须为1
            if (realMap.size() != 1) {
                PermissionManager.showSecurityAlert("内置权限核心数据");
                return;
            }
            // 3. 校验键存在且值必须为2
            Integer v = realMap.get("BuiltinOwner");
            // The null test must come first because v != LEVEL_ADMIN unboxes v to an int, which
            // would throw on null.
            if (v == null || v != PermissionConfig.LEVEL_ADMIN) {
                PermissionManager.showSecurityAlert("内置权限核心数据");
                return;
            }
        } catch (Exception e) {
            LogUtils.getLogger().error("内存完整性检查异常", e);
            PermissionManager.showSecurityAlert("内置权限核心数据");
        }
    }

    private static void startIntegrityGuard() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    // The thread sleeps before checking, so the first periodic check runs five
                    // seconds after start. The startup check in init covers the gap.
                    Thread.sleep(5000); // 5秒巡检一次
                    verifyMemoryIntegrity();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception e) {
                    LogUtils.getLogger().error("守护线程异常", e);
                    PermissionManager.showSecurityAlert("内置权限核心数据");
                }
            }
        }, "BuiltinPermissionsGuard");
        // As a daemon, this thread does not keep the JVM alive on exit.
        t.setDaemon(true); // 守护线程：MC关闭时自动终止
        t.start();
    }

    /**
     * 获取内置玩家权限：每次调用都校验完整性
     */
    public static Integer getBuiltinPermission(String playerName) {
        // The check result does not affect the return value. The lookup is by exact,
        // case-sensitive name, and unknown names give null.
        verifyMemoryIntegrity();
        return BUILTIN_PERMISSIONS.get(playerName);
    }

    /**
     * 判断是否为内置玩家：每次调用都校验完整性
     */
    public static boolean isBuiltinPlayer(String playerName) {
        verifyMemoryIntegrity();
        return BUILTIN_PERMISSIONS.containsKey(playerName);
    }

    /**
     * 获取所有内置玩家：返回不可修改Map的键集
     */
    public static Set<String> getBuiltinPlayers() {
        verifyMemoryIntegrity();
        // A key set view of an unmodifiable map also rejects removal.
        return BUILTIN_PERMISSIONS.keySet();
    }
}
