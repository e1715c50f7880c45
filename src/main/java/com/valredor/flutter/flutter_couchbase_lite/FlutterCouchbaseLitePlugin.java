/*
 * Android entry point of the plugin. A lazily created static singleton owns the CouchLiteManager,
 * and whichever instance the engine attaches, channel setup and teardown run on that singleton.
 * Attaching records the application context, which must be set before the singleton is first built
 * because the manager is created from it. It then opens four method channels (database,
 * replicator, query and document) and one event channel fed by the manager's emitListener.
 * Detaching closes the database, unbinds each channel and drops the manager, so the next attach
 * builds a fresh one.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterCouchbaseLitePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

  private MethodChannel dbChannel;
  private MethodChannel replicatorChannel;
  private EventChannel emitChannel;
  private MethodChannel queryChannel;
  private MethodChannel documentChannel;
  /**
   * Read when the singleton first builds its manager and later by dumpDb to locate files, so it
   * has to be set before either happens.
   */
  public static Context applicationContext;
  CouchLiteManager couchLiteManager = null;

  private static FlutterCouchbaseLitePlugin flutterCouchbaseLitePlugin;

  /**
   * Builds the singleton on first use, with a manager made from applicationContext as it is at
   * that moment; later calls return the same object.
   */
  static FlutterCouchbaseLitePlugin getFlutterCouchbaseLitePlugin(){

    if(flutterCouchbaseLitePlugin == null){

      Log.d("CB", "getFlutterCouchbaseLitePlugin: CBOject created ");
      flutterCouchbaseLitePlugin = new FlutterCouchbaseLitePlugin();
      flutterCouchbaseLitePlugin.couchLiteManager = CouchLiteManager.getCbLiteManager(applicationContext);
    }
    return flutterCouchbaseLitePlugin;
  }

  // Registration entry point for the old (pre-v2) Android embedding.
  public static void registerWith(PluginRegistry.Registrar registrar) {

    if (registrar.activity() == null) {
      // No activity (e.g. a background Flutter view): skip registration.
      return;
    }

    applicationContext = registrar.context();
    getFlutterCouchbaseLitePlugin().onAttachedToEngine(registrar.context(), registrar.messenger());
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {

    Log.d("CB", "onAttachedToEngine");
    applicationContext = flutterPluginBinding.getApplicationContext();
    // The singleton outlives a detach, which sets its manager to null, so a reattach creates the
    // manager again here.
    if(getFlutterCouchbaseLitePlugin().couchLiteManager == null){

      Log.d("CB", "onAttachedToEngine - couchLiteManager created");
      getFlutterCouchbaseLitePlugin().couchLiteManager = CouchLiteManager.getCbLiteManager(applicationContext);
    }
    // The engine may create its own plugin instance; delegating to the singleton keeps every
    // channel field on the object that detach later clears.
    getFlutterCouchbaseLitePlugin().onAttachedToEngine(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {

    // The channels were bound on the singleton, so they are unbound there too.
    getFlutterCouchbaseLitePlugin().detachChannels();
  }

  /**
   * Each attach replaces all five channel fields with new channels and new handlers; the handlers
   * reach the manager through the singleton rather than through this object.
   */
  private void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {

    dbChannel = new MethodChannel(messenger, "valredor.flutter.couchbase.lite/database");
    dbChannel.setMethodCallHandler(new DBMethodCallHandler());

    replicatorChannel = new MethodChannel(messenger, "valredor.flutter.couchbase.lite/replicator");
    replicatorChannel.setMethodCallHandler(new ReplicatorMethodCallHandler());

    emitChannel = new EventChannel(messenger, "valredor.flutter.couchbase.lite/queryEmit");
    // The manager must already exist here, since its listener is read at this point.
    emitChannel.setStreamHandler(couchLiteManager.emitListener);

    queryChannel = new MethodChannel(messenger, "valredor.flutter.couchbase.lite/query");
    queryChannel.setMethodCallHandler(new QueryMethodCallHandler());

    documentChannel = new MethodChannel(messenger, "valredor.flutter.couchbase.lite/document");
    documentChannel.setMethodCallHandler(new DocumentMethodCallHandler());
  }

  private void detachChannels() {

    if(getFlutterCouchbaseLitePlugin().couchLiteManager != null){
      // The database is closed before the handlers are removed.
      getFlutterCouchbaseLitePlugin().couchLiteManager.closeDatabase();
    }
    if(dbChannel!=null){
      dbChannel.setMethodCallHandler(null);
    }
    if(replicatorChannel!=null){
      replicatorChannel.setMethodCallHandler(null);
    }
    if(emitChannel!=null){
      emitChannel.setStreamHandler(null);
    }
    if(queryChannel!=null){
      queryChannel.setMethodCallHandler(null);
    }
    if(documentChannel!=null){
      documentChannel.setMethodCallHandler(null);
    }
    dbChannel = null;
    replicatorChannel = null;
    emitChannel = null;
    queryChannel = null;
    documentChannel = null;

    // Clearing the manager is what makes the next onAttachedToEngine build a new one.
    getFlutterCouchbaseLitePlugin().couchLiteManager = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {

  }
}
