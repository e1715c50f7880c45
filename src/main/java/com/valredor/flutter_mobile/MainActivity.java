/*
 * Hosts the Flutter UI; every behavior comes from FlutterActivity's defaults.
 */
package com.valredor.flutter_mobile;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {
}
