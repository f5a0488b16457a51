/*
 * Drives the SDK end to end against the printer that PrinterStandIn emulates. It connects a
 * PrintPort whose callbacks print connection changes and each reply, then sends a run of A12 and
 * A50 queries and settings. It pushes a firmware image while a Handler watches the progress
 * messages, prints a CPCL label, and finally lists every entry the emulated printer recorded. The
 * test asserts nothing; its result is the console output.
 */
package com.example.sdk;

import static com.example.flutter_print_applib.PluginHost.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.flutter_print_applib.PluginHost;
import com.example.printer.PrinterStandIn;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as a caller drives it: a PrintPort connected to the printer stand-in, a few A12 / A50
 * settings and queries, a firmware update and a CPCL label; prints what comes back, then what the
 * printer received.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() {
        PrintPort port = new PrintPort(RuntimeEnvironment.getApplication()) {
            @Override
            public void onConnected() {
                System.out.println("onConnected");
            }

            @Override
            public void ondisConnected() {
                System.out.println("ondisConnected");
            }

            @Override
            public void onReceive(byte[] data) {
                // Each reply is shown as raw bytes and also decoded as GBK, the charset
                // PrinterStandIn uses for its text answers.
                System.out.println("onReceive " + Arrays.toString(data) + " \"" + new String(data, Charset.forName("GBK")) + "\"");
            }
        };
        System.out.println("connect: " + port.connect(PluginHost.PRINTER, "Printer_A12"));
        // Every step is a Runnable so the loop below can pace them alike; the steps that take
        // arguments are wrapped in lambdas.
        Runnable[] commands = { port::printerWakeupA12, port::printerBatteryVolA12, port::printerVersionA12,
                port::PrinterSNA12, port::printerBtnameA12, () -> port.setShutTimeA12(45), port::getShutTimeA12,
                port::printerStatusA12, port::getPrinterBatteryVolA50, () -> port.getPrinterInforA50(1),
                () -> port.setDensityA50(1, 3), () -> port.setSpeedA50(1, 2), () -> port.adjustPositionA50(120, 40),
                port::printerStatusA50, port::flush };
        for (Runnable command : commands) {
            command.run();
            // The condition never holds, so only the 200 timeout ends this wait, which gives the
            // printer time to answer before the next step.
            waitUntil(() -> false, 200);
        }

        // A one-element array, because the anonymous Handler can capture only effectively final
        // locals yet must report completion.
        boolean[] finished = { false };
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                System.out.println("updatePrinter: message " + message.what + ", arg1 " + message.arg1);
                // Either the finished message or the send-failed message ends the wait below; any
                // other message writes false.
                finished[0] = message.what == PrintPort.MSG_OTA_FINISHED_PRINTER
                        || message.what == PrintPort.MSG_OTA_DATA_COMMAND_SEND_FAILED_PRINTER;
            }
        };
        // 300 zero bytes make the image, which the emulated printer collects from FIRMWARE_DATA
        // frames and exposes through PrinterStandIn.firmware().
        port.updatePrinter(new byte[300], handler);
        waitUntil(() -> finished[0], 5000);

        PrintPort_CPCL label = new PrintPort_CPCL(port);
        label.pageSetup(400, 240);
        label.drawText(10, 10, 0, 24, "标签 A50", 1, 2, 2, true, false);
        label.drawText(10, 70, "reverse", 90, 24, 0, false, false, true);
        label.drawBarCode(10, 120, "123456", 0, 1, 2, 50);
        label.drawQrCode(250, 10, "https://example.com", 0, 4, 4);
        label.drawLine(0, 200, 400, 200, 2, false);
        label.drawBox(5, 5, 395, 235, 2);
        Bitmap logo = Bitmap.createBitmap(12, 2, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        label.drawGraphicWithP80(300, 150, logo);
        System.out.println("print: " + label.print(1, 1));
        System.out.println("printerStatus: " + label.printerStatus());
        System.out.println("printerType: " + label.printerType());
        port.disconnect();

        System.out.println("The printer received:");
        // received() returns a copy, and multi-line entries such as a CPCL page are indented under
        // their first line.
        for (String entry : PrinterStandIn.received()) {
            System.out.println("  " + entry.replace("\n", "\n  "));
        }
    }
}
