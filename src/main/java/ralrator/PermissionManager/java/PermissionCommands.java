/*
 * Registers a /permission command tree with Brigadier when NeoForge fires RegisterCommandsEvent,
 * so an instance must be subscribed on the event bus with its PermissionManager. The "info" branch
 * sends the calling player their own details, as built by the manager. The "set" branch appears
 * only to players at LEVEL_MODERATOR or above. It takes a one-word player name and a level from 0
 * to 1, hands the change and its checks to setPermissionByName, and reports success or failure to
 * the sender.
 */
package ralrator.PermissionManager.java;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

public class PermissionCommands {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by all command lambdas; it supplies level lookups, info text and the actual change.
     */
    private final PermissionManager permissionManager;
    
    public PermissionCommands(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }
    
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("permission")
                .then(Commands.literal("info")
                    .executes(context -> {
                        // Throws for non-player sources such as the console, and Brigadier reports
                        // that to the sender as an error.
                        Player player = context.getSource().getPlayerOrException();
                        // false means the feedback is not broadcast to other operators.
                        context.getSource().sendSuccess(() -> 
                            permissionManager.getPlayerInfo(player), false);
                        LOGGER.info("玩家 {} 查询了自己的权限信息", player.getName().getString());
                        return 1;
                    })
                )
                .then(Commands.literal("set")
                    .requires(source -> {
                        // Exceptions are caught so that non-player sources get false and simply
                        // cannot use the "set" node.
                        try {
                            Player player = source.getPlayerOrException();
                            int permLevel = permissionManager.getPermissionLevel(player);
                            return permLevel >= PermissionConfig.LEVEL_MODERATOR; // 只有普通管理员及以上可以设置权限
                        }
                        catch (Exception e) {
                            return false;
                        }
                    })
                    .then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.argument("level", IntegerArgumentType.integer(PermissionConfig.LEVEL_PLAYER, PermissionConfig.LEVEL_MODERATOR))
                            .executes(context -> {
                                Player executor = context.getSource().getPlayerOrException();
                                // word() stops at the first space. The name is passed on as text
                                // and is not resolved to an online player here.
                                String targetPlayer = StringArgumentType.getString(context, "player");
                                int level = IntegerArgumentType.getInteger(context, "level");
                                
                                boolean success = permissionManager.setPermissionByName(executor, targetPlayer, level);
                                if (success) {
                                    // true broadcasts this message to other operators as well.
                                    context.getSource().sendSuccess(() -> 
                                        Component.literal("已设置玩家 " + targetPlayer + " 的权限等级为 " + level + 
                                            " (" + permissionManager.getPermissionName(level) + ")"), true);
                                    LOGGER.info("管理员 {} 设置了玩家 {} 的权限为等级{}", 
                                        executor.getName().getString(), targetPlayer, level);
                                }
                                else {
                                    context.getSource().sendFailure(
                                        Component.literal("设置失败：目标玩家为内置玩家/权限不低于你/等级无效"));
                                }
                                // Returns 1 in both branches, so the command's result does not
                                // distinguish success from failure.
                                return 1;
                            })
                        )
                    )
                )
        );
    }
}
