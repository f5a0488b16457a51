package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for the Flutter engine's ActivityPluginBinding: the activity a plug-in is attached to. */
public interface ActivityPluginBinding {
    Activity getActivity();
}
