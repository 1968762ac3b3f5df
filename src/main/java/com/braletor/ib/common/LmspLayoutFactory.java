package com.braletor.ib.common;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.ib.bean.ButtonOption;
import com.braletor.ib.bean.ButtonOptionItem;
import com.braletor.ib.util.ParserUtil;
import com.braletor.ib.widget.base.LItemContainer;
import com.braletor.ib.widget.base.LItemContent;
import com.braletor.ib.widget.base.LItemRow;
import com.braletor.ib.widget.base.LItemTable;
import com.braletor.ib.widget.base.LItemTitle;
import com.braletor.ib.widget.base.LRadioButtonGroup;
import com.braletor.ib.widget.base.LSwicherList;
import com.braletor.ib.widget.base.LTitleDetailText;
import com.braletor.ib.widget.base.WorkFlowButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a scrolling form from JSON. Each entry under "layouts" becomes one section. A section's
 * field definitions are looked up in ConfigManager under the entry's id.
 */
public class LmspLayoutFactory {
	public static final int WHITE = Color.parseColor("#ffffff");
	public static final int BLUE = Color.parseColor("#006eaa");
	public static final int GRAY = Color.parseColor("#cccccc");
	public static final int ITEMTYPE_TEXT = 1;// 文本
	public static final int ITEMTYPE_TEXTAREA = 2;// 多行文本框
	public static final int ITEMTYPE_LINK = 3;// 链接
	public static final int ITEMTYPE_TABLE_HEAD = 4;// 表格头
	public static final int ITEMTYPE_TABLE = 5;// 表格
	public static final int ITEMTYPE_EDIT = 10;// 输入框
	public static final int ITEMTYPE_BUTTON_WORKFLOW = 11;// 工作流行为按钮
	public static final int ITEMTYPE_RADIOBUTTON = 12;// 类型,单选组件
    public static final int ITEMTYPE_SWITCHERLIST = 13;//类型，多选列表
    

	// 布局字段信息
	public static final String LAYOUT = "layouts";//布局
	public static final String LAYOUT_ID = "id";//布局ID
	public static final String LAYOUT_DATA = "data";//数据
	public static final String LAYOUT_EXPAND = "expand";//闭合
	public static final String LAYOUT_TITLE = "title";//标题
	public static final String LAYOUT_ITEMS = "items";//项目

	public static final String TAG = "LmspLayoutFactory";

	private static LmspLayoutFactory lmspLayoutFactory = null;

	/**
	 * This lazy singleton is not synchronized. Every getLayout call replaces contentLayout, so
	 * getContentLayout returns the form built most recently, or null before the first build.
	 */
	public static LmspLayoutFactory getInstance() {
		if (lmspLayoutFactory == null) {
			lmspLayoutFactory = new LmspLayoutFactory();
		}
		return lmspLayoutFactory;
	}

	private LinearLayout contentLayout;//内容布局

	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	public ScrollView getLayout(Context context, String data, String insId,
			String from) {
		return createContainerLayout(context, data, insId, from);
	}

	/**
	 * A JSONException stops the remaining sections, but sections already built stay in place and
	 * the ScrollView is still returned.
	 */
	private ScrollView createContainerLayout(Context context, String data, String insId,
											 String from) {
		ScrollView mScrollView = new ScrollView(context);
		mScrollView.setLayoutParams(getFillParams());
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(getFillParams());
		contentLayout.setPadding(0, 0, 0, 20);
		try {
			JSONObject dJson = new JSONObject(data);
			JSONArray dArr = ParserUtil.getJSONArray(dJson, LAYOUT);
			// This runs once, before any section is built, so it happens before any addInputField
			// call below.
			LItemContainer.clearLItemContainer();
			for (int i = 0; i < dArr.length(); i++) {
				// 数据源
				JSONObject dChildObj = ParserUtil.getJSONObject(dArr, i);
				String dLayoutId = ParserUtil.getString(dChildObj, LAYOUT_ID);
				JSONObject dItemData = ParserUtil.getJSONObject(dChildObj,
						LAYOUT_DATA);
				String expandStr = ParserUtil.getString(dChildObj, LAYOUT_EXPAND);
				// Only the literal text "null" maps to 0. Any other value must parse as an int.
				int expandValue = expandStr.equals("null") ? 0 : Integer
						.parseInt(expandStr);
				// 布局信息,从SharedPreferences中按布局ID读取
				String lData = ConfigManager.getInstance(context)
						.getStringShare(dLayoutId);
				// The stored layout definition for this id must be JSON object text, or the build
				// stops here.
				JSONObject lObj = new JSONObject(lData);
				String lTitle = ParserUtil.getString(lObj, LAYOUT_TITLE);
				JSONArray lItemArr = ParserUtil.getJSONArray(lObj, LAYOUT_ITEMS);
				createItem(context,insId,from, lTitle, expandValue, lItemArr, dItemData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("TAG", e.toString());
		}
		// This is added even when parsing stopped early, so a partial or empty form is still
		// shown.
		mScrollView.addView(contentLayout);
		return mScrollView;
	}

	/**
	 * 创建一个项目
	 * @param context
	 * @param insId
	 * @param from
	 * @param title
	 * @param expand
	 * @param layoutItems
	 * @param dItemData
	 */
	private void createItem(Context context,String insId,String from, String title, int expand,
                            JSONArray layoutItems, JSONObject dItemData) {
		// One collapsible section: a title plus content, both given the same expand value. Each
		// element of layoutItems is an array describing one row, and each object in that array is
		// one control.
		LItemContainer itemContainer = new LItemContainer(context);
		// 标题
		LItemTitle itemTitle = new LItemTitle(context);
		itemTitle.setTitle(title);
		itemTitle.setExpand(expand);
		itemContainer.addView(itemTitle);
		// 层叠子项目开始
		LItemContent itemContent = new LItemContent(context);
		itemContent.setExpand(expand);
		itemContainer.addView(itemContent);
		// 循环项目行
		for (int i = 0; i < layoutItems.length(); i++) {
			try {
				JSONArray layoutItemArr = layoutItems.getJSONArray(i);
				// 行
				LItemRow itemRow = new LItemRow(context);
				// 循环行上的单个控件
				for (int m = 0; m < layoutItemArr.length(); m++) {
					// 数据源同样需要提供
					/**
					 * field: fieldName opt: 首位0表示单行，否则多行，第三位起为提示文字 title: 标题描述 type:
					 * 组件类型
					 */
					JSONObject _layoutItemObj = ParserUtil.getJSONObject(layoutItemArr,
							m);
					String _field = ParserUtil.getString(_layoutItemObj, "field");
					String _title = ParserUtil.getString(_layoutItemObj, "title");
					String _opt = ParserUtil.getString(_layoutItemObj, "opt");
					int _type = ParserUtil.getInt(_layoutItemObj, "type");
					if (_type == ITEMTYPE_TEXT) {// 文本
						LTitleDetailText titleDetailText = new LTitleDetailText(
								context);
						// Two specific titles are replaced with other wording before display.
						if ("经济人姓名".equals(_title)) {
							_title = "经纪人姓名";
						}
						if ("经济人等级".equals(_title)) {
							_title = "经纪人等级";
						}
						// Only an ASCII colon counts, so a title with a full-width colon still
						// gets ":" appended.
						if(_title.contains(":")){
							titleDetailText.setTitle(_title);
						} else {
							titleDetailText.setTitle(_title+":");
						}
						// Both a missing value and the literal text "null" show as blank.
						if (ParserUtil.getString(dItemData, _field).isEmpty() || ParserUtil.getString(dItemData, _field).equals("null")) {// 如何显示空数据
							titleDetailText.setDetail("");
						} else {
							titleDetailText.setDetail(ParserUtil.getString(dItemData,
									_field));
						}
						itemRow.addView(titleDetailText);
					} else if (_type == ITEMTYPE_TABLE) {// 表格
						LItemTable itemTable = new LItemTable(context);
						itemTable.initDataSource(_layoutItemObj, dItemData, _field);
						itemRow.addView(itemTable);
					} else if (_type == ITEMTYPE_EDIT) {
						// opt must have at least two characters. The first selects single or multi
						// line, the second is skipped, and the rest is the hint. For example,
						// "0,Remarks" gives singleLine "0" and hint "Remarks".
						String hint = _opt.substring(2);
						String singleLine = _opt.substring(0, 1);
						EditText et = createEditText(context, hint, singleLine);// 方法实现输入框的动态创建
						itemRow.addView(et);
						LItemContainer.addInputField(_field, et);
					} else if (_type == ITEMTYPE_BUTTON_WORKFLOW) {
						// 工作流行为按钮
						JSONArray btnArr = dItemData.getJSONArray(_field);
						LinearLayout btnLayout = new LItemRow(context);
						btnLayout.setOrientation(LinearLayout.VERTICAL);
						// If the button field is missing or is not an array, the getJSONArray call
						// above throws and the whole row is dropped.
						for (int n = 0; n < btnArr.length(); n++) {
							WorkFlowButton button = new WorkFlowButton(context);
							JSONObject btnObj = ParserUtil.getJSONObject(btnArr, n);
							button.setTitle(ParserUtil.getString(btnObj, "title"));
							button.setAction(ParserUtil.getString(btnObj, "action"));
							button.setTarget(ParserUtil.getString(btnObj, "target"));
							button.setInsId(insId);
                            button.setFrom(from);
							// The three rejection titles get the red style, and every other title
							// gets green.
							if("不同意".equals(ParserUtil.getString(btnObj, "title"))||"不通过".equals(ParserUtil.getString(btnObj, "title"))||"驳回".equals(ParserUtil.getString(btnObj, "title"))){
								button.setBackgroundResource(R.drawable.btn_style_red);
							}else{
								button.setBackgroundResource(R.drawable.btn_style_green);
							}
                            // A failure while reading the reject node or the option is only
                            // logged. The button is still added with the values already set.
                            try{
                                String rejectNodeId = ParserUtil.getString(btnObj, "rejectNodeId");
                                // When a reject node id is present, the option block is never
                                // read.
                                if(rejectNodeId != null && !"".equals(rejectNodeId)){
                                    button.setRejectNodeId(rejectNodeId);
                                }else{
									// 没有驳回节点时，读取按钮的选项配置
									JSONObject temp = ParserUtil.getJSONObject(btnObj,"option");
									if(temp != null)
									{
										ButtonOption option = new ButtonOption();
										// These getString calls throw if the key is missing, so
										// the button is then added without an option.
										option.setTitle(temp.getString("title"));
										option.setIcon(temp.getString("icon"));
										option.setDialogType(temp.getString("dialogType"));
										JSONArray jsOptionItems = ParserUtil.getJSONArray(temp, "optionItems");

										for(int z = 0; z < jsOptionItems.length(); z++)
										{
											JSONObject jsOptionItem = jsOptionItems.getJSONObject(z);
											if(jsOptionItem != null)
											{
												ButtonOptionItem item = new ButtonOptionItem();
												item.setId(jsOptionItem.getString("id"));
												item.setDesc(jsOptionItem.getString("desc"));
												option.addData(item);
											}
										}
										button.setOption(option);
									}
								}
                            }catch(Exception e){
                                Log.e("btnTarget",e.toString());
                            }
							btnLayout.addView(button);
						}
						itemRow.addView(btnLayout);
					} else if (_type == ITEMTYPE_RADIOBUTTON) {
						// 单选组件
						LinearLayout radioButtonLayout = new LItemRow(context);
						TextView titleTV = new TextView(context);
						// A missing title throws and drops the entire row.
						titleTV.setText(_layoutItemObj.getString(LAYOUT_TITLE));
						titleTV.setPadding(10, 10, 0, 10);
						titleTV.setTextSize(14);
						titleTV.setTextColor(BLUE);
						radioButtonLayout.addView(titleTV);
						LRadioButtonGroup radioButtonGroup = new LRadioButtonGroup(
								context, _layoutItemObj);
						radioButtonLayout.addView(radioButtonGroup);
						itemRow.addView(radioButtonLayout);
						LItemContainer.addInputField(_field, radioButtonGroup);
					}else if(_type == ITEMTYPE_SWITCHERLIST){
                        LSwicherList swicherLst = new LSwicherList(context);
                        swicherLst.initDataSource(_layoutItemObj, dItemData);
                        itemRow.addView(swicherLst);
                        LItemContainer.addInputField(_field, swicherLst);
                    }
				}
				// The row is added only if every control in it parsed, so a JSONException skips
				// just this row.
				itemContent.addView(itemRow);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("JSONException", e.toString());
			}
		}
		contentLayout.addView(itemContainer);
	}

	private EditText createEditText(Context context, String hint, String singleLine) {
		EditText spEdit = new EditText(context);
		spEdit.setPadding(10, 20, 10, 10);
		// singleLine is always one character here, so only "0" gives the single-line height.
		if ("0".endsWith(singleLine)) {
			// Heights of 50 and 120 are raw pixels, not dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
			spEdit.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 120);
			spEdit.setLayoutParams(lp);
		}
		spEdit.setTextSize(14);
		spEdit.setHint(hint);
		spEdit.setGravity(Gravity.TOP);
		spEdit.setBackgroundResource(R.drawable.m_approve_item);
		return spEdit;
	}

	private LinearLayout.LayoutParams getFillParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
	}
	
}
