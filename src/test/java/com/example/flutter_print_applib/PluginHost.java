package com.example.flutter_print_applib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.flutter_print.MainActivity;
import com.example.printer.PrinterStandIn;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Does the Flutter engine's part: creates MainActivity, attaches FlutterPrintApplibPlugin to the
 * engine and to the activity, and sends it method calls as Dart would.
 */
public class PluginHost {
    public static final String CHANNEL = "flutter_print_applib";
    public static final String NOT_IMPLEMENTED = "(not implemented)";
    public static final String PRINTER = "00:11:22:AA:BB:CC";
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final FlutterPluginBinding engine = new FlutterPluginBinding(messenger);
    public final FlutterPrintApplibPlugin plugin = new FlutterPrintApplibPlugin();
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    public PluginHost() {
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(() -> activity);
    }

    /** Every answer that one call got, in order. */
    public static class Answers implements MethodChannel.Result {
        public final List<Object> list = new CopyOnWriteArrayList<>();

        @Override
        public void success(Object result) {
            list.add(result);
        }

        @Override
        public void notImplemented() {
            list.add(NOT_IMPLEMENTED);
        }
    }

    /** Sends the call and waits up to 5 s for its first answer; null when no handler took it. */
    public Answers send(String method, JSONObject arguments) {
        Answers answers = new Answers();
        if (!messenger.send(CHANNEL, new MethodCall(method, arguments), answers)) {
            return null;
        }
        waitUntil(() -> !answers.list.isEmpty(), 5000);
        return answers;
    }

    /** The first answer to the call, or null when none came. */
    public Object call(String method, JSONObject arguments) {
        Answers answers = send(method, arguments);
        return answers == null || answers.list.isEmpty() ? null : answers.list.get(0);
    }

    /** name, address and then the given key and value pairs. */
    public static JSONObject printer(Object... keysAndValues) {
        try {
            JSONObject arguments = new JSONObject().put("name", "Printer_A12").put("address", PRINTER);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return arguments;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs the main looper until the printer has received nothing new for 300 ms; answers what it received. */
    public static List<String> quiet() {
        List<String> before;
        do {
            before = PrinterStandIn.received();
            waitUntil(() -> false, 300);
        } while (!before.equals(PrinterStandIn.received()));
        return before;
    }

    /** Runs the main looper until done or the time is up; answers done. */
    public static boolean waitUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
