/*
 * Stand-in for Firebase Remote Config, which no registry here serves. The server is not rebuilt:
 * its template is a JSON object of key to value in the file that the system property
 * firebase.remoteconfig.template names. Fetched and active values live in memory for the life of
 * the process.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfig {

	public static final String TEMPLATE_PROPERTY = "firebase.remoteconfig.template";

	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
	private Map<String, String> fetched = new HashMap<>();
	private Map<String, String> active = new HashMap<>();
	private long lastFetchMillis = -1;

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		this.settings = settings;
	}

	/** Reads the template, unless a fetch succeeded less than cacheExpiration seconds ago. */
	public Task<Void> fetch(long cacheExpiration) {
		long now = System.currentTimeMillis();
		if (!settings.developerMode && lastFetchMillis >= 0 && now - lastFetchMillis < cacheExpiration * 1000) {
			return Tasks.forResult(null);
		}
		try {
			String path = System.getProperty(TEMPLATE_PROPERTY, "");
			JSONObject template = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			Map<String, String> values = new HashMap<>();
			for (Iterator<String> keys = template.keys(); keys.hasNext(); ) {
				String key = keys.next();
				values.put(key, template.getString(key));
			}
			fetched = values;
			lastFetchMillis = now;
			return Tasks.forResult(null);
		} catch (IOException | JSONException | RuntimeException e) {
			return Tasks.forException(e);
		}
	}

	public boolean activateFetched() {
		// This is false whenever the fetched values equal the active ones, so a new fetch of
		// unchanged values gives false here, while the real call gives true for any fetched config
		// that is not yet activated.
		boolean changed = !active.equals(fetched);
		active = fetched;
		return changed;
	}

	public String getString(String key) {
		String value = active.get(key);
		return value == null ? "" : value;
	}

	public double getDouble(String key) {
		try {
			return Double.parseDouble(getString(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
