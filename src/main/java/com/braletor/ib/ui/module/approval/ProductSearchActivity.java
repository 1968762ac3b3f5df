/*
 * Provides a search entry screen whose background is a blurred snapshot of ProductActivity's
 * window. When the user presses Enter, it hides the keyboard, stores the typed text in the public
 * static keyword, sets the public static isSearch and closes; nothing is returned through an
 * intent. The file also has a paged SearchTask, built by getApi from keyword, start and limit. Its
 * listener shows a loading dialog only when isSearch is set and takes no action on the result.
 */
package com.braletor.ib.ui.module.approval;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.R;
import com.braletor.bean.ProductMes;
import com.braletor.ib.common.ApiManager;
import com.braletor.ib.common.AppException;
import com.braletor.ib.common.LmspApplication;
import com.braletor.ib.task.GenericTask;
import com.braletor.ib.task.TaskAdapter;
import com.braletor.ib.task.TaskFeedback;
import com.braletor.ib.task.TaskListener;
import com.braletor.ib.task.TaskParams;
import com.braletor.ib.task.TaskResult;
import com.braletor.ib.ui.base.BaseActivity;
import com.braletor.ib.widget.FastBlur;

import java.util.List;

/**
 * “我行产品”界面 搜索框
 */
public class ProductSearchActivity extends BaseActivity implements
		OnKeyListener {
	private EditText mEditSearch;
	/**
	 * Public and static, so the last typed text stays available after this activity finishes.
	 */
	public static String keyword = "";
	private ImageView mImageView;
	public TextView mCancel;
	/**
	 * Set to true when Enter is pressed; it also gates the loading dialog in the task listener.
	 */
	public static boolean isSearch = false;
	public static boolean isParent = false;
	private GenericTask searchTask;
	private int mWidth;
	private int mHeight;
	private LinearLayout layout;
	private int statusBarHeight;
	private Bitmap mBitmap = null;
	private Bitmap overlay = null;
	private int pageCount = 0;
	private static final int LIMIT = 20;

	private TaskListener searchTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (isSearch) {
				if (isParent) {
					TaskFeedback.getInstance(1,
							getParent()).start("产品列表加载中...");
				} else {
					TaskFeedback.getInstance(1, ProductSearchActivity.this)
							.start("产品列表加载中...");
				}
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
			} else {
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			super.onProgressUpdate(task, param);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_product_search);
		layout = (LinearLayout) findViewById(R.id.product_flur);
		DisplayMetrics metrics = new DisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
		Rect frame = new Rect();
		blur(layout);

		mEditSearch = (EditText) findViewById(R.id.m_search_product);
		mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditSearch.setOnKeyListener(this);

		mCancel = (TextView) findViewById(R.id.product_search_cancel);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Captures ProductActivity.instance's decor view from its drawing cache, draws it into a
	 * bitmap scaled down by 8, blurs that with radius 10 and sets it as the layout background. For
	 * example, a 1080x1920 capture becomes a 135x240 bitmap before blurring.
	 */
	private void blur(final LinearLayout layout) {
		float scaleFactor = 8;
		// 图片的模糊半径
		int radius = 10;
		// Depends on ProductActivity.instance being set; if it is null, this line throws.
		View view = ProductActivity.instance.getWindow().getDecorView();

		// The drawing cache is switched on only for the capture and switched off again once the
		// bitmap has been drawn.
		view.setDrawingCacheEnabled(true);
		Bitmap mBitmap = view.getDrawingCache();
		// If no cache bitmap is available, the background is left unchanged.
		if (mBitmap != null) {
			int width = mBitmap.getWidth(), height = mBitmap.getHeight();
			Bitmap overlay1 = Bitmap.createBitmap((int) (width / scaleFactor),
					(int) (height / scaleFactor), Config.ARGB_8888);
			Canvas canvas = new Canvas(overlay1);
			// Scaling the canvas by 1/8 lets the full-size capture fit into the smaller bitmap,
			// which also makes the blur cheaper.
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			// Bitmap filtering smooths the downscaled image so the blur shows no jagged edges.
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(mBitmap, 0, 0, paint);
			view.setDrawingCacheEnabled(false);
			final Bitmap blurBitmap = FastBlur.fastblur(this, overlay1, radius);
			// The background is set in a posted Runnable, so it runs on the layout's message queue
			// after the current work.
			layout.post(new Runnable() {
				@Override
				public void run() {
					layout.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
				}
			});
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the Enter key is handled and consumed; any other key returns false so the EditText
		// processes it normally.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden before the screen closes.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			keyword = mEditSearch.getText().toString();
			Log.i("ProductSearchActivity--keyword is: ", keyword);
			if (keyword.isEmpty()) {
				finish();
			}
			isSearch = true;
			finish();
			return true;
		}
		return false;
	}

	/**
	 * The request offset is pageCount * LIMIT; pageCount starts at 0, so the first request asks
	 * for rows 0 to 19.
	 */
	private void getApi(String keyword) {
		if (searchTask == null
				|| searchTask.getStatus() != AsyncTask.Status.RUNNING) {
			searchTask = new SearchTask();
			searchTask.setListener(searchTaskListener);
			TaskParams params = new TaskParams();
			params.put("keyword", keyword);
			params.put("start", pageCount * LIMIT);
			params.put("limit", LIMIT);
			searchTask.execute(params);
		}
	}

	/**
	 * Fetches one page of products off the UI thread, keeping either the list or an error message.
	 */
	private class SearchTask extends GenericTask {
		private String msg = "";
		private List<ProductMes> result;

		public String getMsg() {
			return msg;
		}

		public List<ProductMes> getResult() {
			return result;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// With no network connection the task fails with the not-connected text and makes
				// no API call.
				if (!LmspApplication.getInstance().isNetworkConnected(ProductSearchActivity.this)) {
					msg = getString(R.string.network_not_connected);
					return TaskResult.FAILED;
				}
				result = ApiManager.getProductList(ProductSearchActivity.this, param.getParam());
			} catch (AppException e) {
				msg = e.getToastString(ProductSearchActivity.this);
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
