package com.lenovo.pleiades.remotectrl;

/**
 * Callbacks raised by the gesture views. In the views shown, the width and height set where the
 * hint animation plays, and a width of 0 or less skips the animation.
 */
public interface MyGestureListener {
	
    /**
     * In the views shown, true means the fling velocity on that axis was negative.
     */
    public void onSingleThumbScrollHorizontal(boolean mIsLeft, int mjpegWidth, int mjpegHeight);

    public void onSingleThumbScrollVertical(boolean mIsUp, int mjpegWidth, int mjpegHeight);
    
    public void onTwoThumbScrollHorizontal(boolean left, int mjpegWidth, int mjpegHeight);
    
    public void onTwoThumbScrollVertical(boolean up, int mjpegWidth, int mjpegHeight);
    
    /**
     * 关键点进行放大
     * @param zoomIn
     */
    public void onTwoThumbScaled(boolean zoomIn);
    
    /**
     * 单指切后台
     */
    public void onSingleScrollBack(int mjpegWidth, int mjpegHeight);
    
    /**
     * 双指切后台
     */
    public void onTwoThumbScrollBack(int mjpegWidth, int mjpegHeight);
    
    /**
     * 点击操作
     */
    public void onSingleTapped(int mjpegWidth, int mjpegHeight);
    
    /**
     * 双击操作
     * @return
     */
    public boolean onDoubleTapped(int mjpegWidth, int mjpegHeight);
    
    /**
     * 缩放比例
     */
    public void onThreeThumbScrollUp();
    
    /**
     * 切换场景
     * @param left
     */
    public void onThreeThumbScrollHorizontal(boolean left);
    
    /**
     * 移动鼠标
     * @param x
     * @param y
     */
    public void onMouseMove(float x , float y);
    
}
