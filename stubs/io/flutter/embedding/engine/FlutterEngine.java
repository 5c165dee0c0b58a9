// Stand-in for Flutter's engine (host): holds only the messenger of the method channels.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    /**
     * Flutter's engine requires a Context; this one is built without one.
     */
    public final DartExecutor dartExecutor = new DartExecutor();

    public static final class DartExecutor {
        public final BinaryMessenger binaryMessenger = new BinaryMessenger();
    }
}
