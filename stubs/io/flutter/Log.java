// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry serves: only the
// members that this project's files call.
package io.flutter;

public final class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
