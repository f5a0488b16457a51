package io.flutter.embedding.android;

import android.app.Activity;

/** Stand-in for the Flutter engine's FlutterActivity: a plain Activity that hosts no engine. */
public class FlutterActivity extends Activity {
}
