package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the vendor's sync server, which is not available here: a small in-memory HTTP
 * server on 127.0.0.1 speaking the protocol of SyncTemplate and its subclasses (POST of a JSON
 * text, reply JSON with an int "result", codes SYNC_* of SyncTemplate).
 * <p>
 * Accounts: /user/register and /user/login ({user_id, user_pwd}; register gives -3 for a taken
 * id). Every other data call checks user_id and user_pwd the same way: -1 empty id, -2 empty
 * password, -4 unknown user, -5 wrong password.
 * <p>
 * Tables (/sync/pedometer, ...): each uploaded row is stored by (user, table, guid) with a new
 * last_modified (yyyyMMddHHmmssSSS UTC, fixed width, strictly increasing), and the reply lists
 * every row of that user and table newer than max_last_modified, the uploaded ones included.
 * /sync/target and /sync/userInfo keep one record per user the same way. /score/stepWeek sums
 * each user's stored pedometer steps of the current week (Monday to Sunday).
 * <p>
 * Firmware: /firmware/version gives {result, version, path}; the file is served at that path
 * (/firmware/file), relative to the server address.
 * <p>
 * Run: java -cp target/classes:ANDROID_ALL_JAR syncserver.SyncServer PORT [VERSION FILE]
 * (org.json comes from the android-all jar).
 */
public class SyncServer {
	private static final String FIRMWARE_FILE_PATH = "/firmware/file";

	/**
	 * uri, array key, then the row fields besides guid and deleted.
	 */
	private static final String[][] TABLES = {
			{ "/sync/heartRate", "heart_rate", "start", "total_sec", "warmup", "weightloss", "aerobic", "athletic",
					"avg_bpm", "max_bpm", "kcal", "bpm_array" },
			{ "/sync/hrmInterval", "hrm_interval", "date", "count", "bpm_array" },
			{ "/sync/pedometer", "pedometer", "date", "step", "second", "meter", "kcal" },
			{ "/sync/pedometerDetail", "pedometer_detail", "date", "hour", "step" },
			{ "/sync/sleep", "sleep", "date", "start", "end", "good", "bad", "wake" },
			{ "/sync/sleepDetail", "sleep_detail", "start", "hour", "step" },
			{ "/sync/poi", "poi", "name", "start", "icon", "lat", "lon", "ati" },
			{ "/sync/route", "route", "name", "start", "coordinate_array", "altitude_array" },
			{ "/sync/track", "track", "start", "end", "type", "mode", "coordinate_array", "altitude_array",
					"speed_array", "bpm_array", "meter", "kcal", "step", "active_sec", "hrm_avg", "hrm_max", "hrm_min",
					"target_kcal", "target_km", "target_minute", "target_step", "area", "perimeter", "speed_avg",
					"speed_max", "speed_min", "v_speed_avg", "v_speed_max", "v_speed_min" },
			{ "/sync/trackToday", "track_today", "date", "meter", "kcal", "step", "active_sec", "hrm_avg", "hrm_max",
					"hrm_min", "target_kcal", "target_km", "target_minute", "target_step", "area", "perimeter",
					"speed_avg", "speed_max", "speed_min", "v_speed_avg", "v_speed_max", "v_speed_min" }, };

	private final String firmwareVersion;
	private final byte[] firmware;
	private final Map<String, String> accounts = new LinkedHashMap<>();
	/** "user table" -> guid -> row; "user target" / "user user_info" -> guid "" -> record */
	private final Map<String, Map<String, JSONObject>> rows = new HashMap<>();
	private long lastStamp;

	private SyncServer(String firmwareVersion, byte[] firmware) {
		this.firmwareVersion = firmwareVersion;
		this.firmware = firmware;
	}

	public static void main(String[] args) throws IOException {
		String version = args.length > 1 ? args[1] : "0";
		byte[] firmware = args.length > 2 ? Files.readAllBytes(Paths.get(args[2])) : new byte[0];
		HttpServer server = start(Integer.parseInt(args[0]), version, firmware);
		System.out.println("SyncServer on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * Port 0 picks a free port; the caller stops the returned server.
	 */
	public static HttpServer start(int port, String firmwareVersion, byte[] firmware) throws IOException {
		SyncServer syncServer = new SyncServer(firmwareVersion, firmware);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", syncServer::serve);
		server.start();
		return server;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] reply;
		try {
			if (path.equals(FIRMWARE_FILE_PATH)) {
				type = "application/octet-stream";
				reply = firmware;
			} else {
				String body = new String(exchange.getRequestBody().readAllBytes(), charsetOf(exchange));
				JSONObject out = handle(path, body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
				if (out == null) {
					status = 404;
					out = new JSONObject();
				}
				reply = out.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain; charset=utf-8";
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}

	private static Charset charsetOf(HttpExchange exchange) {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = contentType == null ? -1 : contentType.toLowerCase(Locale.US).indexOf("charset=");
		return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(contentType.substring(at + 8).trim());
	}

	/**
	 * The reply of one call, or null for an unknown path.
	 */
	private synchronized JSONObject handle(String path, JSONObject in) throws JSONException {
		JSONObject out = new JSONObject();
		if (path.equals("/firmware/version")) {
			return out.put("result", 0).put("version", firmwareVersion).put("path", FIRMWARE_FILE_PATH);
		}
		String[] table = null;
		for (String[] one : TABLES) {
			if (one[0].equals(path)) {
				table = one;
			}
		}
		String recordKey = path.equals("/sync/target") ? "target" : path.equals("/sync/userInfo") ? "user_info" : null;
		if (table == null && recordKey == null && !path.equals("/score/stepWeek") && !path.equals("/user/login")
				&& !path.equals("/user/register")) {
			return null;
		}

		String userId = in.optString("user_id");
		String userPwd = in.optString("user_pwd");
		int result = 0;
		if (userId.isEmpty()) {
			result = -1;
		} else if (userPwd.isEmpty()) {
			result = -2;
		} else if (path.equals("/user/register")) {
			if (accounts.containsKey(userId)) {
				result = -3;
			} else {
				accounts.put(userId, userPwd);
			}
		} else if (!accounts.containsKey(userId)) {
			result = -4;
		} else if (!accounts.get(userId).equals(userPwd)) {
			result = -5;
		}
		out.put("result", result);
		if (result != 0) {
			return out;
		}

		String maxLastModified = in.optString("max_last_modified");
		if (table != null) {
			Map<String, JSONObject> stored = rowsOf(userId, table[1]);
			JSONArray up = in.optJSONArray(table[1]);
			for (int i = 0; up != null && i < up.length(); i++) {
				JSONObject upRow = up.getJSONObject(i);
				JSONObject row = new JSONObject();
				row.put("guid", upRow.getString("guid"));
				row.put("deleted", upRow.optInt("deleted"));
				for (int f = 2; f < table.length; f++) {
					// A field the phone left out (a null string) is stored empty.
					row.put(table[f], upRow.has(table[f]) ? upRow.get(table[f]) : "");
				}
				row.put("last_modified", nextStamp());
				stored.put(row.getString("guid"), row);
			}
			out.put(table[1], newerThan(stored, maxLastModified));
		} else if (recordKey != null) {
			Map<String, JSONObject> stored = rowsOf(userId, recordKey);
			JSONArray up = in.optJSONArray(recordKey);
			for (int i = 0; up != null && i < up.length(); i++) {
				JSONObject record = up.getJSONObject(i);
				record.put("last_modified", nextStamp());
				stored.put("", record);
			}
			out.put(recordKey, newerThan(stored, maxLastModified));
		} else if (path.equals("/score/stepWeek")) {
			out.put("score_step_week", stepWeek());
		}
		return out;
	}

	private Map<String, JSONObject> rowsOf(String userId, String key) {
		return rows.computeIfAbsent(userId + " " + key, k -> new LinkedHashMap<>());
	}

	private static JSONArray newerThan(Map<String, JSONObject> stored, String maxLastModified) throws JSONException {
		JSONArray down = new JSONArray();
		for (JSONObject row : stored.values()) {
			if (row.getString("last_modified").compareTo(maxLastModified) > 0) {
				down.put(row);
			}
		}
		return down;
	}

	private JSONArray stepWeek() throws JSONException {
		DateTimeFormatter format = DateTimeFormatter.BASIC_ISO_DATE;
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		String from = monday.format(format);
		String to = monday.plusDays(6).format(format);
		JSONArray scores = new JSONArray();
		for (String userId : accounts.keySet()) {
			int step = 0;
			for (JSONObject row : rowsOf(userId, "pedometer").values()) {
				String date = row.getString("date");
				if (row.getInt("deleted") == 0 && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
					step += row.getInt("step");
				}
			}
			scores.put(new JSONObject().put("user_id", userId).put("step", step));
		}
		return scores;
	}

	private String nextStamp() {
		lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(lastStamp));
	}
}
