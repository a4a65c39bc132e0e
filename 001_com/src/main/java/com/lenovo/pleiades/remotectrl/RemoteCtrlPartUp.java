/*
 * A panel that slides in from above its own top edge and holds a scrollable row of function keys,
 * four fixed keys and a text input. Its vertical position is the only state that moves. setState
 * and onSizeChanged park it at 0 or at minus its height. startFling animates it there through
 * self-reposting handler messages. moveByRatio sets it directly. setFunctionMode reads a bit mask
 * to choose which function keys show, and whether the scroll arrow shows. setKeysOnclickListener
 * and setFunctionMode need the views found in onFinishInflate, so they only work after inflation.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.connTech.MagicEditText;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.util.ConnTech;

public class RemoteCtrlPartUp extends RelativeLayout {

    public static final int STATE_INIT = 1;
    public static final int STATE_OPEN = 2;

    private LinearLayout mFunctionKeys;
    private ImageView mArrowView;
    private HorizontalScrollView mScrollView;
    private TextView mSearchKey;
    private TextView mMainKey;
    private TextView mMenuKey;
    private TextView mMuteKey;
    private MagicEditText mInputText;

    /**
     * Decides whether onSizeChanged re-parks the panel at minus its new height.
     */
    private int mState = STATE_INIT;
    /**
     * current function keys mode, one bit per function key: 1 visible, 0 hidden
     */
    private int mCurrentMode = 0x303;
    /**
     * set while a fling animation is running, so that a new fling is not
     * started until it has finished
     */
    private boolean isTracking = false;

    public RemoteCtrlPartUp(Context context) {
        this(context, null);
    }

    public RemoteCtrlPartUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups must come before setFunctionMode, which uses mFunctionKeys, mInputText and
        // mArrowView.
        mFunctionKeys = (LinearLayout) findViewById(R.id.functionkeys);
        mArrowView = (ImageView) findViewById(R.id.ctrl_up_arrrow);
        mScrollView = (HorizontalScrollView) findViewById(R.id.ctrl_up_scroll);

        mSearchKey = (TextView) findViewById(R.id.key_search);
        mMainKey = (TextView) findViewById(R.id.key_main);
        mMenuKey = (TextView) findViewById(R.id.key_menu);
        mMuteKey = (TextView) findViewById(R.id.key_mute);
        mInputText = (MagicEditText) findViewById(R.id.magictext);
        setFunctionMode(mCurrentMode);

        mArrowView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // HorizontalScrollView clamps scrollTo to its largest offset, so scrolling by the
                // whole row width lands at the far right end.
                mScrollView.scrollTo(mFunctionKeys.getWidth(), 0);
            }
        });
    }

    /**
     * The listener goes to every child of function_layout, hidden ones included, so it only needs
     * setting once per listener.
     */
    public void setKeysOnclickListener(OnClickListener listener) {
        mSearchKey.setOnClickListener(listener);
        mMainKey.setOnClickListener(listener);
        mMenuKey.setOnClickListener(listener);
        mMuteKey.setOnClickListener(listener);

        ViewGroup funcGroup = (ViewGroup) mFunctionKeys
                .findViewById(R.id.function_layout);
        int count = funcGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            funcGroup.getChildAt(i).setOnClickListener(listener);
        }
    }

    /**
     * Each message moves the panel 12 px and posts itself again until y is within 11 px of its end,
     * then snaps there and clears isTracking. Message 1 steps down to 0 while y < -11, e.g. -100
     * gives -88, -76 … -4, then 0. Message 2 steps up to -height while y > 11 - height.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (getY() < -11) {
                    doShowAnimation();
                } else {
                    setY(0);
                    isTracking = false;
                }
                break;
            case 2:
                // With height 200 the panel steps up until y is -189 or lower, then snaps to -200.
                if (getY() > 11 - getHeight()) {
                    doHideAnimation();
                } else {
                    setY(-getHeight());
                    isTracking = false;
                }
                break;
            default:
                break;
            }
        };
    };

    public void setState(int state) {
        mState = state;
        if (mState == STATE_INIT) {
            // Before layout getHeight() is 0: onSizeChanged parks the panel once it has its height.
            setY(-getHeight());
        } else if (mState == STATE_OPEN) {
            setY(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the hidden state follows the height; an open panel stays at y = 0 when its size
        // changes.
        if (mState == STATE_INIT) {
            setY(-h);
        }
    }

    private void doShowAnimation() {
        setY(getY() + 12);
        // Each step posts the next one to the looper instead of looping, so the UI thread draws
        // between 12 px moves.
        mHandler.sendEmptyMessage(1);
    }

    private void doHideAnimation() {
        setY(getY() - 12);
        mHandler.sendEmptyMessage(2);
    }

    public void startFling(boolean show) {
        // While a fling runs, further calls are ignored, so a fling cannot be reversed before it
        // reaches its end.
        if (!isTracking) {
            mHandler.sendEmptyMessage(show ? 1 : 2);
            isTracking = true;
        }
    }

    public void moveByRatio(float ratio) {
        // Ratio 0 puts the panel fully open and 1 fully hidden; with height 200, ratio 0.25 gives
        // y = -50.
        setY(-getHeight() * ratio);
    }

    public void startInput() {
        ConnTech.getInstance(getContext()).startInput(mInputText);
    }

    public void stopInput() {
        ConnTech.getInstance(getContext()).stopInput();
    }

    /**
     * @param mode a mode which is made of bits the Bit is only 1 or 0. 1 means
     *            show relative button,the relative button is indicated by index
     *            of the bit. 0 represent not show button.
     */
    public void setFunctionMode(int mode) {
        ViewGroup funcGroup = (ViewGroup) mFunctionKeys
                .findViewById(R.id.function_layout);
        // A zero or negative mode, or a missing group, is ignored: the previous mode, key
        // visibility and input text stay as they were.
        if (mode <= 0 || funcGroup == null) {
            return;
        }
        mInputText.setVisibility(View.GONE);
        mCurrentMode = mode;
        int mask;
        int childcount = funcGroup.getChildCount();
        // Subtraction binds tighter than shift, so mask is 1 << (childcount - 1), and mask >> i &
        // mode tests bit (childcount - 1 - i): the highest bit maps to the first child. With 10
        // children, 0x303 has bits 9, 8, 1 and 0 set, so children 0, 1, 8 and 9 show.
        mask = 1 << childcount - 1;
        View child = null;
        for (int i = 0; i < childcount; i++) {
            child = funcGroup.getChildAt(i);
            if ((mask >> i & mode) == 0) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);
            }
        }
        // The arrow shows only when at least 10 keys are enabled; the default 0x303 has 4, so the
        // arrow starts invisible.
        if (getCountOf1(mode) < 10) {
            mArrowView.setVisibility(View.INVISIBLE);
        } else {
            mArrowView.setVisibility(View.VISIBLE);
        }
    }

    private int getCountOf1(int num) {
        int count = 0;
        if (num < 0) {
            return count;
        }
        int temp = num;
        while (temp != 0) {
            // Clearing the lowest set bit on each pass makes the loop run once per 1 bit; for
            // example 0x303 gives 4.
            temp &= (temp - 1);
            count++;
        }
        return count;
    }
}
