package ralrator.PermissionManager.java;

/**
 * Defines three permission levels, ordered so that a higher number grants more, plus display names
 * and a range check.
 */
public class PermissionConfig {
    // 权限等级常量
    public static final int LEVEL_PLAYER = 0;
    public static final int LEVEL_MODERATOR = 1;
    public static final int LEVEL_ADMIN = 2;
    
    /**
     * 获取权限等级对应的显示名称
     */
    public static String getPermissionName(int level) {
        // Any other value, such as 3 or -1, gets the unknown label.
        return switch (level) {
            case LEVEL_PLAYER -> "普通玩家";
            case LEVEL_MODERATOR -> "普通管理员";
            case LEVEL_ADMIN -> "模组作者/巡查员";
            default -> "未知权限";
        };
    }
    
    /**
     * 验证权限等级是否有效
     */
    public static boolean isValidLevel(int level) {
        return level >= LEVEL_PLAYER && level <= LEVEL_ADMIN;
    }
}
