/*
 * An empty support-library Fragment that fragments can extend as a common base.
 */
package com.talvolor.photosticker.base;

import android.support.v4.app.Fragment;

public class BaseFragment  extends Fragment {
}
