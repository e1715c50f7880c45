// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: only the
// members that this project's files call. Messages travel as MethodCall objects, not bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
