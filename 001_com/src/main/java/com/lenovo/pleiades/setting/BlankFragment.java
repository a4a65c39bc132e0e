/*
 * A fragment with no members, so it adds no view or behaviour of its own.
 */
package com.lenovo.pleiades.setting;

import android.app.Fragment;

public class BlankFragment extends Fragment {
}
