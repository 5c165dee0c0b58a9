// Stand-in for Flutter's method channel (host): a named channel on the engine's messenger.
package channels;

public class PlatformChannel {
    /** Gets a call from the Dart side: the method name and its arguments. */
    public interface Handler {
        void onMethodCall(String method, Object arguments, Result result);
    }

    /** The answer to a call. */
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public PlatformChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(Handler handler) {
        messenger.setHandler(name, handler);
    }

    /** Hands the call to the Dart side; the host's Dart side does not answer, so callback is not called. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sendToDart(name, method, arguments);
    }
}
