/*
 * Callbacks for a fling starting on a view, ending, and flinging out a position.
 */
package com.lenovo.pleiades.remotectrl;

import android.view.View;

public interface OnImageFlingListener {
	public void onFlingOut(int clearPos);
	public void onFlingEnd();
	public boolean onFlingStart(View view);
}
