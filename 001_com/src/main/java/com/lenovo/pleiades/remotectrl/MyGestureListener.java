package com.lenovo.pleiades.remotectrl;

/**
 * Callbacks raised by the gesture views. In the views shown, x and y set where the
 * hint animation plays, and an x of 0 or less skips the animation.
 */
public interface MyGestureListener {
	
    /**
     * In the views shown, true means the fling velocity on that axis was negative.
     */
    public void onSingleThumbScrollHorizontal(boolean left, int x, int y);

    public void onSingleThumbScrollVertical(boolean up, int x, int y);
    
    public void onTwoThumbScrollHorizontal(boolean left, int x, int y);
    
    public void onTwoThumbScrollVertical(boolean up, int x, int y);
    
    /**
     * 关键点进行放大
     * @param zoomIn
     */
    public void onTwoThumbScaled(boolean zoomIn);
    
    /**
     * 单指切后台
     */
    public void onSingleScrollBack(int x, int y);
    
    /**
     * 双指切后台
     */
    public void onTwoThumbScrollBack(int x, int y);
    
    /**
     * 点击操作
     */
    public void onSingleTapped(int x, int y);
    
    /**
     * 双击操作
     * @return
     */
    public boolean onDoubleTapped(int x, int y);
    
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
