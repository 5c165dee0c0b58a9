// Stand-in for Flutter's binary messenger (host): routes method-channel calls between the handlers
// that the app registers and the Dart side, which the host (tests, the example) plays.
package channels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryMessenger {
    private final Map<String, PlatformChannel.Handler> handlers = new HashMap<>();

    /** What the app sent to the Dart side, in order: channel, method, arguments. */
    public final List<Object[]> sentToDart = new ArrayList<>();

    void setHandler(String channel, PlatformChannel.Handler handler) {
        handlers.put(channel, handler);
    }

    void sendToDart(String channel, String method, Object arguments) {
        sentToDart.add(new Object[] {channel, method, arguments});
    }

    /** The Dart side calls a method; the answer reads "success: value", "error: code message" or "notImplemented". */
    public String callFromDart(String channel, String method, Object arguments) {
        String[] answer = {"notImplemented"};
        PlatformChannel.Handler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(method, arguments, new PlatformChannel.Result() {
                @Override public void success(Object result) { answer[0] = "success: " + result; }
                @Override public void error(String code, String message, Object details) { answer[0] = "error: " + code + " " + message; }
                @Override public void notImplemented() { answer[0] = "notImplemented"; }
            });
        }
        return answer[0];
    }
}
