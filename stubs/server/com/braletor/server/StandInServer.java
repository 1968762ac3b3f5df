package com.braletor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the brokerage's backend, which cannot be had: not the real server.
 * It serves the calls the app makes to {@code /<projectId>/connect} (form field {@code p},
 * a JSON object with {@code busiNo} and the call's params) from the seed tables of
 * {@code stubs/server/data.json}, bound to 127.0.0.1 on the port it is given, and the plain
 * files: the attachments at {@code /<projectId>/ldownload.lmsp?fileId=<docNum>}, and under
 * {@code /<projectId>/apkinstall/} the update info and the apk.
 *
 * Start by hand: {@code java ... com.braletor.server.StandInServer [port] [projectId]}.
 */
public class StandInServer {
	public static final String DATA_FILE = "stubs/server/data.json";

	private final HttpServer http;
	private final String projectId;
	/** the seed tables, changed in memory by the calls */
	final JSONObject data;

	public StandInServer(int port, String projectId) throws IOException, JSONException {
		this.projectId = projectId;
		this.data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException, JSONException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer server = new StandInServer(port, args.length > 1 ? args[1] : "lmsp");
		server.start();
		System.out.println("stand-in server on http://127.0.0.1:" + server.port() + "/" + server.projectId + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String answer;
		try {
			JSONObject doc = path.equals("/" + projectId + "/ldownload.lmsp")
					? find("docs", "docNum", formField(ex.getRequestURI().getRawQuery(), "fileId")) : null;
			String apkDir = "/" + projectId + "/apkinstall/";
			if (doc != null) {
				answer = doc.getString("content");
			} else if (path.startsWith(apkDir)) {
				answer = download(path.substring(apkDir.length()));
				status = answer == null ? 404 : 200;
				answer = answer == null ? "not found: " + path : answer;
			} else if (!path.equals("/" + projectId + "/connect")) {
				status = 404;
				answer = "not found: " + path;
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject p = new JSONObject(formField(body, "p"));
				// the session the app's cookie names: HttpHelper sends back what checkLogin set, as {sid=...}
				Matcher sid = Pattern.compile("sid=([\\w-]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
				p.put("sid", sid.find() ? sid.group(1) : "");
				synchronized (this) {
					answer = call(p.optString("busiNo"), p);
				}
				if (p.has("newSid")) {
					ex.getResponseHeaders().add("Set-Cookie", "sid=" + p.getString("newSid") + "; Path=/");
				}
			}
		} catch (JSONException e) {
			status = 400;
			answer = e.toString();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String formField(String body, String name) {
		for (String pair : String.valueOf(body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return "{}";
	}

	private static String error(String msg) throws JSONException {
		return new JSONObject().put("error", msg).toString();
	}

	/** the rows of a named table */
	public JSONArray table(String name) {
		return data.optJSONArray(name);
	}

	/** the first row of a table whose field has the value, or null */
	public JSONObject find(String table, String field, String value) {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optString(field).equals(value)) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * a page (start, limit) of the rows of a table that have a value containing the keyword
	 * and agree with the params on the fields they share, as {"data": [...], "total": n}
	 */
	String list(String table, JSONObject p, String keyword) throws JSONException {
		JSONArray rows = table(table);
		JSONArray found = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean match = keyword.isEmpty();
			for (Iterator<String> keys = row.keys(); keys.hasNext();) {
				String key = keys.next();
				match |= row.optString(key).contains(keyword);
			}
			for (Iterator<String> keys = p.keys(); keys.hasNext();) {
				String key = keys.next();
				match &= !row.has(key) || row.optString(key).equals(p.optString(key));
			}
			if (match) {
				found.put(row);
			}
		}
		JSONArray page = new JSONArray();
		int start = p.optInt("start");
		int end = Math.min(found.length(), start + p.optInt("limit", found.length()));
		for (int i = start; i < end; i++) {
			page.put(found.get(i));
		}
		return new JSONObject().put("data", page).put("total", found.length()).toString();
	}

	/** the plain files under apkinstall/: update.xml tells the latest release (the last row), whose apk is served by its name */
	private String download(String name) throws JSONException {
		JSONObject version = table("versions").getJSONObject(table("versions").length() - 1);
		if (name.equals("update.xml")) {
			StringBuilder xml = new StringBuilder("<update>");
			for (String field : new String[] {"versionCode", "version", "apkName", "updateInfo"}) {
				xml.append('<').append(field).append('>').append(version.get(field)).append("</").append(field).append('>');
			}
			return xml.append("</update>").toString();
		}
		return name.equals(version.getString("apkName")) ? version.getString("apk") : null;
	}

	private String call(String busiNo, JSONObject p) throws JSONException {
		switch (busiNo) {
		case "checkLogin": {
			JSONObject user = find("users", "userName", p.optString("userName"));
			if (user == null || !user.optString("password").equals(p.optString("password"))) {
				return error("用户名或密码错误");
			}
			p.put("newSid", UUID.randomUUID().toString());
			table("sessions").put(new JSONObject().put("sid", p.getString("newSid")).put("userName", user.getString("userName")));
			return "{}";
		}
		case "getUiConfigData":
			return table("uiConfig").toString();
		case "getLayoutData":
			return new JSONObject().put("layouts", table("layouts")).toString();
		case "getJJRJBXX": {
			JSONObject user = find("users", "userName", p.optString("username"));
			return user == null ? error("经纪人不存在")
					: new JSONObject(user, new String[] {"ryid", "xm", "bgdh", "userId"}).toString();
		}
		case "registerDevice":
			table("devices").put(new JSONObject().put("driverType", p.optString("driverType"))
					.put("driverSno", p.optString("driverSno")));
			return "{}";
		case "getNotificationList":
			return list("notices", p, p.optString("title"));
		case "getNotificationDetail": {
			JSONObject notice = find("notices", "ggid", p.optString("noticeId"));
			return notice == null ? error("公告不存在") : new JSONObject().put("data", new JSONArray().put(notice)).toString();
		}
		case "getFJ": {
			JSONArray docs = new JSONArray();
			for (String docNum : p.optString("docIds").split(",")) {
				JSONObject doc = find("docs", "docNum", docNum);
				if (doc != null) {
					docs.put(doc);
				}
			}
			return new JSONObject().put("data", docs).toString();
		}
		case "getDaiBanList":
		case "getYiBanList":
		case "getDaiYueList":
			return list("messages", p, p.optString("keyword"));
		case "updateWaitRead": {
			JSONObject msg = find("messages", "msgId", p.optString("msgId"));
			if (msg == null) {
				return error("待阅事项不存在");
			}
			msg.put("valueword", "alreadyRead");
			return "{}";
		}
		case "getScheduleDetailData": {
			JSONObject schedule = find("schedules", "id", p.optString("id"));
			return schedule == null ? error("0流程实例不存在") : schedule.toString();
		}
		case "doWorkFlow":
			p.remove("busiNo");
			table("workflowActions").put(p);
			return "{}";
		case "updatePassword": {
			JSONObject session = find("sessions", "sid", p.optString("sid"));
			JSONObject user = session == null ? null : find("users", "userName", session.getString("userName"));
			if (user == null) {
				return error("请先登录");
			}
			if (!user.getString("password").equals(p.optString("password"))) {
				return "0原密码输入不正确";
			}
			user.put("password", p.optString("newPassword"));
			return "1密码修改成功";
		}
		case "getDictList":
			return list("dicts", new JSONObject().put("dictType", p.optString("key")), "");
		case "getWeekList":
			return list("weeks", p, p.optString("keyword"));
		case "getWeekDayList":
			return list("weekDays", p, "");
		case "getRiqiList":
			return list("riqis", p, "");
		case "getSaveWeek":
		case "getSaveWeekUp": {
			// an entry goes into the report of its week (reportTime), a new report first in the list
			JSONObject report = find("weeks", "reportTime", p.optString("reportTime"));
			JSONObject day = find("weekDays", "detailId", p.optString("detailId"));
			if (report == null) {
				data.put("weekIds", data.optLong("weekIds", 1000) + 1);
				report = new JSONObject().put("reportId", data.getLong("weekIds")).put("reportTime", p.optString("reportTime")).put("insStateName", "未提交");
				JSONArray weeks = new JSONArray().put(report);
				for (int i = 0; i < table("weeks").length(); i++) {
					weeks.put(table("weeks").get(i));
				}
				data.put("weeks", weeks);
			}
			if (day == null) {
				data.put("weekIds", data.optLong("weekIds", 1000) + 1);
				day = new JSONObject().put("detailId", data.getLong("weekIds")).put("reportId", report.get("reportId"));
				table("weekDays").put(day);
			}
			JSONObject weekDay = new JSONObject(list("dicts", new JSONObject().put("dictType", "weekDay").put("key", p.optString("dayOfWeek")), ""))
					.getJSONArray("data").optJSONObject(0);
			report.put("preWeekView", p.optString("preWeekView"));
			day.put("dayOfWeeko", p.optString("dayOfWeek")).put("dayOfWeek", weekDay == null ? "" : weekDay.getString("value"))
					.put("dayOverview", p.optString("dayOverview")).put("workAddr", p.optString("workAddr"))
					.put("projectType", p.optString("projectType")).put("projectIds", p.optString("projectIds"))
					.put("pjName", p.optString("text", day.optString("pjName"))).put("otherPjName", p.optString("otherPjName"));
			return "{}";
		}
		case "delWeek":
			// a report with its entries, or one entry: report and entry ids are numbered apart
			for (String name : new String[] {"weeks", "weekDays"}) {
				for (int i = table(name).length() - 1; i >= 0; i--) {
					JSONObject row = table(name).getJSONObject(i);
					if (row.optString("reportId").equals(p.optString("id")) || row.optString("detailId").equals(p.optString("id"))) {
						table(name).remove(i);
					}
				}
			}
			return "{}";
		default:
			return error("未知的业务编号：" + busiNo);
		}
	}
}
