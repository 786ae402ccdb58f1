package stubserver;

import com.google.gson.JsonObject;

/** What the replacement server has stored, for tests to check a job that stores and never reads back. */
public final class Stored {
	public static JsonObject first(ApiServer server, String table, String... keysAndValues) {
		synchronized (server.store) {
			return server.store.first(table, keysAndValues);
		}
	}
}
