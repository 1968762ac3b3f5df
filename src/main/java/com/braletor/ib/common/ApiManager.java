/*
 * Wraps each server operation as a static method whose busiNo string equals the method's own name,
 * sent through HttpHelper with the caller's params passed on unchanged. Methods come in three
 * shapes: call hands the reply text to a bean's static parser and returns typed data; invokeStr
 * returns the raw reply for the caller to read; invoke returns a Map, which the void methods drop.
 * getLastVersion instead fetches an XML file directly and returns null rather than throwing. The
 * class holds no state.
 */
package com.braletor.ib.common;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.braletor.bean.BookMes;
import com.braletor.bean.CreditStockMes;
import com.braletor.bean.CustomerAssetBean;
import com.braletor.bean.CustomerCardQueryMes;
import com.braletor.bean.CustomerDetails;
import com.braletor.bean.CustomerMes;
import com.braletor.bean.AgentMes;
import com.braletor.bean.BookQueryBean;
import com.braletor.bean.CustomerEffectiveQueryMes;
import com.braletor.bean.CustomerHistoryDealQueryMes;
import com.braletor.bean.CustomerNumQueryMes;
import com.braletor.bean.DaiBanMes;
import com.braletor.bean.DaiYueMes;
import com.braletor.bean.DealMes;
import com.braletor.bean.FJBean;
import com.braletor.bean.FundMes;
import com.braletor.bean.GetWhoBoSYXZandSPBean;
import com.braletor.bean.JJRJBXXBean;
import com.braletor.bean.NormalStockMes;
import com.braletor.bean.JJRTCTJBean;
import com.braletor.bean.JJRTCTJKhljjymxBean;
import com.braletor.bean.JJRTCTJTCMXBean;
import com.braletor.bean.NotificationBean;
import com.braletor.bean.NotificationDetailBean;
import com.braletor.bean.ProductDetailsMes;
import com.braletor.bean.ProductMes;
import com.braletor.bean.ProductTypeBean2;
import com.braletor.bean.TaskDetailsMes;
import com.braletor.bean.TaskMes;
import com.braletor.bean.PiePositionMes;
import com.braletor.bean.ProductCountDealMes;
import com.braletor.bean.TransferDealMes;
import com.braletor.bean.TypeMes;
import com.braletor.bean.PapersMes;
import com.braletor.bean.YiBanMes;
import com.braletor.ib.bean.Cust;
import com.braletor.ib.bean.Dep;
import com.braletor.ib.bean.Layout;
import com.braletor.ib.bean.Notice;
import com.braletor.ib.bean.Schedule;
import com.braletor.ib.bean.Link;
import com.braletor.ib.bean.People;
import com.braletor.ib.bean.Project;
import com.braletor.ib.bean.See;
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

	/**
	 * Lets each bean's static parse(String) be passed as a method reference; its throws clause
	 * matches those parse methods.
	 */
	private interface Parser<T> {
		T parse(String json) throws IOException, AppException;
	}

	/**
	 * Fetches, then parses. An IOException from parsing is wrapped into AppException so callers
	 * deal with one type, while an AppException from HttpHelper or the parser passes through as it
	 * is. Example: getWeekList sends "getWeekList" and hands the text to Week.parse.
	 */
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
		// The raw reply is returned unchecked; telling "{}" from an error object is left to the
		// caller.
		return HttpHelper.invokeStr(ctx, "checkLogin", params);
	}

	/** 主界面的页签与模块配置 */
	public static String getUiConfigData(Context ctx) throws AppException {
		// null params sends the operation with no arguments of its own.
		return HttpHelper.invokeStr(ctx, "getUiConfigData", null);
	}

	/** 表单布局模板，按布局ID保存到本地 */
	public static Boolean getLayoutData(final Context ctx) throws AppException {
		// A lambda is needed because Layout.parse also takes the Context, which a one-argument
		// method reference cannot supply; ctx is final so the lambda may capture it.
		return call(ctx, "getLayoutData", null, json -> Layout.parse(json, ctx));
	}

	/** 经纪人基本信息 */
	public static JJRJBXXBean getJJRJBXX(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into one bean rather than a list.
		return call(ctx, "getJJRJBXX", params, JJRJBXXBean::parse);
	}

	/** 注册设备，用于消息推送 */
	public static void registerDevice(Context ctx, Map<String, Object> params) throws AppException {
		// The Map from invoke is discarded; a failure is reported only through AppException.
		HttpHelper.invoke(ctx, "registerDevice", params);
	}

	/** 我的通知，按标题(title)搜索，分页(start、limit) */
	public static List<NotificationBean> getNotificationList(Context ctx, Map<String, Object> params) throws AppException {
		// Search and paging keys ride inside params; nothing here adds or checks them.
		return call(ctx, "getNotificationList", params, NotificationBean::parse);
	}

	/** 通知详情(noticeId) */
	public static NotificationDetailBean getNotificationDetail(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into a single detail bean.
		return call(ctx, "getNotificationDetail", params, NotificationDetailBean::parse);
	}

	/** 附件列表(docIds，逗号分隔) */
	public static List<FJBean> getFJ(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed as a list of FJBean, the type FJAdapter displays.
		return call(ctx, "getFJ", params, FJBean::parse);
	}

	/** 待办事项(valueword=waitDo)，按关键字搜索，分页 */
	public static List<DaiBanMes> getDaiBanList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into DaiBanMes, the type DaiBanAdapter displays.
		return call(ctx, "getDaiBanList", params, DaiBanMes::parse);
	}

	/** 已办事项(valueword=alreadyDo) */
	public static List<YiBanMes> getYiBanList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into YiBanMes.
		return call(ctx, "getYiBanList", params, YiBanMes::parse);
	}

	/** 待阅事项(valueword=waitRead) */
	public static List<DaiYueMes> getDaiYueList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into DaiYueMes, the type DaiYueAdapter displays.
		return call(ctx, "getDaiYueList", params, DaiYueMes::parse);
	}

	/** 待阅事项(msgId)标为已阅 */
	public static String updateWaitRead(Context ctx, Map<String, Object> params) throws AppException {
		// The reply text is returned without parsing.
		return HttpHelper.invokeStr(ctx, "updateWaitRead", params);
	}

	/** 流程实例(id)的表单数据与附件 */
	public static String getScheduleDetailData(Context ctx, Map<String, Object> params) throws AppException {
		// Returned as raw text; reading the form and attachments is left to the caller.
		return HttpHelper.invokeStr(ctx, "getScheduleDetailData", params);
	}

	/** 提交流程实例(insId)的工作流行为(action)与表单输入 */
	public static void doWorkFlow(Context ctx, Map<String, Object> params) throws AppException {
		// The invoke result is dropped; only a thrown AppException signals failure.
		HttpHelper.invoke(ctx, "doWorkFlow", params);
	}

	/** 修改登录密码(MD5)，原密码不正确时返回"0原密码输入不正确" */
	public static String updatePassword(Context ctx, Map<String, Object> params) throws AppException {
		// The raw reply is returned, so the caller must recognise the leading "0" failure text
		// itself.
		return HttpHelper.invokeStr(ctx, "updatePassword", params);
	}

	/** 服务器上最新版本的信息apkinstall/update.xml：versionCode、version、apkName、updateInfo，取不到时为null */
	public static Map<String, String> getLastVersion(Context ctx) {
		// Any exception, whether from the network, the XML or a null reply, is logged and turned
		// into null, so callers must null-check and cannot tell the causes apart.
		try {
			// The URL is the server URL, then APK_DIR, "/" and UPDATEXML; the empty map adds no
			// parameters.
			String xml = HttpHelper.get(ctx, UrlConfig.getServerUrl(ctx) + UrlConfig.APK_DIR + "/" + UrlConfig.UPDATEXML, new HashMap<String, Object>());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			Map<String, String> version = new HashMap<String, String>();
			// Walks parser events one by one until END_DOCUMENT.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Depth 2 means direct children of the root.
				// <update><versionCode>12</versionCode><apkName>a.apk</apkName></update> gives
				// {versionCode=12, apkName=a.apk}; the root and anything deeper are skipped, and a
				// repeated tag keeps its last value.
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					// nextText leaves the parser on the element's end tag. A depth-2 element that
					// contains a child element makes it throw, so the whole method returns null.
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
		// Uses SpinnerOption.parse, so the reply must be {"data":[{"key","value"}]}; getHyyjList,
		// getHyejList and getRiqiList rely on the same shape.
		return call(ctx, "getDictList", params, SpinnerOption::parse);
	}

	/** 已办流程，按关键字(keyword)搜索，分页(start、limit) */
	public static List<Schedule> getApprovedListData(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into Schedule records.
		return call(ctx, "getApprovedListData", params, Schedule::parse);
	}

	/** 待阅的通知公告(type=1)，按关键字(keyword)搜索，分页 */
	public static List<Notice> getToReadNotice(Context ctx, Map<String, Object> params) throws AppException {
		// Notice.parse copies the reply's totalCount onto every notice.
		return call(ctx, "getToReadNotice", params, Notice::parse);
	}

	/** 通知公告(id)的表单数据、是否需要确认(needConfirm)与附件 */
	public static String getNoticeDetailData(Context ctx, Map<String, Object> params) throws AppException {
		// The detail is returned as raw text for the caller to take apart.
		return HttpHelper.invokeStr(ctx, "getNoticeDetailData", params);
	}

	/** 确认已阅通知公告(noticeId)，失败时返回{"error":"原因"} */
	public static Map<String, Object> confirmNotice(Context ctx, Map<String, Object> params) throws AppException {
		// Returns the invoke Map unchanged, so the caller can look for an "error" entry.
		return HttpHelper.invoke(ctx, "confirmNotice", params);
	}

	/** 客户任务，按任务类型(valueword：openTask开户、cardTask绑卡、saleTask销售、buyTask首次购买)与关键字，分页 */
	public static List<TaskMes> getTaskList(Context ctx, Map<String, Object> params) throws AppException {
		// The task type and keyword travel in params; parsed into TaskMes.
		return call(ctx, "getTaskList", params, TaskMes::parse);
	}

	/** 任务详情(task_num) */
	public static TaskDetailsMes getTaskDetails(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into one TaskDetailsMes.
		return call(ctx, "getTaskDetails", params, TaskDetailsMes::parse);
	}

	/** 产品类型：父类型及其子类型 */
	public static List<ProductTypeBean2> getProductType2(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into ProductTypeBean2 records.
		return call(ctx, "getProductType2", params, ProductTypeBean2::parse);
	}

	/** 产品列表，按产品类型(productType)与关键字，分页 */
	public static List<ProductMes> getProductList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into ProductMes records.
		return call(ctx, "getProductList", params, ProductMes::parse);
	}

	/** 产品详情(product_code) */
	public static ProductDetailsMes getProductDetails(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into one ProductDetailsMes.
		return call(ctx, "getProductDetails", params, ProductDetailsMes::parse);
	}

	/** 客户列表，按关键字(keyword)搜索，分页(start、limit) */
	public static List<CustomerMes> getCustomerList(Context ctx, Map<String, Object> params) throws AppException {
		// CustomerMes.parse requires a data array whose entries each carry khId and Name.
		return call(ctx, "getCustomerList", params, CustomerMes::parse);
	}

	/** 高级查询客户：开户日期范围(startTime、endTime)与条件(list：type、compare、value)，分页 */
	public static List<CustomerMes> getAdvQueryMes(Context ctx, Map<String, Object> params) throws AppException {
		// Shares CustomerMes.parse with getCustomerList, so the advanced-query reply must have the
		// same khId/Name shape.
		return call(ctx, "getAdvQueryMes", params, CustomerMes::parse);
	}

	/** 高级查询的条件种类 */
	public static List<TypeMes> getTypeMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into TypeMes, the type TypeAdapter displays by getDvalue.
		return call(ctx, "getTypeMes", params, TypeMes::parse);
	}

	/** 预约开户(经纪人yyryid、yyryxm、yyrysj，客户khxm、khsjh，预约类型yylx) */
	public static BookMes getBookMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into a single BookMes.
		return call(ctx, "getBookMes", params, BookMes::parse);
	}

	/** 客户详细信息(khid) */
	public static CustomerDetails getCustomerDetails(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into one CustomerDetails.
		return call(ctx, "getCustomerDetails", params, CustomerDetails::parse);
	}

	/** 客户资产(khid) */
	public static CustomerAssetBean getCustomerAssetBean(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into one CustomerAssetBean.
		return call(ctx, "getCustomerAssetBean", params, CustomerAssetBean::parse);
	}

	/** 客户持仓分类，饼图用(khid) */
	public static List<PiePositionMes> getPosiPieChartMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into PiePositionMes records.
		return call(ctx, "getPosiPieChartMes", params, PiePositionMes::parse);
	}

	/** 客户交易(khid、startTime、endTime)，分页 */
	public static List<DealMes> getDealMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into DealMes, the type DealAdapter displays.
		return call(ctx, "getDealMes", params, DealMes::parse);
	}

	/** 客户资金流水(khid、startTime、endTime)，分页 */
	public static List<FundMes> getFundMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into FundMes, the type FundAdapter displays.
		return call(ctx, "getFundMes", params, FundMes::parse);
	}

	/** 客户普通持仓(khid、time)，分页 */
	public static List<NormalStockMes> getNormalStockMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into NormalStockMes records.
		return call(ctx, "getNormalStockMes", params, NormalStockMes::parse);
	}

	/** 客户转让交易(khid、startTime、endTime)，分页 */
	public static List<TransferDealMes> getTransferDealMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into TransferDealMes records.
		return call(ctx, "getTransferDealMes", params, TransferDealMes::parse);
	}

	/** 客户产品累计购买(khid)，分页 */
	public static List<ProductCountDealMes> getProductCountDealList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into ProductCountDealMes records.
		return call(ctx, "getProductCountDealList", params, ProductCountDealMes::parse);
	}

	/** 客户绑卡(khid)，分页 */
	public static List<CustomerCardQueryMes> getCustomerCardList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into CustomerCardQueryMes, the type CustomerCardQueryAdapter displays.
		return call(ctx, "getCustomerCardList", params, CustomerCardQueryMes::parse);
	}

	/** 客户信贷持仓(khid、Time)，分页 */
	public static List<CreditStockMes> getCreditStockMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into CreditStockMes, the type CreditPositionAdapter displays.
		return call(ctx, "getCreditStockMes", params, CreditStockMes::parse);
	}

	/** 经纪人各月的提成(date为年月yyyyMM、tc)，分页 */
	public static List<JJRTCTJBean> getJJRTCTJMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into JJRTCTJBean, the type JJRTCTJAdapter displays.
		return call(ctx, "getJJRTCTJMes", params, JJRTCTJBean::parse);
	}

	/** 经纪人(brokerID)某月(profitTime)各产品的提成明细 */
	public static List<JJRTCTJTCMXBean> getJJRTCTJTCMXMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into JJRTCTJTCMXBean records.
		return call(ctx, "getJJRTCTJTCMXMes", params, JJRTCTJTCMXBean::parse);
	}

	/** 某月某产品(markOfProduct)的客户累计交易明细 */
	public static List<JJRTCTJKhljjymxBean> getJJRTCTJKhljjymxMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into JJRTCTJKhljjymxBean, the type JJRTCTJKhljjymxAdapter displays.
		return call(ctx, "getJJRTCTJKhljjymxMes", params, JJRTCTJKhljjymxBean::parse);
	}

	/** 客户预约，按关键字搜索，分页 */
	public static List<BookQueryBean> getBookQueryMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into BookQueryBean, the type BookQueryAdapter displays.
		return call(ctx, "getBookQueryMes", params, BookQueryBean::parse);
	}

	/** 时间段(startTime、endTime)内的购买(flag=B)或兑付(flag=S)记录 */
	public static List<GetWhoBoSYXZandSPBean> getWhoBoSYXZandSPQueryMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into GetWhoBoSYXZandSPBean, the type GetWhoBoSYXZandSPAdapter displays.
		return call(ctx, "getWhoBoSYXZandSPQueryMes", params, GetWhoBoSYXZandSPBean::parse);
	}

	/** 时间段内的客户保有量 */
	public static List<CustomerNumQueryMes> getCustomerNumList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into CustomerNumQueryMes, the type CustomerNumQueryAdapter displays.
		return call(ctx, "getCustomerNumList", params, CustomerNumQueryMes::parse);
	}

	/** 时间段内首次交易的有效户 */
	public static List<CustomerEffectiveQueryMes> getCustomerEffectiveList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into CustomerEffectiveQueryMes, the type CustomerEffectiveQueryAdapter displays.
		return call(ctx, "getCustomerEffectiveList", params, CustomerEffectiveQueryMes::parse);
	}

	/** 时间段内客户的历史交易 */
	public static List<CustomerHistoryDealQueryMes> getCustomerHistoryDealList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into CustomerHistoryDealQueryMes, the type CustomerHistoryDealQueryAdapter
		// displays.
		return call(ctx, "getCustomerHistoryDealList", params, CustomerHistoryDealQueryMes::parse);
	}

	/** 经纪人列表，按关键字搜索，分页 */
	public static List<AgentMes> getAgentMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into AgentMes, the type AgentOptionAdapter displays.
		return call(ctx, "getAgentMes", params, AgentMes::parse);
	}

	/** 证件类型 */
	public static List<PapersMes> getPapersMes(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into PapersMes records.
		return call(ctx, "getPapersMes", params, PapersMes::parse);
	}

	/** 测试新bo：客户(khid)的cbps，返回运行平台的原文 */
	public static String getcbps(Context ctx, Map<String, Object> params) throws AppException {
		// Raw text, unparsed.
		return HttpHelper.invokeStr(ctx, "getcbps", params);
	}

	/** 测试新bo：客户(khid)的cbcs，返回运行平台的原文 */
	public static String getcbcs(Context ctx, Map<String, Object> params) throws AppException {
		// Raw text, unparsed.
		return HttpHelper.invokeStr(ctx, "getcbcs", params);
	}

	/** 客户列表，按关键字(keyword，选择客户时为custName)搜索，分页(start、limit) */
	public static List<Cust> getCustList(Context ctx, Map<String, Object> params) throws AppException {
		// Cust.parse builds a list; getQueryCust below uses Cust.parseOne for a single record.
		return call(ctx, "getCustList", params, Cust::parse);
	}

	/** 客户详情(custId) */
	public static Cust getQueryCust(Context ctx, Map<String, Object> params) throws AppException {
		// parseOne rather than parse, so the reply is read as one record.
		return call(ctx, "getQueryCust", params, Cust::parseOne);
	}

	/** 删除客户(id) */
	public static void delCust(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "delCust", params);
	}

	/** 新客户的编号(bm)与当前经纪人(memberNum、memberName) */
	public static Map<String, Object> getCustBhList(Context ctx, Map<String, Object> params) throws AppException {
		// Returns the invoke Map as is; reading the bm, memberNum and memberName entries is left
		// to the caller.
		return HttpHelper.invoke(ctx, "getCustBhList", params);
	}

	/** 人员(memberId)所属的部门 */
	public static Dep getDepOne(Context ctx, Map<String, Object> params) throws AppException {
		// Dep.parseOne reads a single department, while getDepList uses Dep.parse for a list.
		return call(ctx, "getDepOne", params, Dep::parseOne);
	}

	/** 一级行业 */
	public static List<SpinnerOption> getHyyjList(Context ctx, Map<String, Object> params) throws AppException {
		// Same key/value reply shape as getDictList.
		return call(ctx, "getHyyjList", params, SpinnerOption::parse);
	}

	/** 一级行业(fatherIndustryCoding)下的二级行业 */
	public static List<SpinnerOption> getHyejList(Context ctx, Map<String, Object> params) throws AppException {
		// Same parser as the first level; the parent code is passed in params.
		return call(ctx, "getHyejList", params, SpinnerOption::parse);
	}

	/** 新增客户 */
	public static void getSaveCust(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "getSaveCust", params);
	}

	/** 修改客户(custId) */
	public static void getSaveCustUp(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "getSaveCustUp", params);
	}

	/** 部门，按关键字(keyword)搜索 */
	public static List<Dep> getDepList(Context ctx, Map<String, Object> params) throws AppException {
		// List form of the parser used by getDepOne.
		return call(ctx, "getDepList", params, Dep::parse);
	}

	/** 人员树，按关键字(keyword)搜索 */
	public static List<People> getPeopleList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into People records.
		return call(ctx, "getPeopleList", params, People::parse);
	}

	/** 联系人列表，按关键字(keyword)搜索，分页；选择联系人时keyword为客户编号，按姓名(conctName)搜索 */
	public static List<Link> getLinkList(Context ctx, Map<String, Object> params) throws AppException {
		// Link.parse builds a list; getQueryLink uses Link.parseOne.
		return call(ctx, "getLinkList", params, Link::parse);
	}

	/** 联系人详情(id) */
	public static Link getQueryLink(Context ctx, Map<String, Object> params) throws AppException {
		// Read as a single Link.
		return call(ctx, "getQueryLink", params, Link::parseOne);
	}

	/** 删除联系人(id) */
	public static void delLink(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "delLink", params);
	}

	/** 新增联系人 */
	public static void getSaveLink(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "getSaveLink", params);
	}

	/** 修改联系人(id) */
	public static void getSaveLinkUp(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "getSaveLinkUp", params);
	}

	/** 拜访记录列表，按关键字(keyword)搜索，分页 */
	public static List<See> getSeeList(Context ctx, Map<String, Object> params) throws AppException {
		// See.parse builds a list; getQuerySee uses See.parseOne.
		return call(ctx, "getSeeList", params, See::parse);
	}

	/** 拜访记录详情(id) */
	public static See getQuerySee(Context ctx, Map<String, Object> params) throws AppException {
		// Read as a single See.
		return call(ctx, "getQuerySee", params, See::parseOne);
	}

	/** 删除拜访记录(id) */
	public static void delSee(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "delSee", params);
	}

	/** 新增拜访记录 */
	public static void getSaveSee(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "getSaveSee", params);
	}

	/** 修改拜访记录(id) */
	public static void getSaveSeeUp(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "getSaveSeeUp", params);
	}

	/** 项目，按关键字(keyword)搜索 */
	public static List<Project> getProjectList(Context ctx, Map<String, Object> params) throws AppException {
		// Parsed into Project records.
		return call(ctx, "getProjectList", params, Project::parse);
	}

	/** 周报列表，按关键字(keyword)搜索，分页(start、limit) */
	public static List<Week> getWeekList(Context ctx, Map<String, Object> params) throws AppException {
		// Week.parse needs a "total" key and a reportId in every entry; getWeekDayList below
		// shares the same parser.
		return call(ctx, "getWeekList", params, Week::parse);
	}

	/** 删除周报(连同其条目)或周报条目(id) */
	public static void delWeek(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "delWeek", params);
	}

	/** 报告的日期选项(reportType：2为周报) */
	public static List<SpinnerOption> getRiqiList(Context ctx, Map<String, Object> params) throws AppException {
		// Same key/value reply shape as getDictList.
		return call(ctx, "getRiqiList", params, SpinnerOption::parse);
	}

	/** 新增周报条目，归入其日期(reportTime)的周报，没有时新建周报 */
	public static void getSaveWeek(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "getSaveWeek", params);
	}

	/** 修改周报条目(detailId) */
	public static void getSaveWeekUp(Context ctx, Map<String, Object> params) throws AppException {
		// Result dropped; failure surfaces only as AppException.
		HttpHelper.invoke(ctx, "getSaveWeekUp", params);
	}

	/** 周报(reportId)的条目 */
	public static List<Week> getWeekDayList(Context ctx, Map<String, Object> params) throws AppException {
		// Entries go through Week.parse too, so the entry reply must still carry "total" and a
		// reportId per row, while a missing detailId becomes 0.
		return call(ctx, "getWeekDayList", params, Week::parse);
	}
}
