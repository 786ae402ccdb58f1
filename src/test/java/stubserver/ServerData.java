package stubserver;

import com.google.gson.JsonObject;

/**
 * Tests' view of the replacement server's data (package stubserver, so it reaches the store): for a job that
 * stores and never reads back, or data a test changes for a while.
 */
public final class ServerData {

	/** The constants getConstants answers with (change them to switch the ad or the update prompt). */
	public static JsonObject constants(ApiServer srv) {
		return srv.store.seed.getAsJsonObject("constants");
	}

	/** The first stored row of the table whose keys hold the values (key, value, key, value…), or null. */
	public static JsonObject first(ApiServer srv, String table, String... keysAndValues) {
		synchronized (srv.store) {
			return srv.store.first(table, keysAndValues);
		}
	}
}
