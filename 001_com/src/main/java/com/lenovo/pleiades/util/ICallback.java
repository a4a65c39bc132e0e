package com.lenovo.pleiades.util;

/**
 * Callback used by EpgGallery to report the selected item after a touch gesture.
 */
public interface ICallback {

    /**
     * Called when a touch ends without a fling.
     * @param position position of the currently selected item in the gallery
     */
    public void showCurrentSelectedItemPosition(int position);
}
