/*
 * Lets Flutter drive a printer through PrintPort: connecting, disconnecting, printing base64
 * images with A12- or A50-specific command sequences, and querying battery, version, shutdown time
 * and status. A print call parses its JSON job on the calling thread, answers right away, and
 * sends rotated, lightened or black-and-white bitmaps from a background thread. A query builds its
 * own port, starts a thread that sets operateType, sends one request and waits on the call's
 * OnceResult, and answers an error string if no reply arrives in time. printPort and operateType
 * are shared by all calls, so the last call to set them decides where later replies go.
 */
package com.example.flutter_print_applib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import com.example.sdk.PrintPort;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the "flutter_print_applib" method channel to a single PrintPort held in printPort. Each
 * query method drops the current connection and opens a fresh port. That port's onReceive answers
 * the pending result of that call only, picking the reply to forward by operateType.
 */
public class FlutterPrintApplibPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private static final String TAG = "FlutterPrintPlugin";
    /**
     * Created in onAttachedToEngine; its handler is removed again in onDetachedFromEngine.
     */
    private MethodChannel channel;
    /**
     * Supplies the application context for every new PrintPort. It is null after
     * onDetachedFromActivity and keeps the old activity across a configuration-change detach until
     * reattach replaces it.
     */
    private Activity activity;
    /**
     * Null means not connected. initConnected and each query set it, disConnected clears it, and
     * connect clears it when the connection fails.
     */
    private PrintPort printPort;

    /**
     * Tags the reply the current port's onReceive should forward; each query port answers only
     * under its own value and ignores replies under any other.
     */
    private enum OperateType {
        OPETATE_PRINT,
        OPETATE_BATVOL,
        OPETATE_VERSION,
        OPETATE_SHUTDOWN,
        OPETATE_SHUTTIME,
        OPETATE_PRINTSTATUSA12,
        OPETATE_PRINTSTATUSA50
    }

    /**
     * Print calls write it on the calling thread, query threads write it just before sending, and
     * onReceive reads it, so a later call's write can reroute replies meant for an earlier one.
     */
    private OperateType operateType = OperateType.OPETATE_PRINT;
    /** How long a query waits for the printer's reply before it answers its error. */
    private static final long REPLY_TIMEOUT_MS = 3000;


    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_print_applib");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result reply) {
        // Every path may answer this call, including the error branches, onReceive and the timeout
        // thread; the wrapper lets only the first answer through.
        final OnceResult result = new OnceResult(reply);
        if (call.method.equals("initConnected")) {
            // An existing port is kept without reconnecting, even one a query left behind, and the
            // call answers the first of the two fixed strings.
            if (printPort == null) {
                // This port's callbacks only log, so replies arriving on it never answer a call.
                printPort = new PrintPort(activity.getApplicationContext()) {

                    @Override
                    public void onConnected() {
                        Log.e(TAG, "onConnected");
                    }

                    @Override
                    public void ondisConnected() {
                        Log.e(TAG, "ondisConnected");

                    }

                    @Override
                    public void onReceive(byte[] buffer) {
                        Log.e(TAG, "onReceive");

                    }

                };
                // connect sets printPort to null on failure, so the check below chooses which of
                // the two fixed strings to answer.
                connect(call);
                if (printPort != null) {
                    result.success("设备连接成功");
                } else {
                    result.success("设备连接失败");
                }
            } else {
                result.success("设备连接成功");

            }

        } else if (call.method.equals("disConnected")) {
            // disConnected does nothing without a port, so this answers the same string whether or
            // not a device was connected.
            disConnected();
            result.success("设备断开成功");
        } else if (call.method.equals("printBitmapA12")) {
            // Print calls test only whether printPort is set; they open no connection themselves.
            if (printPort == null) {
                result.success("请先连接设备!");
            } else {
                operateType = OperateType.OPETATE_PRINT;

                // "data" is a JSON string whose printOption and list fields are JSON strings too,
                // so each is parsed again. A missing key or a non-integer ppm, copies or type
                // throws JSONException, which answers "error1" before any printing starts.
                String data = call.argument("data");
                try {
                    JSONObject object = new JSONObject(data);

                    JSONObject printOption = new JSONObject(object.getString("printOption"));
                    final int ppm = printOption.getInt("ppm");
                    //打印份数
                    final int copies = printOption.getInt("copies");
                    //旋转角度
                    String direction = printOption.getString("direction");
                    final int type = printOption.getInt("type");
                    // Maps direction to clockwise degrees for postRotate: "left" gives 270, "up" 0
                    // and "down" 180; "right" or any other value keeps 90.
                    int degrees = 90;
                    switch (direction) {
                        case "left":
                            degrees = 270;
                            break;
                        case "up":
                            degrees = 0;
                            break;
                        case "down":
                            degrees = 180;
                            break;
                    }
                    final int finalDegrees = degrees;
                    // The list is parsed here rather than in the thread, so a malformed list is
                    // reported as "error1" and no thread starts.
                    final JSONArray jsonListArray = new JSONArray(object.getString("list"));
                    final int length = jsonListArray.length();
                    // The thread keeps this port: a later call may clear or replace printPort.
                    final PrintPort port = printPort;

                    // Printing runs off the calling thread, so onMethodCall returns as soon as the
                    // thread has started.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each copy prints every list entry in order: copies 2 with three
                            // entries sends six bitmaps. Zero or negative copies prints nothing.
                            if (copies != 0) {
                                for (int i = 0; i < copies; i++) {
                                    for (int j = 0; j < length; j++) {
                                        try {
                                            JSONObject opt = jsonListArray.getJSONObject(j);
                                            String imgString = opt.getString("img");
                                            // Only the PNG data-URL prefix is removed; the rest of
                                            // the string must be plain base64.
                                            imgString = imgString.replaceAll("data:image/png;base64,", "");
                                            Bitmap bitmap = stringToBitmap(imgString);
                                            // An entry that doesn't decode is skipped without
                                            // printing anything, and the loop moves on to the next
                                            // one.
                                            if (bitmap == null) {
                                                continue;
                                            }
                                            Matrix matrix = new Matrix();
                                            matrix.postRotate(finalDegrees);
                                            // createBitmap with the rotation matrix returns a
                                            // rotated copy; at 90 or 270 degrees width and height
                                            // swap, so a 400x300 image prints as 300x400.
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                                            // type 0 keeps colour and only lightens the image via
                                            // lighten; every other type value is reduced to pure
                                            // black and white via gray2Binary.
                                            if (type == 0) {//彩色打印
                                                bitmap = lighten(bitmap);
                                                // Colour A12 sequence: enable, paper type (1, 32),
                                                // line dots 0 before the image, thickness, image,
                                                // then printerPositionA12 after it.
                                                port.enablePrinterA12();
                                                port.setPaperTypeA50(1, 32);
                                                port.printLinedotsA12(0);
                                                port.setThicknessA12(ppm);
                                                port.printBitmap(bitmap, 0);
                                                port.printerPositionA12();

                                            } else {//黑白打印
                                                // The black-and-white A12 sequence passes 16 instead
                                                // of 32 to setPaperTypeA50, calls printLinedotsA12
                                                // with 100 after the image, and has no
                                                // printerPositionA12 step.
                                                bitmap = gray2Binary(bitmap);
                                                port.enablePrinterA12();
                                                port.setPaperTypeA50(1, 16);
                                                port.setThicknessA12(ppm);

                                                port.printBitmap(bitmap, 0);
                                                port.printLinedotsA12(100);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Dropped: the call was answered "success" already.
                                            result.success("error2");
                                        }
                                    }

                                }
                            }


                        }

                    }).start();
                    // "success" means the job parsed and the thread started, not that anything
                    // printed.
                    result.success("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success("error1");
                }
            }
        } else if (call.method.equals("printBitmapA50")) {

            if (printPort == null) {
                result.success("请先连接设备!");
            } else {
                // Parsing, rotation and looping match printBitmapA12; only the command sequences
                // sent to the port differ.
                operateType = OperateType.OPETATE_PRINT;

                String data = call.argument("data");
                try {
                    JSONObject object = new JSONObject(data);
                    //打印参数
                    JSONObject printOption = new JSONObject(object.getString("printOption"));
                    final int ppm = printOption.getInt("ppm");
                    //打印份数
                    final int copies = printOption.getInt("copies");
                    //旋转角度
                    String direction = printOption.getString("direction");
                    final int type = printOption.getInt("type");
                    int degrees = 90;
                    switch (direction) {
                        case "left":
                            degrees = 270;
                            break;
                        case "up":
                            degrees = 0;
                            break;
                        case "down":
                            degrees = 180;
                            break;
                    }
                    final int finalDegrees = degrees;
                    final JSONArray jsonListArray = new JSONArray(object.getString("list"));
                    final int length = jsonListArray.length();
                    // The thread keeps this port: a later call may clear or replace printPort.
                    final PrintPort port = printPort;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (copies != 0) {
                                for (int i = 0; i < copies; i++) {
                                    for (int j = 0; j < length; j++) {
                                        try {
                                            JSONObject opt = jsonListArray.getJSONObject(j);
                                            String imgString = opt.getString("img");
                                            imgString = imgString.replaceAll("data:image/png;base64,", "");
                                            Bitmap bitmap = stringToBitmap(imgString);
                                            if (bitmap == null) {
                                                continue;
                                            }
                                            Matrix matrix = new Matrix();
                                            matrix.postRotate(finalDegrees);
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                                            if (type == 0) {//彩色打印
                                                bitmap = lighten(bitmap);
                                                // The colour A50 sequence is wrapped in
                                                // startPrintjobA50 and stopPrintjobA50 and passes 32
                                                // to setPaperTypeA50 and printerLocationA50.
                                                // adjustPositionAutoA50 is called with 0x51 before
                                                // the image and 0x50 after the job stops.
                                                port.startPrintjobA50();
                                                port.setPaperTypeA50(1, 32);
                                                port.adjustPositionAutoA50(0x51);
                                                port.printLinedotsA12(10);
                                                port.setThicknessA12(ppm);
                                                port.printBitmap(bitmap, 0);

                                                port.printerLocationA50(32, 0);
                                                port.stopPrintjobA50();
                                                port.adjustPositionAutoA50(0x50);
                                            } else {
                                                // The black-and-white A50 sequence passes 16 to
                                                // setPaperTypeA50 and printerLocationA50, skips
                                                // printLinedotsA12, and makes no closing
                                                // adjustPositionAutoA50 call.
                                                bitmap = gray2Binary(bitmap);
                                                port.startPrintjobA50();
                                                port.setPaperTypeA50(1, 16);
                                                port.adjustPositionAutoA50(0x51);
                                                port.setThicknessA12(ppm);

                                                port.printBitmap(bitmap, 0);
                                                port.printerLocationA50(16, 0);
                                                port.stopPrintjobA50();

                                            }
                                        } catch (JSONException e) {
                                            // Dropped: the call was answered "success" already.
                                            result.success("error2");
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
                    result.success("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success("error1");
                }
            }
        } else if (call.method.equals("getBatteryVol")) {
            // The current connection is closed first, so a query never reuses a port from
            // initConnected or an earlier query; a running print thread still holds its own
            // reference.
            disConnected();
            // A new port per call ties onReceive to this call's result, so a reply that arrives
            // late can't answer a later call.
            printPort = new PrintPort(activity.getApplicationContext()) {

                @Override
                public void onConnected() {
                    Log.e(TAG, "onConnected");
                }

                @Override
                public void ondisConnected() {
                    Log.e(TAG, "ondisConnected");

                }

                @Override
                public void onReceive(byte[] buffer) {
                    Log.e(TAG, "onReceive");
                    switch (operateType) {
                        case OPETATE_BATVOL:
                            // Only a reply of exactly two bytes is answered, with the second byte
                            // as a signed decimal. For example, 0xC8 becomes "-56". A reply of any
                            // other length is ignored, so the call is answered "BatteryError" once
                            // REPLY_TIMEOUT_MS has passed.
                            if (buffer.length == 2) {
                                result.success(String.valueOf(buffer[1]));
                            }
                            break;

                        default:
                            break;
                    }

                }

            };

            // connect returns null on failure, and the thread below then answers the error string
            // at once without waiting.
            final PrintPort port = connect(call);
            // Sending and waiting happen off the calling thread, so onMethodCall returns at once
            // and onReceive can answer while this thread waits.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // operateType is set before the request is sent, so a reply that comes back at
                    // once is already routed to the battery case.
                    operateType = OperateType.OPETATE_BATVOL;
                    if (port != null) {
                        port.printerBatteryVolA12();
                    }
                    // This error only gets through if onReceive hasn't answered; after a reply,
                    // OnceResult drops it, and it also drops any reply after a timeout.
                    if (port == null || !result.answeredWithin(REPLY_TIMEOUT_MS)) {
                        result.success("BatteryError");
                    }
                }

            }).start();

        } else if (call.method.equals("getVersion")) {
            // Same query pattern as getBatteryVol, with OPETATE_VERSION and the version request.
            disConnected();
            printPort = new PrintPort(activity.getApplicationContext()) {

                @Override
                public void onConnected() {
                    Log.e(TAG, "onConnected");
                }

                @Override
                public void ondisConnected() {
                    Log.e(TAG, "ondisConnected");

                }

                @Override
                public void onReceive(byte[] buffer) {
                    Log.e(TAG, "onReceive");
                    switch (operateType) {
                        case OPETATE_VERSION: {
                            // Any reply length is answered: the bytes before the first zero byte,
                            // decoded as GBK text.
                            result.success(byteToString(buffer));
                        }
                        break;
                        default:
                            break;
                    }

                }

            };

            final PrintPort port = connect(call);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    operateType = OperateType.OPETATE_VERSION;
                    if (port != null) {
                        port.printerVersionA12();
                    }
                    if (port == null || !result.answeredWithin(REPLY_TIMEOUT_MS)) {
                        result.success("VersionError");
                    }

                }

            }).start();

        } else if (call.method.equals("setShutTime")) {
            // Same query pattern, tagged OPETATE_SHUTDOWN, sending the "time" argument to
            // setShutTimeA12.
            disConnected();
            printPort = new PrintPort(activity.getApplicationContext()) {

                @Override
                public void onConnected() {
                    Log.e(TAG, "onConnected");
                }

                @Override
                public void ondisConnected() {
                    Log.e(TAG, "ondisConnected");

                }

                @Override
                public void onReceive(byte[] buffer) {
                    Log.e(TAG, "onReceive");
                    switch (operateType) {
                        case OPETATE_SHUTDOWN: {
                            // Any reply, whatever its contents or length, answers "success".
                            result.success("success");
                        }
                        break;
                        default:
                            break;
                    }

                }

            };

            final PrintPort port = connect(call);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    operateType = OperateType.OPETATE_SHUTDOWN;
                    if (port != null) {
                        // "time" must arrive as an integer; the argument is cast to Integer.
                        port.setShutTimeA12((Integer) call.argument("time"));
                    }
                    if (port == null || !result.answeredWithin(REPLY_TIMEOUT_MS)) {
                        result.success("setShutTimeError");
                    }

                }

            }).start();

        } else if (call.method.equals("getShutTimeA12")) {
            disConnected();
            printPort = new PrintPort(activity.getApplicationContext()) {

                @Override
                public void onConnected() {
                    Log.e(TAG, "onConnected");
                }

                @Override
                public void ondisConnected() {
                    Log.e(TAG, "ondisConnected");

                }

                @Override
                public void onReceive(byte[] buffer) {
                    Log.e(TAG, "onReceive");
                    switch (operateType) {
                        case OPETATE_SHUTTIME: {
                            // A one-byte reply answers that byte as a signed decimal, so 0x1E
                            // gives "30". Any other length answers "0" at once instead of waiting
                            // for the timeout.
                            String data = "0";
                            if (buffer.length == 1) {
                                data = String.valueOf(buffer[0]);
                            }
                            result.success(data);
                        }
                        break;
                        default:
                            break;
                    }

                }

            };

            final PrintPort port = connect(call);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    operateType = OperateType.OPETATE_SHUTTIME;

                    if (port != null) {
                        port.getShutTimeA12();
                    }

                    if (port == null || !result.answeredWithin(REPLY_TIMEOUT_MS)) {
                        result.success("getShutTimeError");
                    }

                }

            }).start();

        } else if (call.method.equals("getShutTimeA50")) {
            // Sends the same getShutTimeA12 request and reads the reply the same way as
            // getShutTimeA12; only the disconnect after each reply differs.
            disConnected();
            printPort = new PrintPort(activity.getApplicationContext()) {

                @Override
                public void onConnected() {
                    Log.e(TAG, "onConnected");
                }

                @Override
                public void ondisConnected() {
                    Log.e(TAG, "ondisConnected");

                }

                @Override
                public void onReceive(byte[] buffer) {
                    Log.e(TAG, "onReceive");
                    switch (operateType) {
                        case OPETATE_SHUTTIME: {
                            String data = "0";
                            if (buffer.length == 1) {
                                data = String.valueOf(buffer[0]);
                            }
                            result.success(data);
                        }
                        break;
                        default:
                            break;
                    }

                    // Unlike the other query ports, this one disconnects after every reply,
                    // including replies the switch ignores, so printPort is null afterwards.
                    disConnected();
                }

            };

            final PrintPort port = connect(call);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    operateType = OperateType.OPETATE_SHUTTIME;

                    if (port != null) {
                        port.getShutTimeA12();
                    }

                    if (port == null || !result.answeredWithin(REPLY_TIMEOUT_MS)) {
                        result.success("getShutTimeError");
                    }

                }

            }).start();

        } else if (call.method.equals("printerStatusA12")) {
            disConnected();
            // Same query pattern with OPETATE_PRINTSTATUSA12 and the A12 status request; the reply
            // is read as in getShutTimeA12.
            printPort = new PrintPort(activity.getApplicationContext()) {

                @Override
                public void onConnected() {
                    Log.e(TAG, "onConnected");
                }

                @Override
                public void ondisConnected() {
                    Log.e(TAG, "ondisConnected");

                }

                @Override
                public void onReceive(byte[] buffer) {
                    Log.e(TAG, "onReceive");
                    switch (operateType) {
                        case OPETATE_PRINTSTATUSA12: {
                            String data = "0";
                            if (buffer.length == 1) {
                                data = String.valueOf(buffer[0]);
                            }
                            result.success(data);
                        }
                        break;
                        default:
                            break;
                    }

                }

            };

            final PrintPort port = connect(call);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    operateType = OperateType.OPETATE_PRINTSTATUSA12;
                    if (port != null) {
                        port.printerStatusA12();
                    }
                    if (port == null || !result.answeredWithin(REPLY_TIMEOUT_MS)) {
                        result.success("printerStatusA12Error");
                    }

                }

            }).start();

        } else if (call.method.equals("printerStatusA50")) {
            disConnected();
            printPort = new PrintPort(activity.getApplicationContext()) {

                @Override
                public void onConnected() {
                    Log.e(TAG, "onConnected");
                }

                @Override
                public void ondisConnected() {
                    Log.e(TAG, "ondisConnected");
                }

                @Override
                public void onReceive(byte[] buffer) {
                    Log.e(TAG, "onReceive");
                    switch (operateType) {
                        case OPETATE_PRINTSTATUSA50: {
                            String data = "0";
                            // A two-byte reply answers its second byte as a signed decimal, so
                            // {0x00, 0x05} gives "5"; any other length answers "0".
                            if (buffer.length == 2) {
                                data = String.valueOf(buffer[1]);
                            }
                            result.success(data);
                        }
                        break;
                        default:
                            break;
                    }

                }

            };

            final PrintPort port = connect(call);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    operateType = OperateType.OPETATE_PRINTSTATUSA50;
                    if (port != null) {
                        port.printerStatusA50();
                    }
                    if (port == null || !result.answeredWithin(REPLY_TIMEOUT_MS)) {
                        result.success("printerStatusA50Error");
                    }

                }

            }).start();

        } else {
            // Goes through OnceResult like every other answer, though nothing else can answer this
            // call.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Stops call handling and closes an open printer connection.
        channel.setMethodCallHandler(null);
        // The handler is removed before disconnecting, so no new call can build a port during
        // teardown.
        disConnected();
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Each port built after this uses this activity's application context.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Refreshes activity after a configuration change.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // initConnected and the queries need an activity to build a port, so they depend on a
        // later attach.
        activity = null;
    }


    /**
     * Returns null when decoding throws or when BitmapFactory can't decode the bytes. Any
     * exception is caught and logged, and the print loops skip a null result.
     */
    public Bitmap stringToBitmap(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(st, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Lightens the image and keeps its colour: each channel becomes v * 1.1 + 30, capped at 255,
     * and alpha is unchanged. For example, 100 becomes 140 and 210 becomes 261, then 255. The
     * source bitmap is not modified.
     */
    public Bitmap lighten(Bitmap bmSrc) {
        int width = bmSrc.getWidth();   //位图宽度
        int height = bmSrc.getHeight(); //位图高度
        // 复制一张可修改的ARGB_8888位图，用于写入处理后的像素点
        Bitmap lightened = bmSrc.copy(Bitmap.Config.ARGB_8888, true);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {//根据位图源src像素的提取信息，进行相应的操作
                int pixelColor, alpha, r, g, b;//当前点的颜色信息
                pixelColor = bmSrc.getPixel(i, j); //ARGB格式的颜色值，每个分量占8位
                // Alpha stays in its own bit position and is OR-ed back in unchanged.
                alpha = 0xFF000000 & pixelColor;  //保存当前色点的alpha值
                r = (0x00FF0000 & pixelColor) >> 16;  //R分量
                g = (0x0000FF00 & pixelColor) >> 8; //G分量
                b = 0x000000FF & pixelColor;  //B分量

                // The cast truncates, so 101 becomes 141.1 and then 141; only the upper bound
                // needs a cap, since results never fall below 30.
                r = (int) (r * 1.1 + 30);
                g = (int) (g * 1.1 + 30);
                b = (int) (b * 1.1 + 30);
                if (r >= 255) {
                    r = 255;
                }
                if (g >= 255) {
                    g = 255;
                }
                if (b >= 255) {
                    b = 255;
                }
                pixelColor = alpha | (r << 16) | (g << 8) | b;
                lightened.setPixel(i, j, pixelColor);
            }
        }
        return lightened;
    }


    //彩色图片转黑白
    public static Bitmap gray2Binary(Bitmap bitmap) {
        // Makes a black-and-white ARGB_8888 copy: each pixel's weighted gray level becomes 0 or
        // 255 in all three channels, and alpha is kept. The input bitmap is left as it is.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int bt = result.getPixel(i, j);
                int alpha = 0xFF000000 & bt;
                int red = ((bt & 0x00FF0000) >> 16);
                int green = ((bt & 0x0000FF00) >> 8);
                int blue = ((bt & 0x000000FF));
                // Weights 0.3, 0.59 and 0.11, truncated. Pure red (255, 0, 0) gives 76 and turns
                // black; pure green (0, 255, 0) gives 150 and turns white; a gray of exactly 95
                // still turns black.
                int gray = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                //得到灰度级
                if (gray <= 95) {
                    gray = 0;
                } else {
                    gray = 255;
                }
                // 新的ARGB，保留原alpha
                int newColor = alpha;
                newColor |= gray << 16;
                newColor |= gray << 8;
                newColor |= gray;
                result.setPixel(i, j, newColor);
            }
        }
        return result;
    }


    /**
     * Keeps the bytes before the first zero byte and decodes them as GBK: {0x41, 0x42, 0x00, 0x43}
     * gives "AB". Without a zero byte the whole array is used, and an empty array gives an empty
     * string.
     */
    public String byteToString(byte[] bytes) {
        int length = bytes.length;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0x00) {
                length = i;
                break;
            }
        }
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) 0x00);
        System.arraycopy(bytes, 0, data, 0, data.length);

        // Stays empty if the platform lacks the GBK charset.
        String string = "";
        try {
            string = new String(data, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Safe to call more than once. Clearing printPort makes the next initConnected build a new
     * port, and makes print calls answer that a device must be connected first.
     */
    public void disConnected(){
        // Only a non-null port is disconnected, so repeated calls do nothing after the first.
        if(printPort != null){
            printPort.disconnect();
            printPort = null;
        }

    }

    /**
     * Connects printPort to the call's address. A port that fails to connect is dropped, as
     * disConnected does; answers printPort.
     */
    private PrintPort connect(MethodCall call) {
        // printPort must be non-null here; each caller has just assigned it. The "address" and
        // "name" arguments are passed on as given.
        if (!printPort.connect(call.argument("address"), call.argument("name"))) {
            printPort = null;
        }
        return printPort;
    }

    /**
     * Passes on the first answer to a call and drops any later one, since Flutter takes one answer
     * a call: a second reply from the printer, or an error after the call was answered.
     */
    private static class OnceResult {
        /**
         * The Flutter result that receives the first answer only.
         */
        private final MethodChannel.Result result;
        /**
         * Read and written only under this object's monitor, by answer and answeredWithin.
         */
        private boolean answered;

        OnceResult(MethodChannel.Result result) {
            this.result = result;
        }

        /**
         * The answered flag is claimed under the lock, but the Flutter result is called outside
         * it, so a waiting thread is never blocked behind the callback.
         */
        public void success(Object value) {
            if (answer()) {
                result.success(value);
            }
        }

        public void notImplemented() {
            if (answer()) {
                result.notImplemented();
            }
        }

        /**
         * notifyAll wakes a thread waiting in answeredWithin, so the query thread stops waiting as
         * soon as onReceive answers rather than sleeping out the full timeout.
         */
        private synchronized boolean answer() {
            boolean first = !answered;
            answered = true;
            notifyAll();
            return first;
        }

        /** Waits until the call is answered or the time is up; answers whether it was answered. */
        synchronized boolean answeredWithin(long millis) {
            // The loop recomputes the time left after each wake-up against a fixed deadline. With
            // 3000 ms, a wake-up at 1000 ms with no answer waits about 2000 ms more, so early or
            // spurious wake-ups don't stretch or cut short the total wait.
            long end = System.currentTimeMillis() + millis;
            try {
                for (long left = millis; !answered && left > 0; left = end - System.currentTimeMillis()) {
                    wait(left);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns the state as it stands; false leads the
                // caller to answer its error string.
                Thread.currentThread().interrupt();
            }
            return answered;
        }
    }
}
