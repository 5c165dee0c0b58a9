// Stand-in for Flutter's engine, a host program that no registry here serves: it holds only the
// messenger that carries method-channel calls between the app and the Dart side (played by the host).
package io.flutter.embedding.engine;

import channels.BinaryMessenger;

public class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();

    public static final class DartExecutor {
        public final BinaryMessenger binaryMessenger = new BinaryMessenger();
    }
}
