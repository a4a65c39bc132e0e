/*
 * A remote-control touch pad that draws a round backdrop holding a knob which slides only
 * sideways, with an icon and a caption on each side, and turns gestures into callbacks and key
 * events. A GestureDetector feeds the anonymous listener. onDown decides from where the finger
 * lands whether the whole gesture drags the knob or counts as a free swipe, and the later
 * callbacks branch on that IsRocking flag. Knob drags are clamped inside the backdrop and, on
 * release or fling, snap back and report left or right. Free swipes become a tap, a scroll-back
 * gesture or one of four key codes. onMeasure must run before touch or drawing, since it sets all
 * geometry.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.ConnTech;

public class VideoPlayCtrl2 extends BaseGestureView {

	private GestureDetector mDetector;
	/**
	 * Every callback returns true. The fields it shares with the outer view carry one gesture's
	 * state from onDown through onScroll to onFling.
	 */
	private GestureDetector.SimpleOnGestureListener mGestListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onDown(MotionEvent e) {
			IsFirstScroll = true;
			IsRocking = false;
			int x = (int) e.getX();
			int y = (int) e.getY();
			// mDeltaX keeps the finger's offset from the knob centre so the knob does not jump
			// under the finger. With the centre at 600 and a touch at 630, mDeltaX is 30.
			if (isInRocker(x, y)) {
				IsRocking = true;
				mDeltaX = x - mRockerCenterX;
				mCurrRockerX = mRockerCenterX;
				mInvalidateRect.set(mRockerRect);
			} else {
				// A free swipe starts its rightmost reach at the down point; onScroll then raises
				// maxX as the finger moves right.
				maxX = downX = x;
				downY = y;
			}
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!IsRocking && mGestureListener != null) {
				// The tap is reported at fixed coordinates, with y measured up from the stored
				// screen height. Because x is positive, the onSingleTapped override below plays
				// the click animation there.
				mGestureListener.onSingleTapped(978, (LeCtrlApplication.heightpixels - 401) );
			}
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			int x = (int) e2.getX();
			int y = (int) e2.getY();
			if (IsFirstScroll) {
				IsFirstScroll = false;
			}
			if (IsRocking) {
				calcuateRockerCenter(x, y);
			} else {
				if (maxX < x) {
					maxX = x;
				}
			}
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (IsRocking){
				mCurrRockerX = mRockerCenterX;
				mRockerRect.set(mRockerCenterX - mRockerRadius, mRockerCenterY - mRockerRadius,
						mRockerCenterX + mRockerRadius, mRockerCenterY + mRockerRadius);
				mRocker.setBounds(mRockerRect);
				invalidate(mRockerBg.getBounds());
				int x = (int) e2.getX();
                if (mGestureListener != null) {
                	mGestureListener.onSingleThumbScrollHorizontal(x<mRockerCenterX, -1, -1);
                }
            }else{
                // A scroll-back needs the finger to go more than 10 px right of its start, come
                // back more than 10 px from that peak, and end higher than it began. For example,
                // down at (100,300), peak x 200 and end at (150,250) gives 100 > 10, 50 > 10 and
                // 300 > 250, so it matches.
                if (maxX - downX > 10 && maxX - e2.getX() > 10 && downY > e2.getY()) {
                    if (mGestureListener != null) {
                    	mGestureListener.onSingleScrollBack(141, (LeCtrlApplication.heightpixels - 401) );
                    }
                }else {
                	// Other flings pick a key code by the faster axis: leftward sends 136 and
                	// rightward 137, upward sends 134 and downward 135. Each is followed by a
                	// vibration.
                	if(Math.abs(velocityX)>Math.abs(velocityY)){
                		if(velocityX < 0){
		            		ConnTech.getInstance(getContext()).sendKeyEvent(136);
                		}else{
		            		ConnTech.getInstance(getContext()).sendKeyEvent(137);
                		}
                		vibrator();
                	}else{
                		if(velocityY < 0){
		            		ConnTech.getInstance(getContext()).sendKeyEvent(134);
                		}else{
		            		ConnTech.getInstance(getContext()).sendKeyEvent(135);
                		}
                		vibrator();
                	}
                }
            }
			return true;
		}
	};
	private boolean IsFirstScroll;
	private int downX;
	private int downY;
	private int maxX;
	private Rect mRockerRect = new Rect();
	private Rect mInvalidateRect = new Rect();
	private Drawable mRocker;
	private Drawable mRockerBg;
	private Drawable mScrollBack;
	private Drawable mPlayPause;
	private int mRockerRadius;
	private int mBoundaryRadius;
	/**
	 * The knob's rest centre. The drag bounds mBoundLeft and mBoundRight are measured from this
	 * point.
	 */
	private int mRockerCenterX;
	private int mRockerCenterY;
	/**
	 * The knob's current x centre. It differs from mRockerCenterX only while a drag is under way.
	 */
	private int mCurrRockerX;
	private int mBoundLeft;
	private int mBoundRight;
	private int mDeltaX;
	private boolean IsRocking = false;
	
	public VideoPlayCtrl2(Context context) {
		this(context, null);
	}


	/**
	 * Drawables are loaded here but have no bounds until onMeasure sets them.
	 */
	public VideoPlayCtrl2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, mGestListener);
		mRocker = getResources().getDrawable(R.drawable.ctrl_down_video_rocker);
		mRockerBg = getResources().getDrawable(R.drawable.ctrl_down_video_rocker_bg2);
		mScrollBack = getResources().getDrawable(R.drawable.gest_scroll_back);
		mPlayPause = getResources().getDrawable(R.drawable.gest_click);
	}

    @Override
	public void onSingleScrollBack(int x, int y) {
		if (x > 0) {
			showGesture(R.anim.anim_gest_sback, x, y);
		}
		super.onSingleScrollBack(x, y);
	}

	@Override
	public void onSingleTapped(int x, int y) {
		if (x > 0) {
			showGesture(R.anim.anim_gest_click, x, y);
		}
		super.onSingleTapped(x, y);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // GestureDetector consumes an up only when it turns into a tap or a fling. A slow drag
        // released without a fling, or a cancel, falls through here, and the knob is snapped back
        // and reported the same way onFling does it.
        if (!mDetector.onTouchEvent(event)) {
            int action = event.getActionMasked();
            switch (action) {
				case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
					if (IsRocking){
						int x = (int) event.getX();
						mCurrRockerX = mRockerCenterX;
						mRockerRect.set(mRockerCenterX - mRockerRadius, mRockerCenterY - mRockerRadius,
								mRockerCenterX + mRockerRadius, mRockerCenterY + mRockerRadius);
						mRocker.setBounds(mRockerRect);
						invalidate(mRockerBg.getBounds());
						if (mGestureListener != null) {
	                    	mGestureListener.onSingleThumbScrollHorizontal(x<mRockerCenterX, -1, -1);
	                    }
                    }
                    break;
                }
            }
        }
        // Returning true even for the down event keeps the rest of the gesture coming to this
        // view.
        return true;
    }

	/**
	 * The knob centre follows the finger minus mDeltaX and is clamped so the knob's edge stays
	 * inside the backdrop. With width 1200 the centre is 600, the bounds are 456..744 and the
	 * limits 526..674. A finger at 800 with delta 30 gives 770, which clamps to 674.
	 */
	private void calcuateRockerCenter(int x, int y) {
		int cx = x - mDeltaX;
		int rightLimit = mBoundRight - mRockerRadius;
		int leftLimit = mBoundLeft + mRockerRadius;
		if (cx > rightLimit) {
			mCurrRockerX = rightLimit;
		} else if (cx < leftLimit) {
			mCurrRockerX = leftLimit;
		} else {
			mCurrRockerX = cx;
		}
		updateRocker();
	}
	
	private void updateRocker() {
		// The old and new knob rectangles are joined before invalidating, so the old image is
		// erased and the new one drawn in a single pass.
		mInvalidateRect.set(mRockerRect);
		mRockerRect.set(mCurrRockerX - mRockerRadius, mRockerCenterY - mRockerRadius,
				mCurrRockerX + mRockerRadius, mRockerCenterY + mRockerRadius);
		mRocker.setBounds(mRockerRect);
		mInvalidateRect.union(mRockerRect);
		invalidate(mInvalidateRect);
	}

	private boolean isInRocker(float x, float y) {
		// The comparison is strict, so a touch exactly on the knob's rim starts a free swipe.
		return Math.hypot(x - mRockerCenterX, y - mRockerCenterY) < mRockerRadius;
	}

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mRockerRadius = 70;
		mBoundaryRadius = 144;
		mCurrRockerX = mRockerCenterX = getMeasuredWidth() / 2;
		mRockerCenterY = 231;
		mBoundLeft = mRockerCenterX - mBoundaryRadius;
		mBoundRight = mRockerCenterX + mBoundaryRadius;
		mRockerBg.setBounds(mBoundLeft, mRockerCenterY - mBoundaryRadius,
				mBoundRight, mRockerCenterY + mBoundaryRadius);
		mRockerRect.set(mRockerCenterX - mRockerRadius, mRockerCenterY - mRockerRadius,
				mRockerCenterX + mRockerRadius, mRockerCenterY + mRockerRadius);
		mInvalidateRect.set(mRockerRect);
		mRocker.setBounds(mRockerRect);
		mScrollBack.setBounds(114, mRockerCenterY-100, 
				264, mRockerCenterY+100);
		mPlayPause.setBounds(951, mRockerCenterY-100, 
				1101, mRockerCenterY+100);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The knob is drawn after the backdrop so it sits on top of it.
		mScrollBack.draw(canvas);
		mPlayPause.draw(canvas);
		mRockerBg.draw(canvas);
		mRocker.draw(canvas);
		// The three captions share one baseline; the middle one is placed at the knob's rest
		// centre.
		canvas.drawText(getResources().getText(R.string.gest_scroll_back).toString(), 189, 298+94, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_play_center_pic).toString(), mRockerCenterX, 298+94, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_click_play_pause).toString(), 1025, 298+94, mTextPaint);
	}
}
