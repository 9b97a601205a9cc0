/*
 * Empty activity with no behaviour beyond the platform Activity.
 */
package com.melralia.goodlock;

import android.app.Activity;

public class FakeHome extends Activity {
}
