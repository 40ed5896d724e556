/*
 * Stand-in for GameMaker's runner activity, the host that loads this extension. It is not the
 * runner: it only sets the two statics that the extension reads once it has started.
 */
package com.zennerel.awesome_third;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class RunnerActivity extends Activity {

	public static Activity CurrentActivity;
	public static Handler ViewHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentActivity = this;
		ViewHandler = new Handler(Looper.getMainLooper());
	}
}
