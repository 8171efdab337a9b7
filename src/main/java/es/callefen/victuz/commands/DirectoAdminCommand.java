/*
 * Handles the admin command. A sender without the permission in strings[0] gets the configured
 * no-permission message, and no arguments gives the configured usage message. The reload argument,
 * matched case-insensitively, replaces the plugin's ConfigFile with a newly loaded one and
 * confirms with a fixed message. The strings table is filled by decryptStrings at class
 * initialisation, as in the other classes.
 */
package es.callefen.victuz.commands;

import es.callefen.victuz.Live;
import es.callefen.victuz.config.ConfigFile;
import es.callefen.victuz.utils.Utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class DirectoAdminCommand extends Command {

    public static final String[] strings = decryptStrings(new String[]{"live.admin", "messages.no-permission",
            "messages.admin-usage", "reload", "config.yml", "&aLive: config.yml reloaded."});

    public DirectoAdminCommand(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        // Fetched before the permission check because both the denial and the usage messages are
        // read from it.
        ConfigFile configFile = Live.getInstance().getConfigFile();

        if (!sender.hasPermission(strings[0])) {
            sender.sendMessage(new TextComponent(Utils.colorize(configFile.getString(strings[1]))));
            return;
        }

        if (args.length == 0) {
            sender.sendMessage(new TextComponent(Utils.colorize(configFile.getString(strings[2]))));
            return;
        }

        // Any other first argument falls through with no reply at all.
        if (args[0].equalsIgnoreCase(strings[3])) {
            // The new file is loaded completely before it is stored. The confirmation in
            // strings[5] is sent as a literal, not read from the configuration.
            Live.getInstance().setConfigFile(new ConfigFile(strings[4]));
            sender.sendMessage(new TextComponent(Utils.colorize(strings[5])));
        }
    }

    public static String decryptString(String encryptedString) throws Exception {

        String secretKey = "";

        // ISO-8859-1 maps each character up to 255 to exactly one byte, so key and ciphertext
        // round-trip byte for byte; the plaintext is then decoded as UTF-8.
        byte[] key = secretKey.getBytes("ISO-8859-1");
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
        SecretKey desSecretKey = factory.generateSecret(new DESedeKeySpec(key));

        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.DECRYPT_MODE, desSecretKey);

        byte[] data = encryptedString.getBytes("ISO-8859-1");
        byte[] decryptedB = cipher.doFinal(data);

        String decryptedString = new String(decryptedB, "UTF8");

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
