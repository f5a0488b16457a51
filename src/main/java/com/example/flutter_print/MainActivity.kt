/*
 * Hosts the Flutter app in an Android activity, keeping FlutterActivity's default behavior
 * unchanged.
 */
package com.example.flutter_print

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {

}
