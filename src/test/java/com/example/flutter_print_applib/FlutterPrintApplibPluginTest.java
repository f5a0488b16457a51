/*
 * Drives FlutterPrintApplibPlugin through PluginHost the way Dart calls would, checking each
 * call's answer and the commands PrinterStandIn lists as received. A print answers before it
 * finishes sending, so printed waits for the expected number of entries before the list is
 * compared. The print arguments carry a PNG data URL inside a JSON string under "data". Because
 * received accumulates across calls within a test, later checks compare subLists that start after
 * the earlier entries.
 */
package com.example.flutter_print_applib;

import static com.example.flutter_print_applib.PluginHost.printer;
import static com.example.flutter_print_applib.PluginHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.example.printer.PrinterStandIn;
import com.example.sdk.PrintPort;

import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterPrintApplibPluginTest {
    /**
     * Rebuilt before each test, so plugin, activity and messenger never carry state from another
     * test.
     */
    private PluginHost host;

    @Before
    public void attach() {
        // Runs before the host is built, so the reply values and received list each test relies on
        // start from the same state.
        PrinterStandIn.reset();
        host = new PluginHost();
    }

    /** The print data: one 16x8 image, its left 4 columns black, the rest white. */
    private static JSONObject printData(int copies, String direction, int type) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 8; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 on one line, so the data URL holds no line breaks.
        String img = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        JSONObject option = new JSONObject().put("ppm", 3).put("copies", copies).put("direction", direction).put("type", type);
        JSONObject data = new JSONObject().put("printOption", option)
                .put("list", new JSONArray().put(new JSONObject().put("img", img)));
        // The print data goes in as JSON text, not as a nested object.
        return new JSONObject().put("data", data.toString());
    }

    /**
     * Waits up to 5 s; on a timeout it still answers the partial list, so the assertion shows what
     * did arrive.
     */
    private static List<String> printed(int entries) {
        waitUntil(() -> PrinterStandIn.received().size() >= entries, 5000);
        return PrinterStandIn.received();
    }

    /**
     * One sequence repeated per copy, for multi-copy expectations.
     */
    private static List<String> times(int copies, String... entries) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < copies; i++) {
            all.addAll(Arrays.asList(entries));
        }
        return all;
    }

    @Test
    public void initConnectedConnectsOnceAndDisConnectedDrops() throws Exception {
        // Disconnecting before any connection still answers the same text as a real disconnect.
        assertEquals("设备断开成功", host.call("disConnected", null));
        assertEquals("设备连接成功", host.call("initConnected", printer()));
        // A second initConnected while connected does not reconnect, which the count of 1 proves.
        assertEquals("设备连接成功", host.call("initConnected", printer()));
        assertEquals(1, PrinterStandIn.connections);
        assertEquals("设备断开成功", host.call("disConnected", null));
        assertEquals("请先连接设备!", host.call("printBitmapA12", printData(1, "up", 1)));
    }

    @Test
    public void printBitmapA12SendsEachCopyRotated() throws Exception {
        host.call("initConnected", printer());
        // Type 0 gives PAPER_TYPE_A50 1 32 and a leading FEED 0; direction left rotates the image
        // to 8x16.
        assertEquals("success", host.call("printBitmapA12", printData(1, "left", 0)));
        assertEquals(Arrays.asList("ENABLE_A12", "PAPER_TYPE_A50 1 32", "FEED 0", "THICKNESS_A12 3",
                "IMAGE 8x16 dots=32", "POSITION_A12"), printed(6));
        // 2 copies of 5 entries each make 10, which follow the 6 from the first print as indices 6
        // to 16.
        assertEquals("success", host.call("printBitmapA12", printData(2, "up", 1)));
        assertEquals(times(2, "ENABLE_A12", "PAPER_TYPE_A50 1 16", "THICKNESS_A12 3", "IMAGE 16x8 dots=32",
                "FEED 100"), printed(16).subList(6, 16));
    }

    @Test
    public void printBitmapA50SendsTheA50Sequence() throws Exception {
        host.call("initConnected", printer());
        assertEquals("success", host.call("printBitmapA50", printData(1, "down", 0)));
        // Type 0 ends with POSITION_AUTO_A50 80 after STOP_JOB_A50 and feeds 10 before printing.
        assertEquals(Arrays.asList("START_JOB_A50", "PAPER_TYPE_A50 1 32", "POSITION_AUTO_A50 81", "FEED 10",
                "THICKNESS_A12 3", "IMAGE 16x8 dots=32", "LOCATION_A50 32 0", "STOP_JOB_A50",
                "POSITION_AUTO_A50 80"), printed(9));
        assertEquals("success", host.call("printBitmapA50", printData(1, "right", 1)));
        // Type 1 leaves out FEED 10 and the final POSITION_AUTO_A50 80, so 7 entries follow the
        // first 9.
        assertEquals(Arrays.asList("START_JOB_A50", "PAPER_TYPE_A50 1 16", "POSITION_AUTO_A50 81",
                "THICKNESS_A12 3", "IMAGE 8x16 dots=32", "LOCATION_A50 16 0", "STOP_JOB_A50"), printed(16).subList(9, 16));
    }

    @Test
    public void printSkipsEntriesWithoutAnImageAndAnswersOnce() throws Exception {
        JSONObject arguments = printData(1, "up", 1);
        JSONObject data = new JSONObject(arguments.getString("data"));
        // A non-object, an object without img, and an img whose bytes are no PNG all print
        // nothing; only the last, real entry produces commands.
        data.put("list", new JSONArray().put("no object").put(new JSONObject())
                .put(new JSONObject().put("img", "data:image/png;base64,AAAA")).put(data.getJSONArray("list").get(0)));
        host.call("initConnected", printer());
        // send is used instead of call so that every answer, not just the first, can be counted.
        PluginHost.Answers answers = host.send("printBitmapA12", new JSONObject().put("data", data.toString()));
        assertEquals(Arrays.asList("ENABLE_A12", "PAPER_TYPE_A50 1 16", "THICKNESS_A12 3", "IMAGE 16x8 dots=32",
                "FEED 100"), printed(5));
        // The entries that were skipped add no answer, so there is exactly one.
        assertEquals(Arrays.asList("success"), answers.list);
    }

    @Test
    public void aQueryDuringAPrintStopsThatPrint() throws Exception {
        host.call("initConnected", printer());
        // 200 copies keep the print running when the query arrives.
        host.call("printBitmapA12", printData(200, "up", 1));
        assertEquals("80", host.call("getBatteryVol", printer()));
        // Waits until nothing new has arrived for 300 ms, so the entries after BATTERY_A12 can be
        // counted.
        List<String> received = PluginHost.quiet();
        // At most the command already on its way when the query dropped the print's port follows.
        assertTrue(received.size() - received.indexOf("BATTERY_A12") < 3);
    }

    @Test
    public void printWithoutConnectionOrWithBadJsonPrintsNothing() throws Exception {
        assertEquals("请先连接设备!", host.call("printBitmapA50", printData(1, "up", 1)));
        host.call("initConnected", printer());
        // Text that does not parse and an array in place of an object both answer error1.
        assertEquals("error1", host.call("printBitmapA12", new JSONObject().put("data", "{")));
        assertEquals("error1", host.call("printBitmapA50", new JSONObject().put("data", "[]")));
        // Only runs the main looper for 200 ms, so any command that arrives late would still show
        // up.
        waitUntil(() -> false, 200);
        assertEquals(new ArrayList<>(), PrinterStandIn.received());
    }

    @Test
    public void queriesAnswerFromTheReply() {
        // Set before the calls, so each answer can be traced to the reply: 55 for battery, 3 for
        // both status forms.
        PrinterStandIn.battery = 55;
        PrinterStandIn.status = 3;
        assertEquals("55", host.call("getBatteryVol", printer()));
        assertEquals("A12 V1.0.2", host.call("getVersion", printer()));
        assertEquals("3", host.call("printerStatusA12", printer()));
        assertEquals("3", host.call("printerStatusA50", printer()));
        // Each query sends exactly one command, in the order it was called.
        assertEquals(Arrays.asList("BATTERY_A12", "VERSION_A12", "STATUS_A12", "STATUS_A50"), PrinterStandIn.received());
    }

    @Test
    public void shutTimeIsSetAndRead() throws Exception {
        // The value passed as time is what the printer stores, and what the A12 query then
        // answers.
        assertEquals("success", host.call("setShutTime", printer("time", 45)));
        assertEquals(45, PrinterStandIn.shutTime);
        assertEquals("45", host.call("getShutTimeA12", printer()));
        // The A50 form disconnects after the reply.
        Field port = FlutterPrintApplibPlugin.class.getDeclaredField("printPort");
        port.setAccessible(true);
        assertEquals("45", host.call("getShutTimeA50", printer()));
        assertNull(port.get(host.plugin));
        // A reply of another length answers "0", and a call is answered once.
        PrinterStandIn.silent = true;
        PluginHost.Answers answers = new PluginHost.Answers();
        host.messenger.send(PluginHost.CHANNEL, new MethodCall("getShutTimeA12", printer()), answers);
        printed(4);
        ((PrintPort) port.get(host.plugin)).onReceive(new byte[] { 1, 2 });
        ((PrintPort) port.get(host.plugin)).onReceive(new byte[] { 7 });
        // The two-byte reply answers 0, and the one-byte reply after it adds no second answer.
        assertEquals(Arrays.asList("0"), answers.list);
    }

    @Test
    public void aQueryAnswersItsErrorWhenTheConnectionFailsOrThePrinterIsSilent() {
        // Both a connection that fails and a printer that never replies end in the same
        // BatteryError answer.
        JSONObject nowhere = printer("address", "not an address");
        assertEquals("BatteryError", host.call("getBatteryVol", nowhere));
        PrinterStandIn.silent = true;
        assertEquals("BatteryError", host.call("getBatteryVol", printer()));
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // An unknown method reaches notImplemented, which Answers records as NOT_IMPLEMENTED.
        assertEquals(PluginHost.NOT_IMPLEMENTED, host.call("openCashDrawer", null));
    }

    @Test
    public void lifecycle() {
        // Detaching and reattaching for a configuration change leaves the plugin able to connect.
        host.plugin.onDetachedFromActivityForConfigChanges();
        host.plugin.onReattachedToActivityForConfigChanges(() -> host.activity);
        assertEquals("设备连接成功", host.call("initConnected", printer()));
        // After detaching from the engine no handler takes the call, so send answers null and no
        // command is sent.
        host.plugin.onDetachedFromEngine(host.engine);
        assertNull(host.send("getBatteryVol", printer()));
        assertFalse(PrinterStandIn.received().contains("BATTERY_A12"));
    }
}
