/*
 * Implements a vertical slide-out drawer: a handle view and a content view that move together, the
 * handle resting at the bottom when closed and at the top when open. A touch that starts on the
 * visible handle is intercepted and drags both views. On release, a move shorter than the tap
 * threshold toggles the drawer; otherwise the release velocity starts a fling. The fling is
 * stepped as constant-acceleration motion by a Handler until the handle passes either end, where
 * the drawer snaps closed or open and notifies the listener. mState gates which touch and
 * animation paths run, and isExpanded records the last end the drawer settled at.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.nebula2.pad.epg.agent.log.Log;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;

public class RemoteCtrlPartDown extends ViewGroup
{

	// minimum velocity initiating a fling, as measured in pixels per second
	private static final float MAXIMUM_MINOR_VELOCITY = 300.0f;

	// maximum velocity for a fling, as measured in pixels per second
	private static final float MAXIMUM_MAJOR_VELOCITY = 1500.0f;

	// acceleration, as measured in pixels per second^2
	private static final float MAXIMUM_ACCELERATION = 1200.0f;

	// velocity units
	private static final int VELOCITY_UNITS = 1000;

	// animation frame interval, in ms
	private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

	/** 消息常量*/
	private static final int MSG_ANIM = 10;

	/**状态常量*/
	private static final int STATE_INIT = 1;

	private static final int STATE_DRAGING = 2;

	private static final int STATE_ANIMATING = 3;

	private static final int STATE_OPENED = 4;

	/**
	 * The negative spacing makes the content overlap the handle by 10 px. The measured height is
	 * handle + content - 10, and the content's top sits 10 px above the handle's bottom.
	 */
	private static final int mSpacing = -10;

	/**当前控制器的展开状态 */
	private boolean isExpanded = false;

	/** UI控件*/
	private View mHandle;

	private View mContent;

	private VelocityTracker mTracker;

	/** 1-4 状态 唯一*/
	private int mState = STATE_INIT;

	/** 下一帧的动画时间*/
	private long mCurrentAnimationTime;

	/**
	 * This is signed px/s²: positive drives the handle down toward closed, negative drives it up
	 * toward open. analysisBeforeAnimation sets it.
	 */
	private float mAnimAcceleration;

	private float mAnimatedVelocity;

	/**触摸点与把手顶部的偏移 */
	private int mTouchDelta;

	/**
	 * Set on touch-down and cleared once the handle moves past mTapThreshold from its resting end.
	 * If it is still set on release, the gesture counts as a tap and toggle() runs instead of a
	 * velocity fling.
	 */
	private boolean isToggleAble;

	private CtrlHandler mHandler;

	/**
	 * This is the fling position of the handle's top in pixels. It is a float so sub-pixel steps
	 * add up across frames.
	 */
	private float mAnimationPosition;

	/**
	 * This is the uptime of the last animation step, used to measure the real elapsed time for the
	 * next one.
	 */
	private long mAnimationLastTime;

	private onControllerListener mCtrlListener;

	/**
	 * The handle's hit rectangle is reused here, so interception allocates nothing per event.
	 */
	private Rect mFrame = new Rect();

	private final int mTapThreshold;

	private final int mMaximumMinorVelocity;

	private final int mMaximumMajorVelocity;

	private final int mMaximumAcceleration;

	private final int mVelocityUnits;

	public RemoteCtrlPartDown(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		final float density = getResources().getDisplayMetrics().density;

		// Density-independent values are scaled to pixels with rounding. At density 2 the tap
		// threshold is (int)16.5 = 16 px, minor speed 600, major 3000, acceleration 2400 and
		// velocity units 2000.
		mTapThreshold = (int) (8 * density + 0.5f);
		mMaximumMinorVelocity = (int) (MAXIMUM_MINOR_VELOCITY * density + 0.5f);
		mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
		mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
	}

	public RemoteCtrlPartDown(Context context)
	{
		this(context, null);
	}

	public RemoteCtrlPartDown(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate()
	{
		mHandle = findViewById(R.id.downhandle);
		mContent = findViewById(R.id.gesturecontainer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.UNSPECIFIED
				|| heightSpecMode == MeasureSpec.UNSPECIFIED)
		{
			throw new RuntimeException(
					"RemoteCtrlDown cannot have UNSPECIFIED dimensions");
		}

		final View handle = mHandle;
		final View content = mContent;
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);

		final int width = Math.max(handle.getMeasuredWidth(),
				content.getMeasuredWidth());
		// For example, a 60 px handle and 400 px content give 460, the two overlapping by 10.
		final int height = handle.getMeasuredHeight()
				+ content.getMeasuredHeight() + mSpacing;

		setMeasuredDimension(width, height);
	}

	/**
	 * Views are placed only at the two rest positions, centred horizontally: open when mState is
	 * STATE_OPENED, closed for every other state. Both branches keep the content's top at handle
	 * top + handle height - 10. moveHandle keeps the same relation by offsetting both views by one
	 * delta.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int width = r - l;
		final int height = b - t;

		final View handle = mHandle;
		final View content = mContent;

		final int handleLeft = (width - handle.getMeasuredWidth()) / 2;
		final int handleRight = (width + handle.getMeasuredWidth()) / 2;

		final int contentLeft = (width - content.getMeasuredWidth()) / 2;
		final int contentRight = (width + content.getMeasuredWidth()) / 2;

		/** 根据不同的状况和 超出边界处理*/
		if (mState == STATE_OPENED)
		{
			// must sync with moveHandle(int)
			handle.layout(handleLeft, 0, handleRight, handle.getMeasuredHeight());
			content.layout(contentLeft, height - content.getMeasuredHeight(),
					contentRight, height);
		} else
		{
			// must sync with moveHandle(int)
			handle.layout(handleLeft, height - handle.getMeasuredHeight(),
					handleRight, height);
			// When closed, the content starts 10 px above the bottom edge, under the handle, and
			// the rest lies past the bottom of this view. For example, with height 460 and handle
			// 60, the handle spans 400 to 460 and the content spans 450 to 850.
			content.layout(contentLeft, height + mSpacing, contentRight,
					content.getMeasuredHeight() + height + mSpacing);
		}
	}

	/**
	 * Only events inside the visible handle are taken over, and only while no drag or fling is
	 * running; a down event there starts a drag. Events outside the handle pass through to the
	 * children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean intercept;
		if (mState == STATE_DRAGING || mState == STATE_ANIMATING)
		{
			intercept = false;
		} else
		{
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			final Rect frame = mFrame;
			mHandle.getHitRect(frame);
			intercept = frame.contains(x, y) && mHandle.getVisibility() == VISIBLE;
			if (intercept)
			{
				switch (ev.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					if (mCtrlListener != null)
					{
						mCtrlListener.onStart(isExpanded);
					}
					if (mTracker == null)
					{
						mTracker = VelocityTracker.obtain();
					}
					isToggleAble = true;
					mState = STATE_DRAGING;
					mHandle.setPressed(true);
					// Keeping the finger's offset from the handle top lets each move place the
					// handle at y - mTouchDelta without a jump.
					mTouchDelta = (int) (ev.getY() - mHandle.getTop());
					mTracker.addMovement(ev);
					break;
				}
			}
		}
		return intercept;
	}

	/**
	 * Events are acted on only in STATE_DRAGING, which onInterceptTouchEvent entered. During a
	 * drag or a fling, every event is claimed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mState == STATE_DRAGING)
		{
			mTracker.addMovement(event);
			final int y = (int) event.getY();

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				final int top = mHandle.getTop();

				if (isToggleAble)
				{
					// Tap test, with height 460, handle 60 and threshold 16. When closed, the
					// handle has moved away once its top is above 460 - 60 - 16 = 384; when open,
					// once its top exceeds 16. After that the flag stays false for the rest of the
					// gesture.
					boolean movedAway = (isExpanded ? (top > mTapThreshold)
							: (top < (getHeight() - mHandle
									.getMeasuredHeight() - mTapThreshold)));
					if (movedAway)
					{
						isToggleAble = false;
					}
				}

				moveHandle(y - mTouchDelta);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The velocity is reported in pixels per mVelocityUnits milliseconds.
				mTracker.computeCurrentVelocity(mVelocityUnits);

				final float yVelocity = mTracker.getYVelocity();
				final float xVelocity = mTracker.getXVelocity();
				// The speed combines both axes but takes its sign from y, so an upward release is
				// negative and heads toward open.
				float velocity = (float) Math.hypot(xVelocity, yVelocity);
				if (yVelocity < 0)
				{
					velocity = -velocity;
				}

				mTracker.recycle();
				mTracker = null;

				mHandle.setPressed(false);
				if (isToggleAble)
				{
					toggle();
				} else
				{
					startFling(velocity);
				}
			}
		}

		return (mState == STATE_DRAGING || mState == STATE_ANIMATING) ? true
				: super.onTouchEvent(event);
	}

	/**
	 * The fling is seeded with the handle's top and the release velocity. Then the acceleration
	 * direction is picked and the speed clamped to the major limit.
	 */
	private void analysisBeforeAnimation(int position, float velocity)
	{
		mAnimationPosition = position;
		mAnimatedVelocity = velocity;

		final int halfHeight = getHeight() / 2;
		final int halfHandle = mHandle.getHeight() / 2;
		final int midpoint = halfHeight - halfHandle;

		boolean belowMidpoint = (position > midpoint);

		// Whatever isExpanded is, the test below is true exactly when the position is below the
		// midpoint. For example, height 450 and handle 60 give midpoint = 195. Positive
		// acceleration pulls toward closed and negative toward open.
		boolean expanded = (belowMidpoint != isExpanded) ? false : true;
		if (expanded == isExpanded)
		{
			// Below the midpoint, an upward release slower than the minor speed is pulled back
			// down to closed. For example, at density 2, v = -400 > -600 gives +2400. A faster
			// upward release goes on to open, and any downward release closes.
			if (mAnimatedVelocity < 0)
			{
				if (mAnimatedVelocity > -mMaximumMinorVelocity)
				{
					mAnimAcceleration = mMaximumAcceleration;
				} else
				{
					if (mAnimatedVelocity < -mMaximumMajorVelocity)
					{
						mAnimatedVelocity = -mMaximumMajorVelocity;
					}
					mAnimAcceleration = -mMaximumAcceleration;
				}
			} else
			{
				if (mAnimatedVelocity > mMaximumMajorVelocity)
				{
					mAnimatedVelocity = mMaximumMajorVelocity;
				}
				mAnimAcceleration = mMaximumAcceleration;
			}
		} else
		{
			// Above the midpoint, any upward release opens. A downward release slower than the
			// minor speed is pulled back up to open, while a faster one closes.
			if (mAnimatedVelocity < 0)
			{
				if (mAnimatedVelocity < -mMaximumMajorVelocity)
				{
					mAnimatedVelocity = -mMaximumMajorVelocity;
				}
				mAnimAcceleration = -mMaximumAcceleration;

			} else
			{
				if (mAnimatedVelocity < mMaximumMinorVelocity)
				{
					mAnimAcceleration = -mMaximumAcceleration;
				} else
				{
					if (mAnimatedVelocity > mMaximumMajorVelocity)
					{
						mAnimatedVelocity = mMaximumMajorVelocity;
					}
					mAnimAcceleration = mMaximumAcceleration;
				}
			}
		}
	}

	/**  
	 * 作用:自定义 moveHandle(int) 逻辑 
	 */
	private void moveHandle(int position)
	{
		// 该 viewgroup的 moveHandle 跟 onLayout 处理了逻辑,根据不同的状况和
		// 超出边界处理
		final View handle = mHandle;
		final View content = mContent;

		// The handle top is clamped between 0 (fully open) and height minus handle height (fully
		// closed).
		int clampedPosition = position;
		if (clampedPosition < 0)
		{
			clampedPosition = 0;
		} else if (clampedPosition > getHeight() - handle.getMeasuredHeight())
		{
			clampedPosition = getHeight() - handle.getMeasuredHeight();
		}

		// Offsetting both views by the same delta from the current top keeps their 10 px overlap.
		final int deltaY = clampedPosition - handle.getTop();

		handle.offsetTopAndBottom(deltaY);
		content.offsetTopAndBottom(deltaY);

		if (mCtrlListener != null)
		{
			// For example, height 460, handle 60 and top 200 give a ratio of 200 / 400 = 0.5.
			float ratio = (float) clampedPosition
					/ (getHeight() - mHandle.getMeasuredHeight());
			mCtrlListener.onScroll(ratio);
		}
	}

	private void startFling(float velocity)
	{
		mState = STATE_ANIMATING;

		if (mHandler == null)
		{
			mHandler = new CtrlHandler();
		}

		// A queued frame is dropped first, so two animation chains never run at once.
		mHandler.removeMessages(MSG_ANIM);

		analysisBeforeAnimation(mHandle.getTop(), velocity);// without delay

		long now = SystemClock.uptimeMillis();
		mAnimationLastTime = now;
		// The first frame is due after 16 ms, since 1000 / 60 rounds down in integer division.
		mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
		mHandler.sendEmptyMessageDelayed(MSG_ANIM, ANIMATION_FRAME_DURATION);
	}

	private void incrementAnimation()
	{
		long now = SystemClock.uptimeMillis();
		float t = (now - mAnimationLastTime) / 1000f;
		float position = mAnimationPosition;
		float v = mAnimatedVelocity;
		float a = mAnimAcceleration;
		// Constant-acceleration step: with v = -3000, a = -2400 and t = 0.016 s, the position
		// moves by -48 - 0.31, about -48.3 px, and v becomes -3038.4.
		mAnimationPosition = position + (v * t) + ((a * t * t) / (2.0f));
		mAnimatedVelocity = v + (a * t);
		mAnimationLastTime = now;
	}

	/**
	 * 切换
	 */
	private void toggle()
	{
		playSoundEffect(SoundEffectConstants.CLICK);
		// Positive velocity heads toward closed, so an open drawer closes and a closed one opens,
		// each at the major speed.
		float velocity = isExpanded ? mMaximumMajorVelocity
				: -mMaximumMajorVelocity;
		startFling(velocity);
	}

	/**
	 * 开关控制器
	 * 
	 * @param flag true 关闭, false 展开
	 */
	public void toggleController(boolean flag)
	{
		// When connected, opening always starts a fling, and closing is skipped only in
		// STATE_INIT. When disconnected, only closing runs, and only outside STATE_INIT.
		if (LeCtrlApplication.IsConnected)
		{
			if (mState != STATE_INIT || !flag)
			{
				// 如果是初始状态做 关闭动作的时候，直接无视他；
				float velocity = flag ? mMaximumMajorVelocity
						: -mMaximumMajorVelocity;
				Log.e("toggleController", "startFling");
				startFling(velocity);
			}
		} else
		{
			if (mState != STATE_INIT)
			{
				startFling(mMaximumMajorVelocity);
			}
		}
	}

	/**
	 * requestLayout lets onLayout place the views at the closed rest position on the next pass,
	 * when mState already reads STATE_INIT. Inside onClosed, isTracking() still reports true.
	 */
	private void closeController()
	{
		isExpanded = false;
		invalidate();
		requestLayout();
		mHandle.setBackgroundResource(R.drawable.ctrl_down_handle_bg);
		if (mCtrlListener != null)
		{
			mCtrlListener.onClosed();
		}
		mState = STATE_INIT;
	}

	/**
	 * This mirrors closeController for the top end, swapping to the other handle drawable and
	 * ending in STATE_OPENED.
	 */
	private void openController()
	{
		isExpanded = true;
		invalidate();
		requestLayout();
		mHandle.setBackgroundResource(R.drawable.ctrl_down_handle_back_bg);
		if (mCtrlListener != null)
		{
			mCtrlListener.onOpened();
		}
		mState = STATE_OPENED;
	}

	/**
	 * The fling snaps to closed once the position is more than 2 px past the last point above the
	 * bottom, and to open once it drops below 1. Otherwise it moves and schedules the next frame.
	 * If mState has left STATE_ANIMATING, a pending frame does nothing.
	 */
	private void doAnimation()
	{
		if (mState == STATE_ANIMATING)
		{
			incrementAnimation();
			if (mAnimationPosition > (getHeight() - mHandle
					.getMeasuredHeight() - 2))
			{
				closeController();
			} else if (mAnimationPosition < 1.0f)
			{
				openController();
			} else
			{
				moveHandle((int) mAnimationPosition);
				// One frame length is added to the scheduled time rather than reading the clock.
				// incrementAnimation still uses real elapsed time, so a late frame just takes a
				// larger step.
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				mHandler.sendMessageAtTime(
						mHandler.obtainMessage(MSG_ANIM),
						mCurrentAnimationTime);
			}
		}
	}

	/**
	 * This is true during a drag or a fling. RemoteController uses it to claim touches and Back
	 * while the drawer moves.
	 */
	public boolean isTracking()
	{
		return mState == STATE_ANIMATING || mState == STATE_DRAGING;
	}

	/**
	 * This Handler is created by the first startFling and bound to that thread's looper. Its only
	 * message drives doAnimation.
	 */
	private class CtrlHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_ANIM:
				doAnimation();
				break;
			}
		}
	}

	public void setOnCtrlListener(onControllerListener listener)
	{
		this.mCtrlListener = listener;
	}

	/**
	 * onStart fires on a touch-down over the handle. onScroll fires after each handle move, with a
	 * ratio from 0 (open) to 1 (closed). onOpened or onClosed fires once a fling reaches an end.
	 */
	public interface onControllerListener
	{
		public void onStart(boolean bExpanded);

		public void onOpened();

		public void onClosed();

		public void onScroll(float ratio);
	}

}
