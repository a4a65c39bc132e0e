/*
 * Timing, size and gesture thresholds for the player UI; values multiplied by 1000 are
 * milliseconds, so CONTROL_BAR_TIMEOUT is 10 seconds.
 */
package com.lenovo.k92.media.constant;

/**
 * 体验性行为常量
 *
 */
public interface UtilityConst {
	int SHOW_PROGRESS = 2;
	int FADE_OUT = 1;

	/**
	 * 控制条显示后的超时时间
	 */
	int CONTROL_BAR_TIMEOUT = 10 * 1000;

	/**
	 * 控制条底部bar的高度（预留软键盘的高度）
	 */
	int CONTROL_BOTTOM_BAR_HEIGHT = 113;

	/**
	 * 浮动消息框动画的结束
	 */
	int FLOATVIEW_ANIM_END = 102;

	/**
	 * 滑动判断的有效距离
	 */
	int FLING_EFFECTIVE_DISTANCE = 100;

	/**
	 * 滑动判断的有效时间
	 */
	int FLING_EFFECTIVE_TIME = 500;

	/**
	 * 滑动判断的失效距离
	 */
	int FLING_INVALID_DISTANCE = 50;

	/**
	 * 滑动判断的失效时间
	 */
	int FLING_INVALID_TIME = 1000;

	/**
	 * 缺省音量
	 */
	int DEFAULT_VOLUME = 3;
}
