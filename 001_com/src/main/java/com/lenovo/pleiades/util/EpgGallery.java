/*
 * A Gallery for the programme guide that adds three behaviours on top of the platform widget.
 * First, a mostly vertical upward drag that starts on an ImageView inside the touched item is
 * handed to FlingInScreen as a drag instead of scrolling the gallery. Second, item clicks report
 * the index of the row under the finger, worked out from the last down event. Third, setSelection
 * is animated by feeding synthetic scroll events to Gallery, and selection reports are held back
 * until the movement ends. onTouchEvent records the down event before the gesture callbacks run,
 * and onDown resets the per-gesture flags that onScroll, onFling and the up handling in
 * onTouchEvent then read.
 */
package com.lenovo.pleiades.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Scroller;

import com.lenovo.pleiades.activity.EpgBaseActivity;
import com.lenovo.pleiades.remotectrl.FlingInScreen;

/**
 * gallery ,epg  implemented
 *
 */
public class EpgGallery extends Gallery {
    /**
     * init sets this to true. While it is true, the click stub replaces the adapter item id with
     * the index of the row that was touched.
     */
    private boolean mMultiRows = false;
    /**
     * init sets this to false. While it is false, onSingleTapUp performs the click itself and
     * skips Gallery's scroll-to-tapped-item handling.
     */
    private boolean mEnableAutoScroll = true;
    /**
     * Scratch rectangle for PositionToView. Every call and every level of its recursion overwrites
     * it.
     */
    private Rect mFrame = new Rect();
    /**
     * Set to false as soon as a scroll is reported and to true when a fling is reported, so it
     * tells which kind of gesture came last.
     */
    public boolean fling = true;
    /**
     * Cleared in onDown and set in onFling. onTouchEvent reads it to skip the selection callback
     * and the return animation when the gesture ended in a fling.
     */
    private boolean flingTriggerd = false;

    private ICallback mCallback;

    public void setCallbackDuringScrolling(ICallback callback) {
        this.mCallback = callback;
    }

    public EpgGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public EpgGallery(Context context) {
        super(context);
        init(context, null);
    }

    public EpgGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Overrides the field defaults the same way for every constructor; attrs is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        this.mMultiRows = true;
        this.mEnableAutoScroll = false;
    }

    /**
     * Depth-first search, using raw screen coordinates, for the deepest non-group view whose
     * global visible rectangle holds the point. Children are tried in index order and the first
     * hit wins. A group that holds the point but has no child holding it yields null.
     */
    private View PositionToView(View root, int x, int y) {
        if (root == null) return null;
        root.getGlobalVisibleRect(mFrame);
        if (mFrame.contains(x, y)) {
            if (root instanceof ViewGroup) {
                int cnt = ((ViewGroup) root).getChildCount();
                for (int i = 0; i < cnt; i++) {
                    View child = ((ViewGroup) root).getChildAt(i);
                    child.getGlobalVisibleRect(mFrame);
                    View ret = PositionToView(child, x, y);
                    if (ret != null) {
                        return ret;
                    }
                }
                return null;
            } else {
                return root;
            }
        }
        return null;
    }

    /**
     * True from onDown until the first onScroll of the gesture, which is the only scroll allowed
     * to start a drag.
     */
    private boolean mIsFirstScroll;
    /**
     * True while a drag has been handed to FlingInScreen; scroll, fling and up events are then
     * routed there instead of to Gallery.
     */
    private boolean mIsFlinging;
    /**
     * Adapter position under the down event, or negative when the down hit no item.
     */
    private int mDownTouchPosition;
    /**
     * Updated only when the down hits an item, so every reader checks mDownTouchPosition first.
     */
    private View mDownTouchView;
    /**
     * The synthetic events are kept so that the next simulateMotionScroll can recycle them.
     */
    private MotionEvent mDummyDownEvent;
    private MotionEvent mDummyMoveEvent;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean ret = false;
        fling = false;
        if (mIsFirstScroll) {
            if (mDownTouchPosition >= 0 && mDownTouchView != null) {
                if (Math.abs(distanceY / distanceX) > Math.sqrt(3)) {
                    if (e2.getY() < e1.getY()) {
                        View target = null;
                        // The raw coordinates of the down event are used because PositionToView
                        // compares against global screen rectangles.
                        int x = (int) e1.getRawX();
                        int y = (int) e1.getRawY();
                        if ((target = PositionToView(mDownTouchView, x, y)) != null) {
                            if (target instanceof ImageView) {
                                // Whether later scrolls move the drag depends on what startDrag
                                // returns.
                                mIsFlinging = FlingInScreen.getInstance((EpgBaseActivity) getContext()).startDrag(target, (int) e2.getRawX(), (int) e2.getRawY());
                                mIsFirstScroll = false;
                                return true;
                            }
                        }
                    }
                }
            }
            // A first scroll that does not start a drag clears the flag, so the rest of the
            // gesture scrolls the gallery normally.
            mIsFirstScroll = false;
        }
        if (mIsFlinging) {
            FlingInScreen.getInstance((EpgBaseActivity) getContext()).moveDrag((int) e2.getRawX(), (int) e2.getRawY());
            ret = true;
        } else {
            ret = super.onScroll(e1, e2, distanceX, distanceY);
        }
        return ret;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean ret = false;
        fling = true;
        flingTriggerd = true;
        if (mIsFlinging) {
            FlingInScreen flingInScreen = FlingInScreen.getInstance((EpgBaseActivity) getContext());
            if ((velocityY > -50) || flingInScreen.isAlawaysFlingBackEnable()) {
                flingInScreen.startBackAnimation();
            } else {
                flingInScreen.startFlingOutAnimation(velocityX, velocityY);
            }
            mIsFlinging = false;
            ret = true;
        } else {
            ret = super.onFling(e1, e2, velocityX, velocityY);
        }
        return ret;
    }

    AdapterView.OnItemClickListener mOnItemClickListener;

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (null != listener) {
            super.setOnItemClickListener(mOnItemClickListenerStub);
            this.mOnItemClickListener = listener;
        } else {
            super.setOnItemClickListener(null);
            this.mOnItemClickListener = null;
        }
    }

    final OnItemClickListener mOnItemClickListenerStub = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
            long id = itemId;
            // Example: an item holds two stacked rows and the down landed in the lower one, so id
            // becomes 1. A down on no visible row gives -1 and the click is dropped.
            if (mMultiRows && (view instanceof ViewGroup)) {
                id = getClickRowId((ViewGroup) view);
                if (-1 == id) {
                    return;
                }
            }

            EpgGallery.this.mOnItemClickListener.onItemClick(parent, view, position, id);
        }
    };

    /**
     * Scans children from last to first so that the one drawn on top wins. Hit rectangles are in
     * vg's coordinates, so p must be too. Only VISIBLE children count; invisible and gone ones are
     * skipped.
     */
    public static int pointToChildIndex(ViewGroup vg, Point p) {
        if (vg == null || p == null) return -1;
        Rect frame = new Rect();
        int cnt = vg.getChildCount();
        for (int i = cnt - 1; i >= 0; i--) {
            View child = vg.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(p.x, p.y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int getClickRowId(ViewGroup currentView) {
        if (currentView == null) {
            return -1;
        } else {
            // Converts the down point from gallery coordinates into this item's coordinates, which
            // is the space its children's hit rectangles use.
            Point downTouchOffset = getLastDownMotionOffset(currentView);
            if (downTouchOffset == null) return -1;
            return pointToChildIndex(currentView, downTouchOffset);
        }
    }

    /**
     * view must be a direct child of the gallery, because getHitRect gives its rectangle in the
     * gallery's coordinates. Example: a down at (230,80) on a view whose hit rect starts at left
     * 200, top 10 gives (30,70). Returns null before the first down; EpgGalleryItem also calls
     * this.
     */
    public Point getLastDownMotionOffset(View view) {
        if (mLastDownEvent == null) {
            return null;
        }
        Rect frame = new Rect();
        view.getHitRect(frame);
        return new Point((int) mLastDownEvent.getX() - frame.left, (int) mLastDownEvent.getY() - frame.top);
    }

    /**
     * the press status ,only be set to true in the onTouchEvent in this class;
     * ,it is different from the View.isPressed().
     */
    private boolean mIsPressed = false;
    /**
     * Written by EpgGalleryItem when one of its rows is pressed.
     */
    private long mLastPressedRowId = 0;

    public boolean isTouchPressed() {
        return mIsPressed;
    }

    private MotionEvent mLastDownEvent;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The copy is stored before super.onTouchEvent so that the gesture callbacks and the
        // pressed-state dispatch triggered inside it already see the new down. The previous copy
        // goes back to the pool first.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mLastDownEvent != null) {
                mLastDownEvent.recycle();
            }
            mLastDownEvent = MotionEvent.obtain(event);
            mIsPressed = true;
        }

        boolean bRet = super.onTouchEvent(event);
        // flingTriggerd is set by onFling during super.onTouchEvent, so the callback fires only
        // for gestures that did not end in a fling.
        if (!flingTriggerd) {
            if (event.getAction() == MotionEvent.ACTION_UP && mCallback != null) {
                mCallback.showCurrentSelectedItemPosition(getSelectedItemPosition());
            }
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mIsPressed = false;

                // A drag that no fling resolved, such as a lift without velocity or a cancel, is
                // animated back here.
                if (mIsFlinging) {
                    if (!flingTriggerd) {
                        FlingInScreen flingInScreen = FlingInScreen.getInstance((EpgBaseActivity) getContext());
                        flingInScreen.startBackAnimation();
                        mIsFlinging = false;
                    }
                }
                break;
        }
        return bRet;
    }

    public void setLastPressedRowId(long rowId) {
        mLastPressedRowId = rowId;
    }

    public long getLastRowId() {
        return mLastPressedRowId;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        flingTriggerd = false;
        mIsFirstScroll = true;
        mIsFlinging = false;
        mSelectionAnimating.stop(false);
        mDownTouchPosition = this.pointToPosition((int) e.getX(), (int) e.getY());
        if (mDownTouchPosition >= 0) {
            mDownTouchView = getChildAt(mDownTouchPosition - getFirstVisiblePosition());
        }

        return super.onDown(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mEnableAutoScroll) {
            return super.onSingleTapUp(e);
        } else {
            if (mDownTouchPosition >= 0) {
                if (mShouldCallbackOnUnselectedItemClick ||
                        mDownTouchPosition == getSelectedItemPosition()) {
                    performItemClick(mDownTouchView, mDownTouchPosition, getAdapter().getItemId(mDownTouchPosition));
                }
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean mShouldCallbackOnUnselectedItemClick = true;
    AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    @Override
    public void setSelection(int position, boolean animate) {
        if (animate == false)
            super.setSelection(position, animate);
        mSelectionAnimating.startUsingPosition(position);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        if (listener != null) {
            super.setOnItemSelectedListener(mOnItemSelectedListenerStub);
        } else {
            super.setOnItemSelectedListener(null);
        }
        this.mOnItemSelectedListener = listener;
    }

    OnItemSelectedListener mOnItemSelectedListenerStub = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // selections made while the selection animation runs are not reported
            if (!mIsSelectionAnimating && mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onNothingSelected(parent);
            }
        }
    };

    @Override
    public void setAnimationDuration(int animationDurationMillis) {
        mAnimationDuration = animationDurationMillis;
        super.setAnimationDuration(animationDurationMillis);
    }

    /**
     * Fakes a drag: a down at the gallery centre and a move deltaX further on, 50 ms later, passed
     * straight to Gallery.onScroll, which bypasses this class's drag logic. A positive deltaX
     * moves toward later positions, matching the +500 that run() uses when the target lies after
     * the visible range.
     */
    private void simulateMotionScroll(int deltaX) {
        float centerOfGallery = getCenterOfGallery();

        if (mDummyDownEvent != null) {
            mDummyDownEvent.recycle();
        }
        mDummyDownEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN,
                centerOfGallery,
                0,
                0
        );

        if (mDummyMoveEvent != null) {
            mDummyMoveEvent.recycle();
        }
        mDummyMoveEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis() + 50,
                SystemClock.uptimeMillis() + 50,
                MotionEvent.ACTION_MOVE,
                centerOfGallery + deltaX,
                0,
                0
        );

        super.onScroll(mDummyDownEvent, mDummyMoveEvent, deltaX, 0);
    }

    /**
     * True from startUsingPosition until onFinishedMovement or stop; the selected-listener stub
     * reads it.
     */
    private boolean mIsSelectionAnimating = false;
    private SelectionAnimateRunnable mSelectionAnimating = new SelectionAnimateRunnable();

    /**
     * Runs in two phases. While the target is off screen it repeatedly scrolls 500 px toward it,
     * jumping straight there when it is far away. Once the target is visible, a Scroller eases it
     * to the centre over mAnimationDuration.
     */
    private class SelectionAnimateRunnable implements Runnable {
        private Scroller mScroller;
        private int position;
        private int first_position;
        private int last_position;
        private int mLastFlingX;

        public SelectionAnimateRunnable() {
            mScroller = new Scroller(getContext());
        }

        /**
         * The visible range is captured once at the start; it fixes the scroll direction and
         * drives the far-jump test in run().
         */
        public void startUsingPosition(int position) {
            if (getSelectedItemPosition() != position) {
                startCommon();
                this.position = position;
                this.first_position = getFirstVisiblePosition();
                this.last_position = getLastVisiblePosition();
                post(this);
            }
        }

        private void startCommon() {
            mIsSelectionAnimating = true;
            removeCallbacks(this);
        }

        public void stop(boolean scrollIntoSlots) {
            boolean wasAnimating = mIsSelectionAnimating;
            mIsSelectionAnimating = false;
            removeCallbacks(this);
            endFling(scrollIntoSlots);
            if (wasAnimating)
                fireOnSelected();
        }

        /**
         * childPosition is a child index, not an adapter position. The distance is positive when
         * the child's centre lies right of the gallery centre.
         */
        private boolean scrollToChild(int childPosition) {
            View child = getChildAt(childPosition);

            if (child != null) {
                int distance = getCenterOfView(child) - getCenterOfGallery();

                scrollToDistance(distance);

                return true;
            }

            return false;
        }

        @Override
        public void run() {
            if (getCount() == 0) {
                endFling(true);
            } else {
                if (isVisible(position)) {

                    final Scroller scroller = mScroller;
                    // A finished Scroller means no easing is in progress, so a new one is started
                    // toward the target's current offset. When that offset is 0, the movement
                    // ends.
                    if (scroller.isFinished()) {
                        scrollToChild(position - getFirstVisiblePosition());
                    } else {
                        final boolean more = scroller.computeScrollOffset();
                        final int x = scroller.getCurrX();
                        // The Scroller runs from 0 to -distance, so each frame's delta is positive
                        // for a target right of centre. For a distance of 120, the deltas add up
                        // to 120 and move the content 120 px left.
                        int delta = mLastFlingX - x;

                        delta = adjustScrollDistance(delta);
                        simulateMotionScroll(delta);
                        if (more) {
                            mLastFlingX = x;
                            post(this);
                        } else {
                            endFling(true);
                        }
                    }

                } else {
                    int delta;
                    // The direction comes from the range recorded at the start rather than the
                    // current one.
                    if (position > last_position) {
                        delta = 500;
                    } else {
                        delta = -500;
                    }
                    int position_distance = Math.abs(position - getSelectedItemPosition());
                    // Once both edges of the starting range have scrolled away and the target is
                    // still more than twice the child count away, the excess is skipped without
                    // animation. Example: 5 children, selected 10, target 100: the distance is 90
                    // > 10, so selection jumps to 90 and the last 10 are scrolled.
                    if (!isVisible(last_position) && !isVisible(first_position)
                            && position_distance > getChildCount() * 2) {
                        position_distance -= getChildCount() * 2;
                        if (position > last_position) {
                            EpgGallery.super.setSelection(getSelectedItemPosition() + position_distance, false);
                        } else {
                            EpgGallery.super.setSelection(getSelectedItemPosition() - position_distance, false);
                        }
                    } else {
                        delta = adjustScrollDistance(delta);
                        simulateMotionScroll(delta);
                    }
                    // Reposts until the target becomes visible.
                    post(this);
                }
            }
        }

        private void scrollToDistance(int distance) {
            if (distance != 0) {
                mLastFlingX = 0;
                // The Scroller is restarted from x=0, which is why mLastFlingX is reset just
                // before.
                mScroller.startScroll(0, 0, -distance, 0, mAnimationDuration);
                post(this);
            } else {
                // The target is centred: the animated selection has ended.
                onFinishedMovement();
            }
        }

        private void endFling(boolean scrollIntoSlots) {
            mScroller.forceFinished(true);
            if (scrollIntoSlots)
                scrollIntoSlots();
        }

        /**
         * Centres the target position rather than Gallery's selection. Nothing happens when the
         * target has no laid-out view.
         */
        private void scrollIntoSlots() {
            final View target = getChildAt(position - getFirstVisiblePosition());
            if (getChildCount() == 0 || target == null) return;
            final int selectedCenter = getCenterOfView(target);
            final int targetCenter = getCenterOfGallery();
            int scrollAmount = selectedCenter - targetCenter;

            if (scrollAmount != 0) {
                scrollToDistance(scrollAmount);
            } else {
                onFinishedMovement();
            }
        }
    }

    /**
     * Caps each synthetic scroll at one pixel less than the padded content width, then at the
     * display width less the same padding. Example: width 1280 with 20 px padding on each side
     * gives 1239, so 500 passes unchanged and 2000 becomes 1239.
     */
    private int adjustScrollDistance(int deltaX) {
        deltaX = (deltaX > 0 ?
                Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - 1, deltaX) :
                Math.max(-(getWidth() - getPaddingRight() - getPaddingLeft() - 1), deltaX));
        int screenWidth = ((WindowManager)
                getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        deltaX = (deltaX > 0 ?
                Math.min(screenWidth - getPaddingLeft() - getPaddingRight() - 1, deltaX) :
                Math.max(-(screenWidth - getPaddingLeft() - getPaddingRight() - 1), deltaX));
        return deltaX;
    }

    private boolean isVisible(int position) {
        // Both ends are inclusive.
        return getFirstVisiblePosition() <= position && position <= getLastVisiblePosition();
    }

    /**
     * Example: width 1000, padding left 40 and right 20 gives 470 + 40 = 510, in the gallery's own
     * coordinates.
     */
    private int getCenterOfGallery() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    /**
     * Measured in the parent's coordinates, which for a gallery child matches getCenterOfGallery.
     */
    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    private void onFinishedMovement() {
        // The flag is cleared before firing because getOnItemSelectedListener returns the stub,
        // which drops reports while the flag is set.
        mIsSelectionAnimating = false;
        fireOnSelected();

        invalidate();
    }

    private void fireOnSelected() {
        OnItemSelectedListener selectionChangeListener = getOnItemSelectedListener();
        if (selectionChangeListener != null) {
            int selectedItemPosition = getSelectedItemPosition();
            if (selectedItemPosition >= 0) {
                View v = getSelectedView();
                // A negative selected position, such as -1 with nothing selected, goes to
                // onNothingSelected instead.
                selectionChangeListener.onItemSelected(this, v, selectedItemPosition, getAdapter().getItemId(selectedItemPosition));
            } else {
                selectionChangeListener.onNothingSelected(this);
            }
        }
    }

    /**
     * Used by the runnable's Scroller; setAnimationDuration keeps it in step with Gallery.
     */
    private int mAnimationDuration = 400;

}
