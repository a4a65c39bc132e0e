/*
 * Turns raw touches into remote mouse and key actions and draws four hint icons with captions.
 * onTouchEvent follows one gesture at a time. A second finger that lands within the tap timeout,
 * before the first finger leaves the touch slop, makes the gesture two-finger. A one-finger drag
 * past the slop streams mouse moves, a single touch that stays still sends a tap, and a two-finger
 * lift is classified by a VelocityTracker. The overrides send clicks, relative moves and key codes
 * through ConnTech, and mouseMove keeps its origin and last send time between calls.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.ConnTech;
import com.lenovo.pleiades.util.Log;

public class MouseCtrl extends BaseGestureView {
	private static final String TAG = "MouseCtrl";
	private boolean isInTapRegion = true;
	private VelocityTracker mTracker;
	/**
	 * maxX is the largest x reached while two fingers are down, and it is compared with downX to
	 * spot a two-finger swipe-back.
	 */
	private int maxX, downX, downY;
	private boolean isMultiThumb;
	private long last_sendtime = 0;
	private static final int TAP = 1;
	/**
	 * Only whether a TAP message is still pending is read, which acts as a timer ending at the tap
	 * timeout. handleMessage takes no action for any message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};
	/**
	 * A value of -1 means there is no reference point yet. Each up resets both values.
	 */
	private float origin_x = -1, origin_y = -1;
	private Drawable mDScrollDrawable;  // 双指滑动
	private Drawable mMouseDrawable;  // 鼠标控制
	private Drawable mDScrollBack;  // 双指滑动返回
	private Drawable mDoubleClickDrawable;  // 双击模式

	public MouseCtrl(Context context) {
		this(context, null);
	}

	public MouseCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDScrollDrawable = getResources().getDrawable(R.drawable.gest_double_scroll);
		mMouseDrawable = getResources().getDrawable(R.drawable.gest_mouse_ctrl);
		mDScrollBack = getResources().getDrawable(R.drawable.gest_double_scroll_back);
		mDoubleClickDrawable = getResources().getDrawable(R.drawable.gest_click_ok);
		
		int start = 114;
		mDScrollDrawable.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mMouseDrawable.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mDScrollBack.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mDoubleClickDrawable.setBounds(start, 152, start += 150, 352);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mDScrollDrawable.draw(canvas);
		mMouseDrawable.draw(canvas);
		mDScrollBack.draw(canvas);
		mDoubleClickDrawable.draw(canvas);
		
		canvas.drawText(getResources().getText(R.string.gest_double_scroll)
				.toString(), 189, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_mouse_scroll)
				.toString(), 471, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_dscroll_back)
				.toString(), 753, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_double_ok)
				.toString(), 1035, 392, mTextPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(event);
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mHandler.sendEmptyMessageDelayed(TAP,
					ViewConfiguration.getTapTimeout());
			downX = maxX = (int) x;
			downY = (int) y;
			isMultiThumb = false;
			isInTapRegion = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger counts only while TAP is pending, that is, within the tap timeout
			// after down and before the first finger leaves the slop.
			if (mHandler.hasMessages(TAP)) {
				if (isInTapRegion) {
					mHandler.removeMessages(TAP);
					isMultiThumb = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isMultiThumb) {
				if (isInTapRegion) {
					// This is the distance from the down point. For example, a move of (6, 8) px
					// is 10 px and stays a tap while that is within the touch slop.
					double move = Math.hypot(downX - event.getX(), downY
							- event.getY());
					if (move > ViewConfiguration.getTouchSlop())
						isInTapRegion = false;
				} else {
					if (mGestureListener != null)
						mGestureListener.onMouseMove(x, y);
				}
			} else {
				if (maxX < event.getX()) {
					maxX = (int) event.getX();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isMultiThumb) {
				if (mGestureListener != null && isInTapRegion) {
					mGestureListener.onSingleTapped(987, LeCtrlApplication.heightpixels - 380);
				}
			} else {
				// Units of 1000 give pixels per second, and only the signs and relative sizes are
				// used.
				mTracker.computeCurrentVelocity(1000);
				float velocityX = mTracker.getXVelocity();
				float velocityY = mTracker.getYVelocity();
				if (mGestureListener != null) {
					if (Math.abs(velocityX) > Math.abs(velocityY)) {
						if (velocityX < 0) {
							// Swipe-back is checked only for leftward flings: a move right of more
							// than 10 px, then back more than 10 px from maxX. Example: down at
							// 100, peak 160 and lift at 120 gives 60 and 40.
							if ((maxX - downX) > 10
									&& (maxX - event.getX()) > 10) {
								// 返回
								mGestureListener.onTwoThumbScrollBack(705, LeCtrlApplication.heightpixels - 380);
							} else {
								mGestureListener.onTwoThumbScrollHorizontal(true, 141, LeCtrlApplication.heightpixels - 380);

							}
						} else {
							mGestureListener.onTwoThumbScrollHorizontal(false, 141, LeCtrlApplication.heightpixels - 380);
						}
					} else {
						mGestureListener.onTwoThumbScrollVertical(
								velocityY < 0, 141, LeCtrlApplication.heightpixels - 380);
					}
				}
			}
			mTracker.clear();
			origin_x = -1;
			origin_y = -1;
			break;
		}
		return true;
	}

	private void mouseClick() {
		// The same type and key are sent twice, first with action 0 and then with action 1, and
		// the last argument is false and then true.
		float params[] = new float[] { 2, 21, 0 };
		ConnTech.getInstance(getContext()).sendMouseEvent(params, false);
		Log.d(TAG, "double click===>type=" + params[0] + ",key=" + params[1]
				+ ",action=" + params[2]);
		params[0] = 2;
		params[1] = 21;
		params[2] = 1;
		ConnTech.getInstance(getContext()).sendMouseEvent(params, true);
		Log.d(TAG, "double click===>type=" + params[0] + ",key=" + params[1]
				+ ",action=" + params[2]);
	}

	private void mouseMove(float x, float y) {
		float params[] = new float[3];
		if (origin_x == -1) {
			origin_x = x;
		}
		if (origin_y == -1) {
			origin_y = y;
		}

		params[0] = 1;
		// Offsets are measured from the last sent point, so small moves add up until one passes
		// the threshold.
		params[1] = x - origin_x;
		params[2] = y - origin_y;
		// The first call after a reset adopts its own point as origin, so its offset is 0 and
		// nothing is sent.
		if (Math.hypot(params[1], params[2]) > 16
				&& (System.currentTimeMillis() - last_sendtime > 128)) {
			// This scales the offset to a 1920x1080 grid. For example, on a screen 1080 px wide an
			// x offset of 54 becomes 54 * 1920 / 1080 = 96.
			params[1] = params[1] * 1920 / LeCtrlApplication.widthPixels;
			params[2] = params[2] * 1080 / LeCtrlApplication.heightpixels;
			ConnTech.getInstance(getContext()).sendMouseEvent(params, false);
			origin_x = x;
			origin_y = y;
			last_sendtime = System.currentTimeMillis();
			Log.d("test_key", "===================");
		}
	}

	@Override
	public void onSingleTapped(int x, int y) {
		// The base implementation is not called; this method vibrates and sends the click itself.
		if(x > 0)
			showGesture(R.anim.anim_gest_click_ok, x, y);
		vibrator();
		mouseClick();
	}
	
	@Override
	public void onMouseMove(float x, float y) {
		Log.e(TAG, "onmousemove");
		mouseMove(x, y);
	}
	
	@Override
	public void onTwoThumbScrollBack(int x, int y) {
		if(x > 0)
			showGesture(R.anim.anim_gest_double_back, x, y);
		super.onTwoThumbScrollBack(x, y);
		Log.e(TAG, "onTwoThumbScrollBack");
	}
	
    @Override
    public void onTwoThumbScrollHorizontal(boolean left, int x, int y) {
		if(x > 0)
			showGesture(R.anim.anim_gest_double_lrud, x, y);
        vibrator();
        // Neither this nor the vertical handler calls the base implementation; each sends one key
        // code chosen by direction.
        ConnTech.getInstance(getContext()).sendKeyEvent(left ? 136 : 137);
        Log.e(TAG, "onTwoThumbScrollHorizontal");
    }
    
    @Override
    public void onTwoThumbScrollVertical(boolean up, int x, int y) {
		if(x > 0)
			showGesture(R.anim.anim_gest_double_lrud, x, y);
        vibrator();
        ConnTech.getInstance(getContext()).sendKeyEvent(up ? 134 : 135);
        Log.e(TAG, "onTwoThumbScrollVertical");
    }
}
