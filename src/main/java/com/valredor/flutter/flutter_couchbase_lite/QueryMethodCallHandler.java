/*
 * Serves the query channel, whose only method, createQuery, has the shared CouchLiteManager
 * register a query under a name and version and then answers null. A call is rejected unless it
 * carries a map with a non-empty name, a non-empty version and a non-empty conditions map. These
 * checks run before the method name is examined, so an unknown method sent with bad arguments gets
 * errorArguments rather than notImplemented.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import android.text.TextUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.Objects;

class QueryMethodCallHandler implements MethodChannel.MethodCallHandler {


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if(!(call.arguments instanceof Map)){
            result.error("errorArguments", "Arguments are missing.", null);
            return;
        }
        // A missing value stays null, so the isEmpty checks catch it as well as an empty string.
        String name = Objects.toString(((Map) call.arguments).get("name"), null);
        String version = Objects.toString(((Map) call.arguments).get("version"), null);
        Map<String, Object> conditions = call.argument("conditions");

        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(version) || conditions == null || conditions.size() < 1){
            result.error("errorArguments", "Value for Arguments are missing.", null);
            return;
        }

        // The manager call returns nothing, so success carries null.
        if("createQuery".equalsIgnoreCase(call.method)){
            FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.createQueryWithUniqueName(name, version, conditions);
            result.success(null);
        }else{
            result.notImplemented();
        }

    }
}
