/*
 * Answers the database method channel: a closeDatabase call, matched in any letter case, closes
 * the plugin's shared manager database and replies null, and any other method is answered as not
 * implemented.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles the database channel: the manager's database-level calls.
 */
class DBMethodCallHandler implements MethodChannel.MethodCallHandler {

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if("closeDatabase".equalsIgnoreCase(call.method)){
            FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.closeDatabase();
            result.success(null);
        }else{
            result.notImplemented();
        }

    }
}
