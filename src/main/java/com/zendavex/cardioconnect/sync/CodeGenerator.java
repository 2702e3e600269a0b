/*
 * Writes Java source for SyncTemplate subclasses, one file per entry in classes, from a fixed text
 * skeleton plus per-field lines found by reflection on the matching entity class. main calls
 * writeFiles, which pairs each classes entry with the bizClass entry at the same index and passes
 * both to write. write builds the whole source in one StringBuilder, deriving the sync URI, the
 * JSON array key and the field get/put lines, then writes it to disk in one step. The entity class
 * must be loadable when this runs, because its declared setters decide the generated field code.
 */
package com.zendavex.cardioconnect.sync;

import com.zendavex.library.utils.ClsUtils;
import com.zendavex.library.utils.trinea.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

/**
 * 功能是自动生成 SyncTemplate 的子类
 */
public class CodeGenerator {
	/**
	 * Short entity names; each entry N yields NEntity as the entity, SyncN as the output class and
	 * file name, and the URI and JSON key below.
	 */
	private static final String[] classes = { "HrmInterval", };
	/**
	 * Matched to classes by index, so this array needs at least as many entries as classes, or
	 * writeFiles fails with an index error at the first missing one.
	 */
	private static final String[] bizClass = { "com.zendavex.cardioconnect.hrm.HrmIntervalBiz", };
	public static void main(String[] args) {
		// Any exception ends the run after its stack trace is printed, so classes after a failing
		// one get no file.
		try {
			writeFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void writeFiles() throws Exception {
		for (int i = 0; i < classes.length; i++) {
			write(classes[i], bizClass[i]);
		}
	}
	/**
	 * The emitted code uses GUID, DELETED, USER_ID and similar names unqualified and imports no
	 * constants, so they must resolve through SyncTemplate; it also needs the biz class to offer
	 * getInstance, saveSyncData, getSyncNeededData and getSyncMaxLastModified.
	 */
	private static void write(String clsName, String bizClsName) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each piece ends with padding spaces, a newline and more spaces; the padding only becomes
		// trailing or leading whitespace in the output, which the Java compiler ignores.
		sb.append("package com.zendavex.cardioconnect.sync;                                                                        \n   ");
		sb.append("                                                                                                          \n   ");
		sb.append("import java.util.List;                                                                                    \n   ");
		sb.append("                                                                                                          \n   ");
		sb.append("import org.json.JSONArray;                                                                                \n   ");
		sb.append("import org.json.JSONException;                                                                            \n   ");
		sb.append("import org.json.JSONObject;                                                                               \n   ");
		sb.append("                                                                                                          \n   ");
		sb.append("import com.zendavex.cardioconnect.db." + clsName + "Entity;                                                     \n         ");
		sb.append("import com.zendavex.cardioconnect.db.SyncEntity;                                                                \n   ");
		sb.append("import com.zendavex.cardioconnect.login.LoginConfig;                                                            \n   ");
		sb.append("import " + bizClsName + ";                                                 \n         ");
		sb.append("                                                                                                          \n   ");
		// The class is named Sync plus the short name, matching the file name written at the end,
		// as Java requires for a public class.
		sb.append("public class Sync" + clsName + " extends SyncTemplate {                                                   \n         ");
		sb.append("\tprivate static Sync" + clsName + " instance;                                                             \n         ");
		sb.append("                                                                                                          \n   ");
		sb.append("\tprivate Sync" + clsName + "() {                                                                          \n         ");
		sb.append("\t\tsuper();                                                                                               \n   ");
		sb.append("\t}                                                                                                        \n   ");
		sb.append("                                                                                                          \n   ");
		sb.append("\tpublic static Sync" + clsName + " getInstance() {                                                        \n         ");
		sb.append("\t\tif (instance == null) {                                                                                \n   ");
		sb.append("\t\t\tinstance = new Sync" + clsName + "();                                                                \n         ");
		sb.append("\t\t}                                                                                                      \n   ");
		sb.append("\t\treturn instance;                                                                                       \n   ");
		sb.append("\t}                                                                                                        \n   ");
		sb.append("                                                                                                          \n   ");
		sb.append("\t@Override                                                                                                \n   ");
		sb.append("\tprotected String getSyncUri() {                                                                          \n   ");
		// The URI path is the short name with its first letter lowered, e.g. HrmInterval gives
		// /sync/hrmInterval.
		sb.append("\t\treturn \"/sync/" + StringUtils.deCapitalizeFirstLetter(clsName) + "\";                                                        \n                         ");
		sb.append("\t}                                                                                                        \n   ");
		sb.append("                                                                                                          \n   ");
		sb.append("\t@Override                                                                                                \n   ");
		sb.append("\tprotected void saveDownData(JSONObject jsonResult) throws JSONException {                                \n   ");
		// The JSON key is the camel-case parts lowercased and joined by underscores: if
		// HrmInterval splits into Hrm and Interval, the result is hrm_interval, and a single part
		// gets no underscore. The same key is used to read downloaded rows and to send the upload
		// array.
		String[] strs = StringUtils.splitByCamelCase(clsName);
		String tableName = "";
		int i = 0;
		for (i = 0; i < strs.length; i++) {
			tableName += strs[i].toLowerCase();
			if (i != strs.length - 1) {
				tableName += "_";
			}
		}
		sb.append("\t\tJSONArray array = jsonResult.getJSONArray(\"" + tableName + "\");    \n ");
		sb.append("\t\tfor (int i = 0; i < array.length(); i++) {                                                             \n   ");
		sb.append("\t\t\tJSONObject one = array.getJSONObject(i);                                                             \n   ");
		sb.append("\t\t\t" + clsName + "Entity entity = new " + clsName + "Entity();                                          \n               ");
		sb.append("\t\t\tentity.setGuid(one.getString(GUID));                                                                 \n   ");
		sb.append("\t\t\tentity.setDeleted(one.getInt(DELETED));                                                              \n   ");
		// Downloaded rows are stored with SYNC_STATUS_NONE, not the SYNC_STATUS_NEEDED state that
		// SyncBiz.getSyncNeededData selects.
		sb.append("\t\t\tentity.setSync_status(SyncEntity.SYNC_STATUS_NONE);                                                  \n   ");
		sb.append("\t\t\tentity.setLast_modified(one.getString(LAST_MODIFIED));                                               \n   ");
		// 根据 Entity 里面的 set 方法，生成具体的属性设置
		Class cls = ClsUtils.creatClassObject("com.zendavex.cardioconnect.db." + clsName + "Entity");
		// getDeclaredMethods returns only methods declared in the entity class itself, in no
		// guaranteed order, so setters inherited from a superclass are not emitted and the field
		// lines may come out in any order.
		Method[] methods = cls.getDeclaredMethods();
		for (i = 0; i < methods.length; i++) {
			String methodName = methods[i].getName();
			// Every declared method whose name starts with set is treated as a field setter,
			// whatever follows the prefix.
			if (methodName.startsWith("set")) {
				// The JSON field name is the rest of the name lowercased: setBpm_array gives
				// bpm_array, and setMaxBpm would give maxbpm.
				String filedName = methodName.substring(3).toLowerCase();
				// The first parameter's type string picks the reader: int maps to getInt, double
				// to getDouble, class java.lang.String to getString; a set-prefixed method with no
				// parameters makes this index throw.
				String paramType = methods[i].getGenericParameterTypes()[0].toString();
				if (paramType.equals("int")) {
					sb.append("\t\t\tentity." + methodName + "(one.getInt(\"" + filedName + "\"));                                \n                                    ");
				} else if (paramType.equals("double")) {
					sb.append("\t\t\tentity." + methodName + "(one.getDouble(\"" + filedName + "\"));                               \n                                     ");
				} else if (paramType.equals("class java.lang.String")) {
					sb.append("\t\t\tentity." + methodName + "(one.getString(\"" + filedName + "\"));                                 \n                                   ");
				} else {
					// This stops the whole run as well, since writeFiles catches nothing.
					throw new RuntimeException("数据库表字段只能是int，double，String类型");
				}
			}
		}
		sb.append("\t\t\t" + clsName + "Biz.getInstance().saveSyncData(entity);                                             \n           ");
		sb.append("\t\t}                                                                                                    \n     ");
		sb.append("\t}                                                                                                      \n     ");
		sb.append("                                                                                                        \n     ");
		sb.append("\t@Override                                                                                              \n     ");
		sb.append("\tprotected JSONObject getUpData() throws JSONException {                                                \n     ");
		sb.append("\t\t// 先封装一个 JSON 对象                                                                              \n     ");
		sb.append("\t\tJSONObject all = new JSONObject();                                                                   \n     ");
		sb.append("                                                                                                        \n     ");
		sb.append("\t\tall.put(USER_ID, LoginConfig.getUserId());                                                           \n     ");
		sb.append("\t\tall.put(USER_PWD, LoginConfig.getUserPwd());                                                         \n     ");
		// The upload carries the user's credentials and the biz class's newest local last_modified
		// alongside the pending rows.
		sb.append("\t\tall.put(MAX_LAST_MODIFIED, " + clsName + "Biz.getInstance().getSyncMaxLastModified());               \n           ");
		sb.append("                                                                                                        \n     ");
		sb.append("\t\tJSONArray array = new JSONArray();                                                                   \n     ");
		// Only rows from getSyncNeededData are sent; an empty list still yields an empty array
		// under the table key.
		sb.append("\t\tList<" + clsName + "Entity> list = " + clsName + "Biz.getInstance().getSyncNeededData();             \n                 ");
		sb.append("\t\tfor (" + clsName + "Entity data : list) {                                                            \n           ");
		sb.append("\t\t\tJSONObject one = new JSONObject();                                                                 \n     ");
		sb.append("\t\t\tone.put(GUID, data.getGuid());                                                                     \n     ");
		sb.append("\t\t\tone.put(DELETED, data.getDeleted());                                                               \n     ");
		// Reuses the setter list from the download code, so each field read on download is also
		// written on upload, in the same order.
		for (i = 0; i < methods.length; i++) {
			String methodName = methods[i].getName();
			if (methodName.startsWith("set")) {
				String filedName = methodName.substring(3).toLowerCase();
				// Getter names are rebuilt from the lowercased field with its first letter raised,
				// so setBpm_array maps to getBpm_array while setMaxBpm would map to getMaxbpm; the
				// entity needs getters named that way.
				String capitalFiledName = StringUtils.capitalizeFirstLetter(filedName);
				sb.append("\t\t\tone.put(\"" + filedName + "\", data.get" + capitalFiledName + "());                       \n                                                   ");
			}
		}
		sb.append("\t\t\tarray.put(one);                                                                                   \n      ");
		sb.append("\t\t}                                                                                                   \n      ");
		sb.append("                                                                                                       \n      ");
		sb.append("\t\tall.put(\"" + tableName + "\", array);                                                  \n                              ");
		sb.append("\t\treturn all;                                                                                         \n      ");
		sb.append("\t}                                                                                                     \n      ");
		sb.append("}                                                                                                      \n      ");
		// The file is opened only once the text is built, so a failure above leaves no open
		// handle and no truncated file.
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File("d:\\code-generator\\Sync" + clsName + ".java")));
		// The target directory must already exist, since FileWriter creates none, and an existing
		// file of the same name is overwritten.
		writer.write(sb.toString());
		writer.flush();
		writer.close();
	}
}
