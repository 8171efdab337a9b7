/*
 * Static helpers for the plugin: colorized logging through the plugin's logger, lookup of a
 * server's display text in the main config, and the same DESede decryption that fills strings when
 * the class loads.
 */
package es.callefen.victuz.utils;

import es.callefen.victuz.Live;
import es.callefen.victuz.config.ConfigFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.md_5.bungee.api.ChatColor;

public final class Utils {
    // Encrypted constants, decrypted when the class loads
    public final static String[] strings = decryptAll(new String[] {"Utility class", "servers."});

    private Utils() {
        super();
        // Any instantiation, including by reflection, fails with strings[0] as its message.
        throw new UnsupportedOperationException(strings[0]);
    }

    public static void log(String message) {
        // Colorizing first means '&' codes reach the log already translated.
        Live.getInstance().getLogger().info(Utils.colorize(message));
    }

    public static String colorize(String message) {
        // Turns '&' followed by a valid code character into the section-sign form and leaves other
        // '&' characters unchanged.
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public static String getFormatedServer(String server){
        final ConfigFile configFile = Live.getInstance().getConfigFile();
        // The config path is strings[1] with the server name appended, read from the plugin's
        // shared ConfigFile.
        return configFile.getString(strings[1]+server);
    }

    public static String decrypt(String message) throws Exception {
        String deskey = "";
        byte[] keyBytes = deskey.getBytes("ISO-8859-1");
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey key = keyFactory.generateSecret(new DESedeKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] plainBytes = cipher.doFinal(message.getBytes("ISO-8859-1"));

        String plain = new String(plainBytes, "UTF8");
        return plain;
    }

    /**
     * Works in place like the copy in ConfigFile, so failed entries keep their input.
     */
    public static String[] decryptAll(String[] messages){
        for (int i = 0; i<messages.length;i++) {
            try {
                messages[i] = decrypt(messages[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messages;
    }
}
