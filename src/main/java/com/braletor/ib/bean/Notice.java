/*
 * Read-only notice records that can only be filled by parse, which builds one per entry of the
 * reply's data array. Each record also copies the reply-level totalCount, so a list screen can
 * read the total from any element.
 */
package com.braletor.ib.bean;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待阅的通知公告
 */
public class Notice extends Base {
	private static final long serialVersionUID = 6107367407452364914L;
	private String id;
	private String title;
	private String date;
	private String creator;
	private boolean needConfirm;
	private String totalCount;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getCreator() {
		return creator;
	}

	public boolean isNeedConfirm() {
		return needConfirm;
	}

	public String getTotalCount() {
		return totalCount;
	}

	/**
	 * 解析{"totalCount":n,"data":[{"id","title","date","creator","needConfirm"}]}
	 */
	public static List<Notice> parse(String json) throws IOException, AppException {
		List<Notice> notices = new ArrayList<Notice>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray arr = obj.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				Notice notice = new Notice();
				// Read inside the loop from the outer object, so every notice carries the same
				// total. With an empty data array the key is never read, and its absence raises no
				// error.
				notice.totalCount = obj.getString("totalCount");
				notice.id = item.getString("id");
				notice.title = item.getString("title");
				notice.date = item.getString("date");
				notice.creator = item.getString("creator");
				// optBoolean yields false when needConfirm is absent or unusable, while the four
				// getString fields above fail the whole parse if missing.
				notice.needConfirm = item.optBoolean("needConfirm");
				notices.add(notice);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return notices;
	}
}
