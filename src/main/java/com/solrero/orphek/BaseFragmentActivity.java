package com.solrero.orphek;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
