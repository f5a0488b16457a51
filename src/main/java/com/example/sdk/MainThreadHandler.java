package com.example.sdk;

import android.os.Handler;
import android.os.Looper;

/** A Handler on the main looper, so what it is sent is handled on the main thread. */
class MainThreadHandler extends Handler {
	MainThreadHandler() {
		super(Looper.getMainLooper());
	}
}
