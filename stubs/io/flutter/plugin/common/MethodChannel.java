// Stand-in for Flutter's method channel (host): a named channel on the engine's messenger.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Lacks Flutter's error() callback.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Hands the call to the Dart side, which does not answer here. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        // Only records the call; unlike Flutter, the callback is never run.
        messenger.sentToDart.add(new Object[] {name, method, arguments});
    }
}
