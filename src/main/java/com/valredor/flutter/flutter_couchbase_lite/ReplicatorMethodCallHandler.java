/*
 * Maps replicator channel calls to replication setup on the shared CouchLiteManager. url,
 * cookieName and sessionId are read for every method and passed on; the one-shot push and pull
 * variants also take a list of document ids. A missing key becomes the text "null" through
 * String.valueOf, so a missing url fails URL parsing and is reported as MalformedUrl. Each
 * recognized method answers null once the manager call returns.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

class ReplicatorMethodCallHandler implements  MethodChannel.MethodCallHandler {


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if(!(call.arguments instanceof Map)){
            result.error("errorArguments", "Arguments are missing.", null);
            return;
        }
        String url = String.valueOf((Object) call.argument("url"));
        // A missing cookie name or session id is forwarded as the text "null", not as null.
        String cookieName = String.valueOf(((Map) call.arguments).get("cookieName"));
        String sessionId = String.valueOf(((Map) call.arguments).get("sessionId"));
        // The list defaults to empty when the key is absent. A key that is present replaces the
        // default with whatever value it holds, including null.
        ArrayList<String> documentIds = new ArrayList<String>();
        if(((Map) call.arguments).containsKey("documentIds"))
            documentIds = (ArrayList<String>) ((Map) call.arguments).get("documentIds");

        try {
            // The URL is parsed inside each branch, so an unknown method answers notImplemented
            // without its url ever being parsed.
            if("createContinuousPushReplication".equalsIgnoreCase(call.method)){
                FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.createContinuousPushReplicationWithUrl(new URL(url), cookieName, sessionId);
                result.success(null);
            }else if("createOneShotPushReplication".equalsIgnoreCase(call.method)){
                FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.createOneShotPushReplicationWithUrl(new URL(url), cookieName, sessionId, documentIds);
                result.success(null);
            }else if("createContinuousPullReplication".equalsIgnoreCase(call.method)){
                FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.createContinuousPullReplicationWithUrl(new URL(url), cookieName, sessionId);
                result.success(null);
            }else if("createOneShotPullReplication".equalsIgnoreCase(call.method)){
                FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.createOneShotPullReplicationWithUrl(new URL(url), cookieName, sessionId, documentIds);
                result.success(null);
            }else if("restartReplications".equalsIgnoreCase(call.method)){
                FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.restartReplicationsWithUrl(new URL(url), cookieName, sessionId);
                result.success(null);
            }else{
                result.notImplemented();
            }
        } catch (MalformedURLException e) {
            // Only URL parsing failures are caught here; any other exception thrown by the manager
            // leaves this method.
            result.error("MalformedUrl", e.getMessage(), null);
            e.printStackTrace();
        }
    }
}
