package com.braletor.ib.common;

import android.content.Context;

import com.braletor.bean.JJRJBXXBean;
import com.braletor.ib.bean.Layout;

import java.io.IOException;
import java.util.Map;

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
}
