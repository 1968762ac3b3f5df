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
				// the session the app's cookie names: HttpHelper sends back what checkLogin set, as sid=...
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

	/** the name that the dictionary of a type (dicts) gives a key, or "" */
	private String dictValue(String type, String key) throws JSONException {
		JSONObject entry = new JSONObject(list("dicts", new JSONObject().put("dictType", type).put("key", key), "")).getJSONArray("data").optJSONObject(0);
		return entry == null ? "" : entry.getString("value");
	}

	/**
	 * a page (start, limit) of the rows of a table that have a value containing the keyword,
	 * agree with the params on the fields they share and, given startTime or endTime (yyyy-MM-dd),
	 * have their date field (dateField, else date; yyyy-MM-dd or yyyyMMdd) in that range, as {"data": [...], "total": n, "totalCount": n}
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
			String date = row.has(p.optString("dateField", "date")) ? row.optString(p.optString("dateField", "date")).replace("-", "") : null;
			String end = p.optString("endTime").replace("-", "");
			match &= date == null || date.compareTo(p.optString("startTime").replace("-", "")) >= 0
					&& (end.isEmpty() || date.substring(0, Math.min(8, date.length())).compareTo(end) <= 0);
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
		return new JSONObject().put("data", page).put("total", found.length()).put("totalCount", found.length()).toString();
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
		case "getApprovedListData":
		case "getToReadNotice":
			return list(busiNo.equals("getToReadNotice") ? "toReadNotices" : "approved", p, p.optString("keyword"));
		case "getNoticeDetailData": {
			// the notice drawn by the form layout L_NOTICE from its own fields
			JSONObject notice = find("toReadNotices", "id", p.optString("id"));
			return notice == null ? error("0公告不存在") : new JSONObject().put("needConfirm", notice.getBoolean("needConfirm"))
					.put("files", notice.has("files") ? notice.getJSONArray("files") : new JSONArray())
					.put("layouts", new JSONArray().put(new JSONObject().put("id", "L_NOTICE").put("expand", 0).put("data", notice))).toString();
		}
		case "confirmNotice": {
			JSONObject notice = find("toReadNotices", "id", p.optString("noticeId"));
			if (notice == null) {
				return error("公告不存在");
			}
			// read: no longer among the notices to read (type 1)
			notice.put("type", 2);
			return "{}";
		}
		case "getTaskList":
			return list("tasks", p, p.optString("keyword"));
		case "getTaskDetails": {
			JSONObject task = find("tasks", "taskNum", p.optString("task_num"));
			return task == null ? error("任务不存在") : new JSONObject().put("data", new JSONArray().put(task)).toString();
		}
		case "getProductType2":
			return new JSONObject().put("data", table("productTypes")).toString();
		case "getProductList":
			return list("products", p, p.optString("keyword"));
		case "getProductDetails": {
			JSONObject product = find("products", "PRODUCT_CODE", p.optString("product_code"));
			return product == null ? error("产品不存在") : new JSONObject().put("data", new JSONArray().put(new JSONObject(product.toString())
					.put("productName", product.get("PRODUCT_NAME")).put("productCode", product.get("PRODUCT_CODE"))
					.put("productTerm", product.get("PRODUCT_TERM")))).toString();
		}
		case "getCustomerList":
			return list("customers", p, p.optString("keyword"));
		case "getAdvQueryMes": {
			// 符合每个条件(客户的数值字段type与value按compare比较)的客户，再按开户日期范围分页
			JSONArray found = new JSONArray();
			JSONArray conditions = p.optJSONArray("list");
			for (int i = 0; i < table("customers").length(); i++) {
				JSONObject row = table("customers").getJSONObject(i);
				boolean match = true;
				for (int j = 0; conditions != null && j < conditions.length(); j++) {
					JSONObject c = conditions.getJSONObject(j);
					int cmp = Double.compare(row.optDouble(c.optString("type")), c.optDouble("value"));
					String op = c.optString("compare");
					match &= op.endsWith("等于") && cmp == 0 || op.startsWith("大于") && cmp > 0 || op.startsWith("小于") && cmp < 0;
				}
				if (match) {
					found.put(row);
				}
			}
			data.put("advQuery", found);
			return list("advQuery", p.put("dateField", "openDate"), "");
		}
		case "getTypeMes":
			return list("condTypes", p, "");
		case "getBookMes":
			if (find("bookings", "khsjh", p.optString("khsjh")) != null) {
				return error("该客户手机已预约");
			}
			table("bookings").put(new JSONObject(p, new String[] {"yyryid", "yyryxm", "yyrysj", "khxm", "khsjh"}).put("yylx", dictValue("bookType", p.optString("yylx")))
					.put("yysj", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())).put("yyzt", "已预约"));
			return new JSONObject().put("data", new JSONObject().put("success", "true")).toString();
		case "getCustomerDetails": {
			JSONObject customer = find("customers", "khId", p.optString("khid"));
			return customer == null ? error("客户不存在") : new JSONObject().put("data", new JSONArray().put(customer)).toString();
		}
		case "getCustomerAssetBean":
			return list("customers", new JSONObject().put("khId", p.optString("khid")), "");
		case "getPosiPieChartMes":
			return list("positionPies", p, "");
		case "getDealMes":
			return list("deals", p.put("dateField", "currDate"), "");
		case "getFundMes":
			return list("funds", p.put("dateField", "dateInit"), "");
		case "getTransferDealMes":
			return list("transfers", p.put("dateField", "currdate"), "");
		case "getNormalStockMes":
			return list("positions", p, "");
		case "getCreditStockMes":
			return list("creditPositions", p, "");
		case "getProductCountDealList":
			return list("productCounts", p, "");
		case "getCustomerCardList":
			return list("cards", p, "");
		case "getJJRTCTJMes":
			return list("commissions", p, "");
		case "getJJRTCTJTCMXMes":
			return list("commissionDetails", p, "");
		case "getJJRTCTJKhljjymxMes":
			return list("commissionCustomers", p, "");
		case "getBookQueryMes":
			return list("bookings", p, p.optString("keyword"));
		case "getWhoBoSYXZandSPQueryMes":
			return list("buysAndSales", p.put("dateField", "gmrq"), p.optString("keyword"));
		case "getCustomerNumList":
			return list("holdings", p.put("dateField", "INIT_DATE"), "");
		case "getCustomerEffectiveList":
			return list("activations", p.put("dateField", "FIRST_TRADE_DATE"), "");
		case "getCustomerHistoryDealList":
			return list("historyDeals", p.put("dateField", "INIT_DATE"), "");
		case "getAgentMes":
			return list("agents", p, p.optString("keyword"));
		case "getPapersMes":
			return list("papers", p, "");
		case "getcbps":
		case "getcbcs":
			return list(busiNo.substring(3), p, "");
		case "getCustList":
		case "getLinkList":
		case "getSeeList": {
			// 选择客户按custName搜索；选择联系人时keyword为客户编号，按姓名(conctName)搜索
			if (p.has("conctName")) {
				p.put("mbcustId", p.optString("keyword")).put("keyword", p.remove("conctName"));
			}
			String keyword = p.has("custName") ? String.valueOf(p.remove("custName")) : p.optString("keyword");
			return list(busiNo.equals("getCustList") ? "custs" : busiNo.equals("getLinkList") ? "links" : "sees", p, keyword);
		}
		case "getQueryCust": {
			// 负责人、跟踪人(人员的名称)、部门与两级行业为{key, value}
			JSONObject found = find("custs", "custId", p.optString("custId"));
			if (found == null) {
				return error("客户不存在");
			}
			JSONObject cust = new JSONObject(found.toString());
			String[][] pairs = {{"khfzr", "khfzrName"}, {"xxgzr", "xxgzrName"}, {"custOrgId", "orgName"}, {"custIndustryFlag", ""}, {"industryType1", ""}};
			for (String[] pair : pairs) {
				JSONObject person = find("people", "id", cust.optString(pair[0]));
				cust.put(pair[0], new JSONObject().put("key", cust.optString(pair[0])).put("value", person != null ? person.optString("label") : cust.optString(pair[1])));
			}
			return cust.toString();
		}
		case "getQueryLink":
			return new JSONObject().put("data", new JSONArray().put(find("links", "mbcustConctId", p.optString("id")))).toString();
		case "getQuerySee":
			return new JSONObject().put("data", new JSONArray().put(find("sees", "mbid", p.optString("id")))).toString();
		case "getSaveCust":
		case "getSaveCustUp":
		case "getSaveLink":
		case "getSaveLinkUp":
		case "getSaveSee":
		case "getSaveSeeUp":
		case "delCust":
		case "delLink":
		case "delSee": {
			String table = busiNo.contains("Cust") ? "custs" : busiNo.contains("Link") ? "links" : "sees";
			String idField = table.equals("custs") ? "custId" : table.equals("links") ? "mbcustConctId" : "mbid";
			String id = p.optString(busiNo.startsWith("getSaveCust") ? "custId" : "id").trim();
			JSONArray rows = table(table);
			if (busiNo.startsWith("del")) {
				for (int i = 0; i < rows.length(); i++) {
					if (rows.getJSONObject(i).optString(idField).equals(id)) {
						rows.remove(i);
					}
				}
				return "{}";
			}
			JSONObject row = find(table, idField, id);
			if (row == null && busiNo.endsWith("Up")) {
				return error("记录不存在");
			} else if (row == null) {
				// 新记录：字段同表中已有的记录，编号取最大编号加一
				row = new JSONObject();
				long next = 0;
				for (int i = 0; i < rows.length(); i++) {
					next = Math.max(next, rows.getJSONObject(i).optLong(idField) + 1);
				}
				for (Iterator<String> keys = rows.getJSONObject(0).keys(); keys.hasNext();) {
					row.put(keys.next(), "");
				}
				rows.put(row.put(idField, String.valueOf(next)));
			}
			// 参数按同名字段保存，表中以mb开头的字段收去掉mb的参数(如mobilenum存入mbmobilenum)
			p.remove("busiNo");
			p.remove("sid");
			p.remove("id");
			for (Iterator<String> keys = p.keys(); keys.hasNext();) {
				String key = keys.next();
				row.put(row.has("mb" + key) ? "mb" + key : key, p.get(key).toString().trim());
			}
			return "{}";
		}
		case "getCustBhList": {
			// 新客户的编号与当前经纪人
			JSONObject session = find("sessions", "sid", p.optString("sid"));
			JSONObject user = session == null ? null : find("users", "userName", session.getString("userName"));
			return user == null ? error("请先登录") : new JSONObject().put("bm", String.format("KH%04d", table("custs").length() + 1))
					.put("memberNum", user.get("ryid")).put("memberName", user.get("xm")).toString();
		}
		case "getDepOne": {
			JSONObject person = find("people", "id", p.optString("memberId").trim());
			JSONObject dep = person == null ? null : find("deps", "key", person.optString("depId"));
			return dep == null ? error("人员不存在") : new JSONObject().put("data", dep).toString();
		}
		case "getDepList":
			return list("deps", p, p.optString("keyword"));
		case "getPeopleList":
			// 人员树：根节点下为按关键字找到的人员
			return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "0").put("label", "全部人员")
					.put("children", new JSONObject(list("people", p, p.optString("keyword"))).getJSONArray("data")))).toString();
		case "getHyyjList":
		case "getHyejList":
			// 一级行业的上级编码为空
			return list("industries", p.put("fatherIndustryCoding", p.optString("fatherIndustryCoding")), "");
		case "getProjectList":
			return list("projects", p, p.optString("keyword"));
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
			report.put("preWeekView", p.optString("preWeekView"));
			day.put("dayOfWeeko", p.optString("dayOfWeek")).put("dayOfWeek", dictValue("weekDay", p.optString("dayOfWeek")))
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
