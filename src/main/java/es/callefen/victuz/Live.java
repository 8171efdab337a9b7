/*
 * Plugin entry point for a BungeeCord proxy: on enable it stores itself in a static field, loads a
 * ConfigFile, registers the two command handlers and logs a banner. The commands reach the current
 * configuration through getInstance() and getConfigFile(), and the admin reload replaces it
 * through setConfigFile(), so onEnable must run before any command executes. The strings table is
 * built once, when the class is initialised, by passing each literal through decryptStrings, and
 * every later use indexes into it.
 */
package es.callefen.victuz;

import es.callefen.victuz.commands.DirectoAdminCommand;
import es.callefen.victuz.commands.DirectoCommand;
import es.callefen.victuz.config.ConfigFile;
import es.callefen.victuz.utils.Utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class Live extends Plugin {

    /**
     * Set in onEnable and null until then, so getInstance() called earlier returns null.
     */
    private static Live instance;
    private ConfigFile configFile;

    /**
     * Indexes used below: 0 is the config file name, 1 is logged before and after the banner, 2 to
     * 8 form the banner, and 9 and 10 are the command names; inserting an entry shifts every later
     * index.
     */
    public static final String[] strings = decryptStrings(new String[]{"config.yml", "&8&m------------------------------",
            "&d&lLive &7- live stream announcements", "&7Version: &f1.0", "&7Author: &fVictuz", "&7Commands:",
            "&f/directo <url> &7(live, stream) - announce your stream", "&f/directoadmin reload &7- reload config.yml",
            "&aEnabled.", "directo", "directoadmin"});

    public static Live getInstance() {
        return instance;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Each command execution reads the field anew, so a swap made here takes effect on the next
     * command.
     */
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }

    @Override
    public void onEnable() {

        // Assigned first so that the commands registered below can already reach the plugin
        // through getInstance().
        instance = this;

        // Loaded before the commands are registered, since both read it on every execution.
        configFile = new ConfigFile(strings[0]);

        // Command registration

        registerCommands();

        // Enable message

        Utils.log(strings[1]);
        Utils.log(strings[2]);
        Utils.log(strings[3]);
        Utils.log(strings[4]);
        Utils.log(strings[5]);
        Utils.log(strings[6]);
        Utils.log(strings[7]);
        Utils.log(strings[8]);
        Utils.log(strings[1]);

    }

    @Override
    public void onDisable() {

    }

    private void registerCommands() {
        PluginManager pm = ProxyServer.getInstance().getPluginManager();
        pm.registerCommand(this, new DirectoCommand(strings[9]));
        pm.registerCommand(this, new DirectoAdminCommand(strings[10]));
    }

    /**
     * Builds a DESede key from the key string, decrypts the bytes of the input with it and turns
     * the result back into a string; any failure is thrown to the caller.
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

    /**
     * Works in place and returns the same array, so the literal array passed in becomes the table
     * itself.
     */
    public static String[] decryptStrings(String[] encryptedStrings) {

        // Entries that fail to decrypt are left unchanged
        for (int i = 0; i < encryptedStrings.length; i++) {
            try {
                encryptedStrings[i] = decryptString(encryptedStrings[i]);
            } catch (Exception e) {
                // The failure is only printed, and the loop goes on with the next entry.
                e.printStackTrace();
            }
        }

        return encryptedStrings;

    }

}
