/*
 * Shows a product category picker and a product list for the chosen category. prepareView calls
 * getApi, which runs ProductTypeTask in the background to fetch a two-level list of parent
 * categories, each with child products. On the first load, ProductTypeTaskListener selects the
 * first child of the first parent. Later taps on the category label open a popup where updateUI
 * lists parents on the left and a parent's children on the right. Choosing a child sets the static
 * ProType, updates the label, and replaces the ProductListFragment in product_frame. The chosen
 * indices are kept as strings in nowuptorder/nowcptorder and copied to the static lp/rp, which
 * scrollToPosition reads to restore the scroll position.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braletor.R;
import com.braletor.bean.ProductTypeBean2;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.HandPasswordUtil;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.common.UIHelper;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.fragments.ProductListFragment;

import java.util.List;

/**
 * 产品中心
 */
public class ProductActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this activity.
	 */
	public static ProductActivity instance = null;
	private GenericTask ProductTypeTask;
	private Fragment fragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private TextView mTitle;
	private ImageView mImageRight;

	/**
	 * Type of the first child of the first parent, set on the first load and copied into ProType.
	 */
	private String mType;

	private LinearLayout leftLinearLayout;
	private LinearLayout rightLinearLayout;

	private ScrollView sv_left;// 左scroll
	private ScrollView sv_right; // 右scroll

	private PopupWindow mPopupWindow;
	private LinearLayout mProductSelect;
	private TextView mProduct;
	/**
	 * Measured width of the selector row, refreshed before every draw and used as the popup width.
	 * It is still 0 if the popup opens before the first draw.
	 */
	private int mWidth;

	private Intent it;

	/**
	 * Type of the currently selected child. It is assigned before every ProductListFragment
	 * replacement in this class.
	 */
	public static String ProType = "";

	private String mTypeName;

	private static final String TITLE = "产品中心";

	/**
	 * True until the popup is first opened; onPostExecute uses it to choose between applying the
	 * default selection and filling the popup.
	 */
	private Boolean isFirst = true;

	private Resources res;

	private int count = 0;

	private TextView mProdcutName;
	private LinearLayout mProductType;

	/**
	 * True until updateUI has once filled the right column with the default parent 0.
	 */
	private boolean isFirstPWClicked = true;

	private String lastuptorder = "";
	private String lastcptorder = "";
	/**
	 * Decimal string indices of the selected parent (up) and child (cp). Both stay empty until a
	 * child row is tapped, and the restore branch of updateUI parses them with Integer.parseInt.
	 */
	private String nowuptorder= "";
	private String nowcptorder = "";
	/* 第一次加载的第一条名字 */
	private String mFirstName;

	/**
	 * Result of the last successful load, reused by initmPopupWindow so that reopening the popup
	 * needs no new request.
	 */
	private List<ProductTypeBean2> list;

	/* 判断从哪个界面进来 */
	private boolean isParent;

	private String lastUpPType;
	private String lastChildPType;

	/* 滚动条 */
	private static String lp;
	/**
	 * Static copies of nowuptorder (lp) and nowcptorder (rp) so the static scrollToPosition can
	 * read them; both are null until a child row is tapped.
	 */
	private static String rp;
	/**
	 * Row height in pixels applied per index when scrolling; for example, index 3 scrolls to 3 *
	 * 52 = 156.
	 */
	private static final int itemLineHeight = 52;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_layout);
		res = getResources();
		instance = this;
		fragmentManager = getSupportFragmentManager();
		isParent = getIntent().getBooleanExtra("isParent", false);
		prepareView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lock screen appears only when the app comes back from the background, a hand
		// password is set, and more than 5000 ms have passed since timeLast. A gap of 6000 ms
		// opens HandPasswordActivity; a gap of 3000 ms does not.
		if (!LmspApplication.getInstance().isActive) {// APP进入前台
			LmspApplication.getInstance().isActive = true;
			if (HandPasswordUtil.instance().whetherSetHandpwd()) {
				if (System.currentTimeMillis() - LmspApplication.timeLast > 5000L) {
					Intent intentOpenHPA = new Intent(ProductActivity.this,
							HandPasswordActivity.class);
					startActivity(intentOpenHPA);
				}
			}
		}
		// Stamped on every resume as well as every stop, so the gap checked above measures only
		// time spent stopped.
		LmspApplication.timeLast = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// isActive is cleared only when the whole application has gone to the background, so
		// moving between this app's own activities does not trigger the lock screen.
		if (LmspApplication.getInstance().isApplicationBroughtToBackground()) {
			// APP进入后台
			LmspApplication.getInstance().isActive = false;
		}
		LmspApplication.timeLast = System.currentTimeMillis();
	}

	private void prepareView() {
		mTitle = (TextView) findViewById(R.id.layout_title);
		mTitle.setText(TITLE);
		mImageRight = (ImageView) findViewById(R.id.right_image);
		mImageRight.setImageResource(R.drawable.search);
		mImageRight.setVisibility(View.VISIBLE);
		mImageRight.setOnClickListener(this);
		mProductSelect = (LinearLayout) findViewById(R.id.layout_product);
		
		/*屏幕尺寸统一适配*/
		final ViewTreeObserver vto = mProductSelect.getViewTreeObserver();
		// The listener is never removed, so mWidth follows any width change. Returning true lets
		// drawing go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mWidth=mProductSelect.getMeasuredWidth();
				return true;
			}
		});
		
		mProduct = (TextView) findViewById(R.id.product_classify);
		mProduct.setOnClickListener(this);
		// Ensures the first fetched result sets up the default selection rather than filling a
		// popup.
		isFirst = true;
		getApi();
	}

	private void getApi() {
		// A new task is created only when none exists or the previous one is no longer RUNNING, so
		// repeated triggers do not start parallel loads. A finished task is replaced because an
		// AsyncTask can execute only once.
		if (ProductTypeTask == null
				|| ProductTypeTask.getStatus() != AsyncTask.Status.RUNNING) {
			ProductTypeTask = new ProductTypeTask();
			ProductTypeTask.setListener(ProductTypeTaskListener);
			TaskParams params = new TaskParams();
			ProductTypeTask.execute(params);
		}
	}

	private class ProductTypeTask extends GenericTask {
		private List<ProductTypeBean2> result;
		private String msg = "";

		@Override
		public String getMsg() {
			return this.msg;
		}

		@Override
		public List<ProductTypeBean2> getResult() {
			return this.result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// getApi passes a single empty TaskParams, and only the first element is read.
			TaskParams param = params[0];
			try {
				// Without a network connection, the request is skipped and the message stored in
				// msg is shown by the listener's failure branch.
				if (!LmspApplication.getInstance().isNetworkConnected(
						ProductActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getProductType2(ProductActivity.this,
						param.getParam());
			} catch (AppException e) {
				// Converts the AppException into user-facing text for TaskFeedback.failed.
				msg = e.getToastString(ProductActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener ProductTypeTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			// Starts progress feedback on the TaskFeedback for (1, getParent()); onPostExecute
			// later calls success or failed on the same instance.
			TaskFeedback.getInstance(1, getParent())
					.start("产品类别加载中...");
			super.onPreExecute(task);
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				list = ((ProductTypeTask) task).getResult();
				// A null or empty list shows a toast instead of changing the selection.
				if (list!=null&&!list.isEmpty()&&list.size()>=1) {
					count = ((ProductTypeTask) task).getResult().size();
					if (isFirst) {
						// The default selection is the first child of the first parent, so that
						// parent must have at least one child.
						mFirstName=((ProductTypeTask) task).getResult().get(0).getPchildren().get(0).getProductname();
						mProduct.setText(mFirstName);
						mType = ((ProductTypeTask) task).getResult().get(0).getPchildren().get(0).getType();
						ProType=mType;
						// ProType is set before the fragment replacement so the new fragment is
						// created after the type changes.
						transaction = fragmentManager.beginTransaction();
						Fragment fragment = new ProductListFragment();
						transaction.replace(R.id.product_frame, fragment);
						transaction.commit();
					} else {
						// The popup views already exist because initmPopupWindow set isFirst to
						// false before requesting this load.
						updateUI(((ProductTypeTask) task).getResult());
					}
					TaskFeedback.getInstance(1,
							getParent()).success();
				} else {
					UIHelper.ToastMessage(ProductActivity.this, "获取产品类型失败",
							Toast.LENGTH_LONG);
				}
			} else {
				// The failure text is the msg set in _doInBackground, either the network message
				// or the AppException text.
				TaskFeedback.getInstance(1,
						getParent()).failed(
						((ProductTypeTask) task).getMsg().toString());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}

		@Override
		public String getName() {
			return null;
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the search screen with push_top_in as both the enter and exit animation.
		case R.id.right_image:
			it = new Intent(this, ProductSearchActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_top_in, R.anim.push_top_in);
			break;
		case R.id.product_classify:
			// A tap while the popup is showing only closes it; otherwise a new popup is built from
			// scratch each time.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				break;
			}
			initmPopupWindow();
			break;
		default:
			break;
		}
	}

	private void initmPopupWindow() {
		// Set to false before any fetch this method may start, so the fetched result is routed
		// into updateUI for this popup.
		isFirst = false;
		// 设置popuWindow显示位置
		View popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.layout_popupwindow_product, null);
		// Matches the selector row's width, with the height wrapping its content.
		mPopupWindow = new PopupWindow(popupWindowView, mWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// A background drawable together with focusable lets touches outside the popup dismiss it;
		// the colour is almost fully transparent.
		ColorDrawable dw = new ColorDrawable(0x00f0f0f4);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.showAsDropDown(findViewById(R.id.layout_product), 0, 0);
		popupWindowView.setAlpha((float) 0.92);
		// Dims the activity window while the popup is open; the dismiss listener restores full
		// opacity.
		backgroundAlpha((float) 0.5);
		// 弹出框关闭时恢复背景透明度
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha((float) 1.0);
			}
		});

		// These are looked up again on every open because the popup layout is re-inflated each
		// time; updateUI adds its rows to them.
		sv_left = ((ScrollView) popupWindowView.findViewById(R.id.sv_left));
		sv_right = ((ScrollView) popupWindowView.findViewById(R.id.sv_right));
		leftLinearLayout = (LinearLayout) popupWindowView
				.findViewById(R.id.ll_left);
		rightLinearLayout = (LinearLayout) popupWindowView
				.findViewById(R.id.ll_right);
		// Uses the cached list when present; otherwise fetches it, and onPostExecute then calls
		// updateUI.
		if (list!=null&&!list.isEmpty()&&list.size()>0) {
			updateUI(list);
		} else {
			getApi();
		}
	}

	private void updateUI(final List<ProductTypeBean2> result) {
		// Adds one grey left row per parent, capturing the row index in p for the click handler.
		for (int i = 0; i < result.size(); i++) {
			final int p = i;
			View items = LayoutInflater.from(this).inflate(
					R.layout.layout_product_type, null, false);
			mProductType = (LinearLayout) items
					.findViewById(R.id.product_type);
			mProdcutName = (TextView) items
					.findViewById(R.id.product_type_name);
			mProdcutName.setText(result.get(i).getPname());
			leftLinearLayout.addView(mProductType);
			leftLinearLayout.getChildAt(i).setBackgroundColor(
					getResources().getColor(R.color.lightgray));
			// 左边点击事件
			mProdcutName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/* 左表false,右表false */
					for (int i = 0; i < result.size(); i++) {
						leftLinearLayout.getChildAt(i).setBackgroundColor(
								getResources().getColor(R.color.lightgray));
					}
					leftLinearLayout
							.getChildAt(p)
							.setBackgroundColor(
									getResources().getColor(R.color.white));
					/* 刷新移除RightLinearLayout的产品类型点击效果 */
					rightLinearLayout.removeAllViews();
					for (int t = 0; t < result.get(p).getPchildren().size(); t++) {
						final int tt = t;
						View items = LayoutInflater.from(
								ProductActivity.this).inflate(
								R.layout.layout_product_type, null, false);
						mProductType = (LinearLayout) items
								.findViewById(R.id.product_type);
						mProdcutName = (TextView) items
								.findViewById(R.id.product_type_name);
						mProdcutName.setText(result.get(p).getPchildren()
								.get(t).getProductname());
						rightLinearLayout.addView(mProductType);
						rightLinearLayout.getChildAt(t).setBackgroundColor(
								getResources().getColor(R.color.lightgray));
						
						final String pname=result.get(p).getPchildren()
								.get(t).getProductname();
						final String ptype=result.get(p).getPchildren()
								.get(t).getType();
						// 右边点击事件
						mProdcutName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping a child highlights only that row, records its parent and
								// child indices, sets ProType and the label, closes the popup and
								// reloads the list fragment.
								for (int j = 0; j < result.get(p).getPchildren().size(); j++) {
									rightLinearLayout.getChildAt(j)
											.setBackgroundColor(
													getResources().getColor(
															R.color.lightgray));
								}
								rightLinearLayout.getChildAt(tt)
										.setBackgroundColor(
												getResources().getColor(
														R.color.white));
								nowuptorder = p + "";
								Log.i("nowuptorder: ", nowuptorder);
								nowcptorder = tt + "";
								lp = nowuptorder;
								rp = nowcptorder;
								Log.i("nowcptorder: ", nowcptorder);
								ProType = ptype;
								mProduct.setText(pname);
								mPopupWindow.dismiss();
								// 改变数据刷新ProductListFragment
								transaction = fragmentManager
										.beginTransaction();
								fragment = new ProductListFragment();
								transaction.replace(R.id.product_frame,
										fragment);
								transaction.commit();
							}
						});
					}
				}
			});
		}

		// The right column initially shows parent 0 when this is the first fill or no child has
		// been chosen yet; otherwise it shows the saved selection and scrolls to it.
		if (isFirstPWClicked||nowcptorder.isEmpty()) {
			leftLinearLayout.getChildAt(0).setBackgroundColor(
					getResources().getColor(R.color.white));
			// Fills the default column from parent 0, whitening only the row at k == 0.
			for (int k = 0; k < result.get(0).getPchildren().size(); k++) {
				final int p = k;
				View items = LayoutInflater.from(this).inflate(
						R.layout.layout_product_type, null, false);
				mProductType = (LinearLayout) items
						.findViewById(R.id.product_type);
				mProdcutName = (TextView) items
						.findViewById(R.id.product_type_name);
				mProdcutName.setText(result.get(0).getPchildren().get(k)
						.getProductname());
				rightLinearLayout.addView(mProductType);
				if (k == 0) {
					rightLinearLayout.getChildAt(p).setBackgroundColor(
							getResources().getColor(R.color.white));
				} else {
					rightLinearLayout.getChildAt(p).setBackgroundColor(
							getResources().getColor(R.color.lightgray));
				}
				
				final String pname=result.get(0).getPchildren().get(k)
						.getProductname();
				final String ptype=result.get(0).getPchildren().get(k)
						.getType();
				mProdcutName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int j = 0; j < result.get(0).getPchildren().size(); j++) {
							rightLinearLayout.getChildAt(j).setBackgroundColor(
									getResources().getColor(R.color.lightgray));
						}
						rightLinearLayout.getChildAt(p).setBackgroundColor(
								getResources().getColor(R.color.white));
						// The parent index is fixed at 0 because this column always holds parent
						// 0's children.
						nowuptorder = "0";
						nowcptorder = p + "";
						lp = nowuptorder;
						rp = nowcptorder;
						Log.i("isFirstPWClicked--true--nowuptorder: ",
								nowuptorder);
						Log.i("isFirstPWClicked--true--nowcptorder: ",
								nowcptorder);
						ProType = ptype;
						mProduct.setText(pname);
						mPopupWindow.dismiss();
						// 改变数据刷新ProductListFragment
						transaction = fragmentManager.beginTransaction();
						fragment = new ProductListFragment();
						transaction.replace(R.id.product_frame, fragment);
						transaction.commit();
					}
				});
			}
			// Later opens take the restore branch once nowcptorder is non-empty.
			isFirstPWClicked = false;
		} else {
			/* 记录滚动 */
			Log.i("isFirstPWClicked--fasle--nowuptorder: ", nowuptorder);
			Log.i("isFirstPWClicked--fasle--nowcptorder: ", nowcptorder);
			// Both scrolls are posted and run after this method returns, using offsets computed
			// from lp and rp.
			scrollToPosition(sv_left, leftLinearLayout, true);
			scrollToPosition(sv_right, rightLinearLayout, false);
			// Restores the saved selection; for example, nowuptorder "2" and nowcptorder "1"
			// whiten left row 2 and fill the right column from parent 2, with child row 1 white.
			int uppt = Integer.parseInt(nowuptorder);
			leftLinearLayout.getChildAt(Integer.parseInt(nowuptorder))// 更改左表背景色
					.setBackgroundColor(
							getResources().getColor(R.color.white));
			for (int k = 0; k < result.get(uppt).getPchildren().size(); k++) {
				final int p = k;
				View items = LayoutInflater.from(ProductActivity.this).inflate(
						R.layout.layout_product_type, null, false);
				mProductType = (LinearLayout) items
						.findViewById(R.id.product_type);
				mProdcutName = (TextView) items
						.findViewById(R.id.product_type_name);
				mProdcutName.setText(result.get(uppt).getPchildren().get(k)
						.getProductname());
				rightLinearLayout.addView(mProductType);
				if (k == Integer.parseInt(nowcptorder)) {
					rightLinearLayout.getChildAt(k).setBackgroundColor(
							getResources().getColor(R.color.white));
				} else {
					rightLinearLayout.getChildAt(k).setBackgroundColor(
							getResources().getColor(R.color.lightgray));
				}
				
				final String pname=result.get(uppt).getPchildren().get(k)
						.getProductname();
				final String ptype=result.get(uppt).getPchildren().get(k)
						.getType();
				mProdcutName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int j = 0; j < result.get(uppt).getPchildren()
								.size(); j++) {
							rightLinearLayout.getChildAt(j).setBackgroundColor(
									getResources().getColor(R.color.lightgray));
						}
						rightLinearLayout.getChildAt(p).setBackgroundColor(
								getResources().getColor(R.color.white));
						nowuptorder = uppt + "";
						nowcptorder = p + "";
						lp = nowuptorder;
						rp = nowcptorder;
						Log.i("isFirstPWClicked--false--nowuptorder: ",
								nowuptorder);
						Log.i("isFirstPWClicked--false--nowcptorder: ",
								nowcptorder);
						ProType = ptype;
						mProduct.setText(pname);
						mPopupWindow.dismiss();
						// 改变数据刷新ProductListFragment
						transaction = fragmentManager.beginTransaction();
						fragment = new ProductListFragment();
						transaction.replace(R.id.product_frame, fragment);
						transaction.commit();
					}
				});
			}

		}

	}

	/* 滚动条滚动到相应位置 */
	public static void scrollToPosition(final View scroll, final View inner,
			final boolean isLeft) {

		// The Handler is bound to the calling thread's looper, so the scroll runs only after the
		// current rows have been added.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				// The offset is the saved index times itemLineHeight; for example, lp "4" gives
				// 208. Negative values are clamped to 0.
				int offset;
				if (isLeft) {
					offset = Integer.parseInt(lp) * itemLineHeight;
				} else {
					offset = Integer.parseInt(rp) * itemLineHeight;
				}
				System.out.println("offset is: " + offset);
				if (offset < 0) {
					offset = 0;
				}

				scroll.scrollTo(0, offset);
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Changing the window's alpha attribute fades the whole activity window, not just one
		// view.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		UIHelper.Exit(this.getParent());
	}
}
