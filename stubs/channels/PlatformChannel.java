// Stand-in for Flutter's method channel (host): a named channel on the engine's messenger.
package channels;

public class PlatformChannel {
    public interface Handler {
        void onMethodCall(String method, Object arguments, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public PlatformChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(Handler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Hands the call to the Dart side, which does not answer here. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sentToDart.add(new Object[] {name, method, arguments});
    }
}
