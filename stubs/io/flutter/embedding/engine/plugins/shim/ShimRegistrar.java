// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: the
// Registrar that the old registerWith entry points are handed, over an engine.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class ShimRegistrar implements PluginRegistry.Registrar {
    private final FlutterEngine engine;
    private final Context context;

    public ShimRegistrar(FlutterEngine engine, Context context) {
        this.engine = engine;
        this.context = context.getApplicationContext();
    }

    @Override
    public Activity activity() {
        return engine.getActivity();
    }

    @Override
    public Context context() {
        return context;
    }

    @Override
    public BinaryMessenger messenger() {
        return engine.getDartExecutor();
    }
}
