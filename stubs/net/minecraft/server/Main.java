// Stand-in for the game's server: it loads the mod and runs the commands typed on standard input.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import ralrator.PermissionManager.java.PermissionManager;

/** Argument: the world folder. Each input line: a player name, or - for the console, then the command. */
public class Main {
    public static void main(String[] args) throws IOException {
        new PermissionManager();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(Path.of(args[0]))));
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" +", 2);
            if (parts.length < 2) continue;
            Player player = parts[0].equals("-") ? null : new Player(parts[0]);
            try {
                dispatcher.execute(parts[1], new CommandSourceStack(player));
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
