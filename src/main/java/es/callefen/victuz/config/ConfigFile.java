/*
 * Wraps one YAML file in the plugin's data folder using BungeeCord's configuration API. The
 * constructor makes sure the folder and file exist, seeding the file from a bundled resource, and
 * then parses it. Save and load write the file and read it again, and the getters read the parsed
 * tree. The resource name and the log-line separator come from the strings array, which the static
 * DESede helpers fill when the class loads.
 */
package es.callefen.victuz.config;

import es.callefen.victuz.Live;
import es.callefen.victuz.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class ConfigFile {

	private File file;
	/**
	 * Parsed tree. It stays null if parsing fails in the constructor, and load keeps the previous
	 * tree when reading again fails.
	 */
	private Configuration configuration;

	// Encrypted constants, decrypted when the class loads
	public final static String[] strings = decryptAll(new String[] {"config.yml", "\n"});

	public ConfigFile(String name){
		if(!Live.getInstance().getDataFolder().exists()){
			Live.getInstance().getDataFolder().mkdir();
		}
		file = new File(Live.getInstance().getDataFolder(), name);
		// The bundled resource is copied only when the file is missing, so edits to an existing
		// file survive; the resource is chosen by strings[0], not by name.
		if(!file.exists()){
			try {
				try(InputStream in = Live.getInstance().getResourceAsStream(strings[0])) {
					Files.copy(in, file.toPath());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			// Each piece of the message, split on strings[1], goes to the logger as its own
			// colorized line.
			Stream.of(e.getMessage().split(strings[1])).forEach(Utils::log);
		}
	}

	public void save(){
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void load(){
		try {
			configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			Stream.of(e.getMessage().split(strings[1])).forEach(Utils::log);
		}
	}

	public String getString(String path){
		return configuration.getString(path);
	}

	public boolean getBoolean(String path){
		return configuration.getBoolean(path);
	}

	public List<String> getStringList(String path){
		return configuration.getStringList(path);
	}

	/**
	 * Runs DESede decryption over the message's ISO-8859-1 bytes and decodes the output as UTF-8;
	 * key, padding and charset failures propagate to the caller.
	 */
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
	 * Decrypts the entries in place and returns the same array; an entry that fails keeps its
	 * input value after its trace is printed.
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
