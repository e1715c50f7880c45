// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: only the
// members that this project's files call.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
