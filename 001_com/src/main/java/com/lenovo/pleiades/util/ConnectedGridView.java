/*
 * Extends a GridView so that a steep upward swipe becomes a drag handed to FlingInScreen. On
 * release, the dragged view either animates back or flings out, depending on its vertical speed.
 * onTouchEvent follows each gesture from DOWN through MOVE to UP or CANCEL, feeding a
 * VelocityTracker, and PositionToView picks the leaf view under the finger to drag.
 */
package com.lenovo.pleiades.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lenovo.pleiades.activity.EpgBaseActivity;
import com.lenovo.pleiades.remotectrl.FlingInScreen;

public class ConnectedGridView extends GridView
{

	private Rect mFrame = new Rect();
	private float downX;
	private float downY;
	private boolean isInTapRegion;
	private boolean isTrigger;
	/**
	 * Works in a field initializer because the GridView constructor has already set the context.
	 */
	private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private FlingInScreen mFlingInScreen;
	private VelocityTracker mTracker;
	
	public ConnectedGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	public ConnectedGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ConnectedGridView(Context context)
	{
		super(context);
	}

	@Override
	public int pointToPosition(int x, int y)
	{
		return super.pointToPosition(x, y);
	}


	// Finds the deepest leaf view whose visible rect contains the given screen point
	private View PositionToView(View v, int x, int y)
	{
		// Children are checked in index order and the first hit wins; a group that contains the
		// point but has no child containing it yields null.
		if (v != null)
		{
			v.getGlobalVisibleRect(mFrame);
			if (mFrame.contains(x, y))
			{
				if (v instanceof ViewGroup)
				{
					int childCount = ((ViewGroup)v).getChildCount();
					Log.e("info", "childCount--->" + childCount);

					for (int i = 0; i < childCount; i++)
					{
						View child = ((ViewGroup)v).getChildAt(i);
						child.getGlobalVisibleRect(mFrame);

						View view = PositionToView(child, x, y);
						if (view != null)
						{
							return view;
						}

					}
					return null;
				}
				else
				{
					return v;
				}
			}
		}
		return null;
	}

	@Override
	public long pointToRowId(int x, int y)
	{
		return super.pointToRowId(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// Obtained lazily per gesture and recycled on UP or CANCEL.
		if(mTracker == null){
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(event);

		boolean ret = false;
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				{
					// The host context must be an EpgBaseActivity, or this cast throws.
					mFlingInScreen = FlingInScreen.getInstance((EpgBaseActivity) getContext());

					downX = x;
					downY = y;
					isInTapRegion = true;
					isTrigger = false;

					ret = true;
					break;
				}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: 
				{
					if (isTrigger)
					{
						// A unit of 1000 gives pixels per second, and upward motion is negative:
						// -30 animates back, while -200 flings out unless fling-back is forced.
						mTracker.computeCurrentVelocity(1000);
						float xVelocity = mTracker.getXVelocity(); 
						float yVelocity = mTracker.getYVelocity(); 
						if (yVelocity > -50f || action == MotionEvent.ACTION_CANCEL || mFlingInScreen.isAlawaysFlingBackEnable())
						{
							mFlingInScreen.startBackAnimation();
						}
						else
						{
							mFlingInScreen.startFlingOutAnimation(xVelocity, yVelocity);
						}
					}
					mTracker.recycle();
					mTracker = null;
					// A finished drag consumes the event; otherwise the grid handles the release
					// normally.
					if (isTrigger)
					{
						return true;
					}
					break;
				}
			case MotionEvent.ACTION_MOVE:
				{
					if (isInTapRegion && !isTrigger)
					{
						// The finger must leave the slop circle first; for example, moves of 6 px
						// up and 8 px across are a distance of 10.
						if (Math.hypot(x - downX, y - downY) > mTouchSlop)
						{
							isInTapRegion = false;
							// Start dragging only for an upward swipe steeper than about 40 degrees
							if (y < downY && Math.abs(y - downY) / Math.abs(x - downX) > Math.sqrt(3) / 2)
							{
								// A purely vertical move divides by zero and gives infinity, which
								// passes the test; if startDrag refuses, isTrigger stays false and
								// the gesture stays a normal scroll.
								isTrigger = mFlingInScreen.startDrag(PositionToView(this, (int)event.getRawX(), (int)event.getRawY()), (int)event.getRawX(), (int)event.getRawY());
							}
						}
					}
					else if (isTrigger)
					{
						mFlingInScreen.moveDrag((int)event.getRawX(), (int)event.getRawY());
					}
					break;
				}
			default:
				break;
		}
		// super always runs so the grid keeps scrolling, and DOWN is always reported as consumed
		// so later events keep arriving.
		return super.onTouchEvent(event) || ret;
	}

}
