/*
 * An activity with no behaviour of its own.
 */
package com.calsano.applock;

import android.app.Activity;

public class FakeHome extends Activity {}
