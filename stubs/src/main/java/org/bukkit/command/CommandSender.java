// Stand-in for the Paper API's CommandSender: who a command is run by.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
