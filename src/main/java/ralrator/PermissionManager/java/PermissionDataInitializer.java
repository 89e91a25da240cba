/*
 * Prepares a permission data folder inside a world save and sets aside unreadable files. init
 * builds ".RALRATOR_ALL_MODDATA/permission" under the given save path only when it is missing,
 * then copies each listed default resource into it. The list is empty, so only the directory is
 * created. repairFile renames a bad file with a ".no" suffix.
 */
package ralrator.PermissionManager.java;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;

public class PermissionDataInitializer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root. The world path
     * has none, so resolve keeps it under the save folder.
     */
    private static final String MOD_DATA_ROOT = "/.RALRATOR_ALL_MODDATA/permission";
    static final String WORLD_DATA_ROOT = ".RALRATOR_ALL_MODDATA/permission";
    private static final String[] DEFAULT_FILES = {
    };

    public static void init(Path worldSavePath) {
        Path dataFolder = worldSavePath.resolve(WORLD_DATA_ROOT);
        // An existing folder is left untouched, so defaults never overwrite data already there.
        if (Files.notExists(dataFolder)) copyDefaultData(dataFolder);
    }

    private static void copyDefaultData(Path dataFolder) {
        try {
            Files.createDirectories(dataFolder);
            LOGGER.info("已创建权限数据目录: {}", dataFolder);

            for (String file : DEFAULT_FILES) {
                // Backslashes are converted because classpath resource paths use forward slashes.
                String resourcePath = MOD_DATA_ROOT + "/" + file.replace("\\", "/");
                try (InputStream is = PermissionDataInitializer.class.getResourceAsStream(resourcePath)) {
                    // Resources that are missing from the jar are skipped without a log entry.
                    if (is != null) {
                        Path target = dataFolder.resolve(file);
                        Files.createDirectories(target.getParent());
                        Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
                        LOGGER.info("已复制默认权限文件: {}", file);
                    }
                }
            }
        } catch (IOException e) {
            // Errors are logged rather than thrown, so init returns normally.
            LOGGER.error("无法复制模组默认权限数据到世界文件夹", e);
        }
    }

    /**
     * 将无效的权限文件重命名为 .no 后缀
     */
    public static void repairFile(Path invalidFile) {
        try {
            // For example, perms.json becomes perms.json.no in the same directory;
            // REPLACE_EXISTING overwrites an earlier .no file.
            Path noPath = invalidFile.resolveSibling(invalidFile.getFileName() + ".no");
            Files.move(invalidFile, noPath, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.error("无法读取权限配置文件，已重命名为: {}.no", invalidFile.toAbsolutePath());
        } catch (IOException e) {
            LOGGER.error("重命名无效权限文件失败", e);
        }
    }
}
