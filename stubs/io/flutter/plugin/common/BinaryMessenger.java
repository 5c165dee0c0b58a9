// Stand-in for Flutter's binary messenger (host): carries channel calls to and from the Dart side.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An interface in Flutter, a concrete class here.
 */
public final class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** What the app sent to the Dart side, in order: channel, method, arguments. */
    public final List<Object[]> sentToDart = new ArrayList<>();

    /** The Dart side calls a method; the answer reads "success: value" or "notImplemented". */
    public String callFromDart(String channel, String method, Object arguments) {
        String[] answer = {"notImplemented"};
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override public void success(Object result) { answer[0] = "success: " + result; }
                @Override public void notImplemented() { answer[0] = "notImplemented"; }
            });
        }
        return answer[0];
    }
}
