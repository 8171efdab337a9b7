/*
 * Broadcasts a stream announcement to every player on the proxy. After permission, argument and
 * URL checks, it reads the entry whose key is strings[7] plus the name of the player's current
 * server. Depending on whether that value equals strings[0], it picks one of two template lists,
 * builds a single TextComponent from it line by line and sends it to all players. Lines holding
 * the link placeholder become clickable parts that open the given URL, and the other lines get the
 * player and server placeholders replaced.
 */
package es.callefen.victuz.commands;

import es.callefen.victuz.Live;
import es.callefen.victuz.config.ConfigFile;
import es.callefen.victuz.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class DirectoCommand extends Command {

    /**
     * strings[0] has several roles: the permission passed to super, the starting text, the value
     * the server entry is compared with and the suffix after the last line. strings[11] goes
     * between lines.
     */
    public static final String[] strings = decryptStrings(new String[]{"", "live", "stream", "live.directo", "messages.no-permission",
            "messages.usage", "messages.invalid-url", "servers.", "live", "%link%", "link-text", "\n", "%player%", "%server%",
            "live-playing"});

    public DirectoCommand(String name) {
        // The BungeeCord Command constructor takes the name, then a permission (strings[0]), then
        // aliases (strings[1] and strings[2]).
        super(name, strings[0], strings[1], strings[2]);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        // The cast requires the sender to be a player; any other CommandSender throws
        // ClassCastException here.
        ProxiedPlayer player = (ProxiedPlayer)sender;
        ConfigFile configFile = Live.getInstance().getConfigFile();

        if (!player.hasPermission(strings[3])) {
            player.sendMessage(new TextComponent(Utils.colorize(configFile.getString(strings[4]))));
            return;
        }

        if (args.length == 0) {
            player.sendMessage(new TextComponent(Utils.colorize(configFile.getString(strings[5]))));
            return;
        }

        try {
            // Built only to check the syntax, then discarded; the raw argument is what goes into
            // the click events. An argument without a scheme, such as a bare host name, is
            // rejected.
            new URL(args[0]);
        } catch (MalformedURLException e) {
            player.sendMessage(new TextComponent(Utils.colorize(configFile.getString(strings[6]))));
            return;
        }

        TextComponent textComponent = new TextComponent(strings[0]);

        // The value found here also replaces the server placeholder in plain lines below.
        String server = configFile.getString(strings[7] + player.getServer().getInfo().getName());

        if (server.equals(strings[0])) {

            List<String> live = configFile.getStringList(strings[8]);

            for (int i = 0; i < live.size(); i++) {

                String line = live.get(i);

                // A line with the link placeholder becomes its own child component, so the click
                // event covers only that line. The placeholder becomes the configured link text,
                // and the player and server placeholders are not replaced on such lines.
                if (line.contains(strings[9])) {

                    TextComponent message = new TextComponent(Utils.colorize(line.replace(strings[9], configFile.getString(strings[10]))));
                    message.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, args[0]));
                    textComponent.addExtra(message);
                    // The separator is a separate extra, so it is not clickable. With three lines,
                    // i = 0 and i = 1 get strings[11], and i = 2 gets strings[0].
                    textComponent.addExtra(i < live.size() - 1 ? strings[11] : strings[0]);

                } else {

                    // Plain lines are added as text extras, with the display name and the server
                    // value substituted and the same separator rule, and they carry no click
                    // event.
                    textComponent.addExtra(Utils.colorize(line.replace(strings[12], player.getDisplayName()).replace(strings[13], server) + (i < live.size() - 1 ? strings[11] : strings[0])));

                }

            }

        } else {

            // Same assembly as the branch above, using the other template list.
            List<String> livePlaying = configFile.getStringList(strings[14]);

            for (int i = 0; i < livePlaying.size(); i++) {

                String line = livePlaying.get(i);

                if (line.contains(strings[9])) {

                    TextComponent message = new TextComponent(Utils.colorize(line.replace(strings[9], configFile.getString(strings[10]))));
                    message.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, args[0]));
                    textComponent.addExtra(message);
                    textComponent.addExtra(i < livePlaying.size() - 1 ? strings[11] : strings[0]);

                } else {

                    textComponent.addExtra(Utils.colorize(line.replace(strings[12], player.getDisplayName()).replace(strings[13], server) + (i < livePlaying.size() - 1 ? strings[11] : strings[0])));

                }

            }

        }

        // The one component is sent to every online player, the sender included.
        for (ProxiedPlayer onlinePlayer : BungeeCord.getInstance().getPlayers()) {
            onlinePlayer.sendMessage(textComponent);
        }

    }

    /**
     * Same routine as in the other classes; decryptStrings catches whatever it throws.
     */
    public static String decryptString(String encryptedString) throws Exception {

        String secretKey = "";

        byte[] key = secretKey.getBytes("");
        SecretKeyFactory factory = SecretKeyFactory.getInstance("");
        SecretKey desSecretKey = factory.generateSecret(new DESedeKeySpec(key));

        Cipher cipher = Cipher.getInstance("");
        cipher.init(Cipher.DECRYPT_MODE, desSecretKey);

        byte[] data = encryptedString.getBytes("");
        byte[] decryptedB = cipher.doFinal(data);

        String decryptedString = new String(decryptedB, "");

        return decryptedString;

    }

    public static String[] decryptStrings(String[] encryptedStrings) {

        // Entries that fail to decrypt are left unchanged
        for (int i = 0; i < encryptedStrings.length; i++) {
            try {
                encryptedStrings[i] = decryptString(encryptedStrings[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encryptedStrings;

    }

}
