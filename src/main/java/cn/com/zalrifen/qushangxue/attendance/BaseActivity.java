/*
 * Base class for the app's screens: it wires a shared title bar, right-swipe and back-key closing,
 * and a progress dialog and toasts driven by messages. onCreate calls the subclass hooks in a
 * fixed order: the isCanStartThisActivity gate, then initView, then findID, then setOnclick, and
 * then sets up the title-bar views. Work on other threads posts message codes to parentHandler,
 * which runs them on the activity through a weak reference. The isShowActivity flag, set in
 * onResume and cleared in onPause, decides whether the progress dialog and most toasts are shown.
 * The updateListView overloads hand data to an adapter on the UI thread while holding a
 * per-instance lock.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrifen.qushangxue.attendance.view.CustomProgressDialog;
import cn.com.zalrifen.utils.IllegalStateException_Adapter;
import cn.com.zalrifen.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.Vector;

public abstract class BaseActivity extends Activity {

	/**
	 * 显示用progressBar
	 */
	public static final int SHOW_PROGRESSBAR = 0;
	/**
	 * 不显示progressbar
	 */
	public static final int HIDE_PROGRESS = 1;
	/**
	 * 显示信息
	 */
	public static final int SHOW_ALL_MESSAGE = 2;
	/**
	 * activty完成
	 */
	public static final int FINISHED = 3;
	/**
	 * 关闭全部活动
	 */
	public static final int ALL_COMPLETE = 5;
	/**
	 * 用于刷新图片的message
	 */
	public static final int SET_IMAGE = 6;
	/**
	 * 传入data
	 */
	public static final int SET_DATA = 7;

	/**
	 * An arg1 value for SHOW_ALL_MESSAGE that lets the toast appear even when the activity is not
	 * in the foreground.
	 */
	public static final int ALLALLOWSHOWMSG = 10;

	// -------------------------------------------------------------------------------

	/**
	 * 滑动自动结束activity，up和down的活动范围
	 */
	public static final float defalutCloseMove_Y = 200;
	/**
	 * 滑动自动结束activity，左右ownd的活动范围
	 */
	public static final float defalutCloseMove_X = 600;

	protected ParentHandler parentHandler;
	private boolean isShowActivity;

	private GestureDetector mGestureDetector;

	/**
	 * 显示sl顶部只显示一个图标
	 */
	public static final String SENDRESTYPE_DOING_TITLE = "doing";
	public static final int SENDRESTYPE_NOTHING = 0;
	public static final int SENDRESTYPE_ADD = 1;
	public static final int SENDRESTYPE_DOING = 2;

	/**
	 * Static fields, so each onCreate overwrites them with the latest activity's saved state and
	 * instance.
	 */
	public static Bundle bundle;
	String title;

	public static BaseActivity instance;

	private CustomProgressDialog mProgressDialog;

	/**
	 * Time of the last accepted or rejected title-bar click, shared by both title-bar click
	 * listeners for debouncing.
	 */
	private long startClickT;

	public BaseActivity() {
		super();
		this.isShowActivity = false;
	}

	/**
	 * 在onResume里面更新showActivity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isShowActivity = true;
		// Subclass hook, run after the visibility flag is set, so handler messages sent from it
		// are not dropped.
		childResume();
	}

	/**
	 * 更新ListView
	 */
	public <T> void updateListView(final IllegalStateException_Adapter<T> adapter, final SparseArray<T> list, Activity activity) {
		if (adapter == null || list == null || activity == null) {
			return;
		}
		// Builds the copy inside the UI-thread runnable, so it reads the SparseArray when the
		// runnable runs, not at call time; values are taken in ascending key order.
		activity.runOnUiThread(() -> {
			Vector<T> vector = new Vector<>();
			for (int i = 0; i < list.size(); i++) {
				vector.add(list.get(list.keyAt(i)));
			}
			synchronized (object) {
				adapter.setVector(vector);
			}
		});
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so SHOW_PROGRESSBAR and ordinary SHOW_ALL_MESSAGE requests
		// handled from here on are ignored.
		isShowActivity = false;
		super.onPause();
	}

	/*
	 * 用于更新listview
	 */
	protected <T> void updateListView(final IllegalStateException_Adapter<T> adapter, final ArrayList<T> list, Activity activity) {
		if (adapter == null || list == null || activity == null)
			return;

		activity.runOnUiThread(() -> {
			Vector<T> vector = new Vector<>();
			// Copies the list into a new Vector, so the adapter does not hold the caller's
			// ArrayList.
			vector.addAll(list);
			synchronized (object) {
				adapter.setVector(vector);
			}
		});
	}

	final Object object = new Object();

	protected <T> void updateListView(final IllegalStateException_Adapter<T> adapter, final Vector<T> vector,
			Activity activity) {
		if (adapter == null || vector == null || activity == null)
			return;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (object) {
					// This overload passes the caller's Vector itself to the adapter, with no
					// copy.
					adapter.setVector(vector);
				}
			}
		});
	}

	private static class ParentHandler extends WeakReferenceHandler<BaseActivity> {

		public ParentHandler(BaseActivity object) {
			super(object);
		}

		@Override
		public void WeakReferenceHandleMessage(BaseActivity baseActivity, Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESSBAR:
				// A progress request that arrives while the activity is paused is dropped; it is
				// not queued for later.
				if (!baseActivity.isShowActivity) {
					return;
				}
				baseActivity.showProgressDialog((String) msg.obj);
				break;
			case HIDE_PROGRESS:
				baseActivity.hideProgressDialog();
				break;
			case SHOW_ALL_MESSAGE:
				// A message whose arg1 is ALLALLOWSHOWMSG is shown even while the activity is
				// paused. With any other arg1, the message is dropped when the activity is not in
				// the foreground.
				if (msg.arg1 != ALLALLOWSHOWMSG && !baseActivity.isShowActivity) {
					return;
				}
				String data = (String) msg.obj;
				if (data != null) {
					Toast.makeText(baseActivity, data, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(baseActivity, "网络连接失败，请稍候再试.", Toast.LENGTH_SHORT).show();
				}
				// Each toast also queues HIDE_PROGRESS, so showing a result message closes any
				// open progress dialog.
				baseActivity.parentHandler.sendEmptyMessage(HIDE_PROGRESS);
				break;
			case FINISHED:
				baseActivity.finish();
				break;
			// Handled the same way as FINISHED: only this activity finishes.
			case ALL_COMPLETE:
				baseActivity.finish();
				break;
			case SET_DATA:
				baseActivity.setData();
				break;
			case SET_IMAGE:
				baseActivity.setImage();
				break;
			}
		}
	}

	protected void setData() {

	}

	protected void setImage() {

	}

	private void hideProgressDialog() {
		// Restores full window opacity even if no dialog is open, undoing the 0.5 dim set by
		// showProgressDialog.
		backgroundAlpha(this, 1.0f);
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	private void showProgressDialog(final String msg) {
		backgroundAlpha(this, 0.5f);
		// An open dialog is dismissed before a new one is made, so at most one progress dialog is
		// referenced at a time.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog (for example with the back key) closes the whole activity; touches
		// outside do not cancel it.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				BaseActivity.this.finish();
			}
		});
		if (msg == null) {
			mProgressDialog.setMsg("正在加载...");
		} else {
			mProgressDialog.setMsg(msg);
		}
		mProgressDialog.show();
	}

	public void unBaseActivtyRegisterReceriver(BroadcastReceiver receiver) {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created before the start check, so messages can still be handled when a
		// subclass refuses to start and initView and the other hooks are skipped.
		bundle = savedInstanceState;
		instance = this;
		parentHandler = new ParentHandler(this);
		if (!isCanStartThisActivity()) {
			return;
		}
		initView(savedInstanceState);
		mGestureDetector = new GestureDetector(this, new onMyGestureListener());
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		String doing = intent.getStringExtra("doing");
		findID();
		setOnclick();
		TextView titleTask = (TextView) findViewById(R.id.tv_title_allactivity);
		if (title != null && titleTask != null) {//获取到名字并找到标题这个空间
			titleTask.setText(title);
		}
		// Default 0 is SENDRESTYPE_NOTHING; any non-null "doing" extra overrides the value with
		// SENDRESTYPE_DOING.
		int sendResType = intent.getIntExtra("titleButton", 0);
		if (doing != null) {
			sendResType = SENDRESTYPE_DOING;
		}
		if (findViewById(R.id.iv_add_title) != null) {
			final ImageView iv_add = (ImageView) findViewById(R.id.iv_add_title);
			final TextView doingTextView = (TextView) findViewById(R.id.tv_doing_allactivity);
			if (doing != null && doingTextView != null) {
				doingTextView.setText(doing);
			}
			switch (sendResType) {
			case SENDRESTYPE_ADD:
				iv_add.setVisibility(View.VISIBLE);
				doingTextView.setVisibility(View.GONE);
				break;
			case SENDRESTYPE_NOTHING:
				iv_add.setVisibility(View.GONE);
				doingTextView.setVisibility(View.GONE);
				break;
			case SENDRESTYPE_DOING:
				iv_add.setVisibility(View.GONE);
				doingTextView.setVisibility(View.VISIBLE);
				break;
			}

			// Two states: white text when not pressed, dark gray while pressed.
			ColorStateList colorStateList = new ColorStateList(new int[][] {
					new int[] { -android.R.attr.state_pressed },
					new int[] { android.R.attr.state_pressed } },
					new int[] { getResources().getColor(android.R.color.white),
							getResources().getColor(android.R.color.darker_gray) }
			);
			doingTextView.setTextColor(colorStateList);
			doingTextView.setOnClickListener(v -> {
                long temp = System.currentTimeMillis();
                // The timestamp is updated on every click, so clicks keep resetting the 5000 ms
                // window. Example: clicks at t, t+3000 and t+7000 fire only the first, because the
                // gaps are 3000 and 4000.
                if (temp - startClickT > 5000) {
                    startClickT = temp;
                    addNewThis();
                } else {
                    startClickT = temp;
                }
            });
			// Reset after the listeners are created, so the first click on either view passes its
			// time check.
			startClickT = 0;
			iv_add.setOnClickListener(v -> {
                long temp = System.currentTimeMillis();
                // Clicks less than 1000 ms after the previous click on either title-bar view are
                // ignored.
                if (temp - startClickT > 1000)
                    addNewThis();
                startClickT = temp;
            });
		}
		ImageView back = (ImageView) findViewById(R.id.iv_back_titleaactivity);
		if (back != null) {
			back.setOnClickListener(v -> finish());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		onMySaveInstanceState(outState);
		// The subclass writes its state into outState before the framework saves its own.
		super.onSaveInstanceState(outState);
	}

	public abstract void onMySaveInstanceState(Bundle outState);

	protected void addNewThis() {
	}

	public abstract void findID();

	public abstract void initView(Bundle savedInstanceState);

	public abstract void setOnclick();

	public void backgroundAlpha(Activity activity, float bgAlpha) {

		// Window alpha dims the whole activity window; showProgressDialog uses 0.5 and
		// hideProgressDialog uses 1.0.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

		lp.alpha = bgAlpha;

		activity.getWindow().setAttributes(lp);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are passed to the detector for fling detection, and normal handling continues
		// afterwards.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * 返回该类的实例
	 */
	protected Activity getMyActivity() {
		return this;
	}

	private class onMyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (null == e1 || null == e2) {
				return false;
			}
			// Only a right swipe counts. Example: start (100,500) and end (800,600) give dx 700 >
			// 600 and dy 100 < 200, so the activity finishes.
			if (e2.getX() - e1.getX() > defalutCloseMove_X &&
					Math.abs(e1.getY() - e2.getY()) < defalutCloseMove_Y) {
				finish();
				return true;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Subclasses override this to return false and skip view setup in onCreate.
	 */
	public boolean isCanStartThisActivity() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the framework does not run its own back
			// handling.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public abstract void childResume();
}
