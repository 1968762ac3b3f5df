package com.braletor.ib.common;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.braletor.bean.DaiBanMes;
import com.braletor.bean.DaiYueMes;
import com.braletor.bean.FJBean;
import com.braletor.bean.JJRJBXXBean;
import com.braletor.bean.NotificationBean;
import com.braletor.bean.NotificationDetailBean;
import com.braletor.bean.YiBanMes;
import com.braletor.ib.bean.Layout;
import com.braletor.ib.bean.SpinnerOption;
import com.braletor.ib.bean.Week;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 服务器接口：每个接口以方法名作为业务编号(busiNo)调用运行平台，并解析返回的数据
 */
public class ApiManager {

	private interface Parser<T> {
		T parse(String json) throws IOException, AppException;
	}

	private static <T> T call(Context ctx, String busiNo, Map<String, Object> params, Parser<T> parser) throws AppException {
		String json = HttpHelper.invokeStr(ctx, busiNo, params);
		try {
			return parser.parse(json);
		} catch (IOException e) {
			throw AppException.parse(e);
		}
	}

	/** 登录，成功返回"{}"，失败返回{"error":"原因"} */
	public static String checkLogin(Context ctx, Map<String, Object> params) throws AppException {
		return HttpHelper.invokeStr(ctx, "checkLogin", params);
	}

	/** 主界面的页签与模块配置 */
	public static String getUiConfigData(Context ctx) throws AppException {
		return HttpHelper.invokeStr(ctx, "getUiConfigData", null);
	}

	/** 表单布局模板，按布局ID保存到本地 */
	public static Boolean getLayoutData(final Context ctx) throws AppException {
		return call(ctx, "getLayoutData", null, json -> Layout.parse(json, ctx));
	}

	/** 经纪人基本信息 */
	public static JJRJBXXBean getJJRJBXX(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getJJRJBXX", params, JJRJBXXBean::parse);
	}

	/** 注册设备，用于消息推送 */
	public static void registerDevice(Context ctx, Map<String, Object> params) throws AppException {
		HttpHelper.invoke(ctx, "registerDevice", params);
	}

	/** 我的通知，按标题(title)搜索，分页(start、limit) */
	public static List<NotificationBean> getNotificationList(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getNotificationList", params, NotificationBean::parse);
	}

	/** 通知详情(noticeId) */
	public static NotificationDetailBean getNotificationDetail(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getNotificationDetail", params, NotificationDetailBean::parse);
	}

	/** 附件列表(docIds，逗号分隔) */
	public static List<FJBean> getFJ(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getFJ", params, FJBean::parse);
	}

	/** 待办事项(valueword=waitDo)，按关键字搜索，分页 */
	public static List<DaiBanMes> getDaiBanList(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getDaiBanList", params, DaiBanMes::parse);
	}

	/** 已办事项(valueword=alreadyDo) */
	public static List<YiBanMes> getYiBanList(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getYiBanList", params, YiBanMes::parse);
	}

	/** 待阅事项(valueword=waitRead) */
	public static List<DaiYueMes> getDaiYueList(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getDaiYueList", params, DaiYueMes::parse);
	}

	/** 待阅事项(msgId)标为已阅 */
	public static String updateWaitRead(Context ctx, Map<String, Object> params) throws AppException {
		return HttpHelper.invokeStr(ctx, "updateWaitRead", params);
	}

	/** 流程实例(id)的表单数据与附件 */
	public static String getScheduleDetailData(Context ctx, Map<String, Object> params) throws AppException {
		return HttpHelper.invokeStr(ctx, "getScheduleDetailData", params);
	}

	/** 提交流程实例(insId)的工作流行为(action)与表单输入 */
	public static void doWorkFlow(Context ctx, Map<String, Object> params) throws AppException {
		HttpHelper.invoke(ctx, "doWorkFlow", params);
	}

	/** 修改登录密码(MD5)，原密码不正确时返回"0原密码输入不正确" */
	public static String updatePassword(Context ctx, Map<String, Object> params) throws AppException {
		return HttpHelper.invokeStr(ctx, "updatePassword", params);
	}

	/** 服务器上最新版本的信息apkinstall/update.xml：versionCode、version、apkName、updateInfo，取不到时为null */
	public static Map<String, String> getLastVersion(Context ctx) {
		try {
			String xml = HttpHelper.get(ctx, UrlConfig.getServerUrl(ctx) + UrlConfig.APK_DIR + "/" + UrlConfig.UPDATEXML, new HashMap<String, Object>());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			Map<String, String> version = new HashMap<String, String>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					version.put(parser.getName(), parser.nextText());
				}
			}
			return version;
		} catch (Exception e) {
			Log.e("getLastVersion", e.toString());
			return null;
		}
	}

	/** 数据字典(key为字典类型)的选项 */
	public static List<SpinnerOption> getDictList(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getDictList", params, SpinnerOption::parse);
	}

	/** 周报列表，按关键字(keyword)搜索，分页(start、limit) */
	public static List<Week> getWeekList(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getWeekList", params, Week::parse);
	}

	/** 删除周报(连同其条目)或周报条目(id) */
	public static void delWeek(Context ctx, Map<String, Object> params) throws AppException {
		HttpHelper.invoke(ctx, "delWeek", params);
	}

	/** 报告的日期选项(reportType：2为周报) */
	public static List<SpinnerOption> getRiqiList(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getRiqiList", params, SpinnerOption::parse);
	}

	/** 新增周报条目，归入其日期(reportTime)的周报，没有时新建周报 */
	public static void getSaveWeek(Context ctx, Map<String, Object> params) throws AppException {
		HttpHelper.invoke(ctx, "getSaveWeek", params);
	}

	/** 修改周报条目(detailId) */
	public static void getSaveWeekUp(Context ctx, Map<String, Object> params) throws AppException {
		HttpHelper.invoke(ctx, "getSaveWeekUp", params);
	}

	/** 周报(reportId)的条目 */
	public static List<Week> getWeekDayList(Context ctx, Map<String, Object> params) throws AppException {
		return call(ctx, "getWeekDayList", params, Week::parse);
	}
}
