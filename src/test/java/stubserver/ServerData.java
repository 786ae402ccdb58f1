package stubserver;

import com.google.gson.JsonObject;

/** Tests' view of the replacement server's data (package stubserver, so it reaches the store). */
public final class ServerData {

	/** The constants getConstants answers with (change them to switch the ad or the update prompt). */
	public static JsonObject constants(ApiServer srv) {
		return srv.store.seed.getAsJsonObject("constants");
	}

	/** The stored user row of that mobile, or null. */
	public static JsonObject user(ApiServer srv, String mobile) {
		synchronized (srv.store) {
			return srv.store.first("users", "mobile", mobile);
		}
	}
}
