/*
 * Tests PrintPort through an anonymous subclass that records its callbacks in events, against a
 * printer reached at PluginHost.PRINTER. It covers connection callbacks, replies arriving either
 * at onReceive or at readData once the loop is off, the bitmap raster, and the chunked firmware
 * update with its handler messages. Each test resets PrinterStandIn first, so received and
 * firmware start from the same state.
 */
package com.example.sdk;

import static com.example.flutter_print_applib.PluginHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.flutter_print_applib.PluginHost;
import com.example.printer.PrinterStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintPortTest {
    /** What reached the port's callbacks, in order. */
    final List<String> events = new CopyOnWriteArrayList<>();
    PrintPort port;

    @Before
    public void createPort() {
        PrinterStandIn.reset();
        // onReceive records the bytes as Arrays.toString text, so a reply can be compared as a
        // string such as [4, 80].
        port = new PrintPort(RuntimeEnvironment.getApplication()) {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void ondisConnected() {
                events.add("disconnected");
            }

            @Override
            public void onReceive(byte[] data) {
                events.add(Arrays.toString(data));
            }
        };
    }

    @Test
    public void connectAndDisconnectReachTheSubclass() {
        // A bad address fails without calling onConnected, so events ends with exactly one
        // connected and one disconnected.
        assertFalse(port.connect("not an address", "Printer_A12"));
        assertFalse(port.isConnected());
        assertTrue(port.connect(PluginHost.PRINTER, "Printer_A12"));
        assertTrue(port.isConnected());
        port.disconnect();
        assertFalse(port.isConnected());
        assertFalse(port.portSendCmd(new byte[] { 1 }));
        assertEquals(Arrays.asList("connected", "disconnected"), events);
    }

    @Test
    public void repliesReachOnReceiveOrReadDataWhenTheLoopIsOff() {
        port.connect(PluginHost.PRINTER, "Printer_A12");
        port.printerBatteryVolA12();
        // The reply is the second event, after connected.
        assertTrue(waitUntil(() -> events.size() == 2, 5000));
        assertEquals("[4, 80]", events.get(1));

        // Turns the receive loop off, so the reply stays in the stream instead of reaching
        // onReceive.
        port.setIsConnect(false);
        port.getShutTimeA12();
        assertTrue(waitUntil(() -> PrinterStandIn.received().size() == 2, 5000));
        byte[] reply = null;
        // Polls up to 100 times, 10 ms apart, since the reply may arrive after the command.
        for (int i = 0; i < 100 && reply == null; i++) {
            waitUntil(() -> false, 10);
            reply = port.readData(16);
        }
        assertArrayEquals(new byte[] { 30 }, reply);
        // Still 2 events, which shows the second reply never reached onReceive.
        assertEquals(2, events.size());
    }

    @Test
    public void printBitmapSendsDarkOpaquePixelsAsOneRasterImage() {
        port.connect(PluginHost.PRINTER, "Printer_A12");
        Bitmap bitmap = Bitmap.createBitmap(10, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        // Gray 90 has luminance 90, below 128, so it prints; 200 does not, and the transparent
        // pixel has alpha 0, so it is skipped.
        bitmap.setPixel(9, 2, Color.rgb(90, 90, 90));
        bitmap.setPixel(5, 1, Color.rgb(200, 200, 200));
        bitmap.setPixel(6, 1, Color.TRANSPARENT);
        port.printBitmap(bitmap, 0);
        assertTrue(waitUntil(() -> PrinterStandIn.received().size() == 1, 5000));
        assertEquals("IMAGE 16x3 dots=2", PrinterStandIn.received().get(0));
        // Pixel (0,0) sets bit 0x80 of row 0, byte 0; pixel (9,2) sets 0x80 >> 1 = 0x40 of row 2,
        // byte 1, with 2 bytes a row.
        assertArrayEquals(new byte[] { (byte) 0x80, 0, 0, 0, 0, 0x40 }, PortPrinter.raster(bitmap));
    }

    private List<String> update(byte[] packet) {
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Only progress messages carry arg1, so their entries read as code and percent.
                messages.add(message.what + (message.what == PrintPort.MSG_UPDATE_PROGRESS_BAR_PRINTER ? " " + message.arg1 : ""));
            }
        };
        port.updatePrinter(packet, handler);
        // Stops at either of the two codes that end an update run.
        waitUntil(() -> messages.contains("244") || messages.contains("242"), 5000);
        return messages;
    }

    @Test
    public void updatePrinterSendsThePacketAndReportsProgress() {
        // Without a connection the run ends at once, with a single message and no progress.
        assertEquals(Arrays.asList("242"), update(new byte[10]));
        port.connect(PluginHost.PRINTER, "Printer_A12");
        byte[] packet = new byte[300];
        for (int i = 0; i < packet.length; i++) {
            packet[i] = (byte) i;
        }
        // In chunks of 128: 128 * 100 / 300 = 42, 256 * 100 / 300 = 85, then 300 gives 100, before
        // the finish code.
        assertEquals(Arrays.asList("243", "241 42", "241 85", "241 100", "244"), update(packet));
        assertTrue(waitUntil(() -> PrinterStandIn.firmware().length == 300, 5000));
        // The printer's reassembled firmware matches the packet byte for byte.
        assertArrayEquals(packet, PrinterStandIn.firmware());
    }
}
