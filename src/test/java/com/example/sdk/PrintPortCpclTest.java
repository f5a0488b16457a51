/*
 * Checks PrintPort_CPCL over a PrintPort that is really connected to PluginHost.PRINTER. Its
 * callbacks are empty, so only what the printer received and the CPCL object's own answers are
 * checked. The drawing calls build one page, which print sends as a single received entry.
 */
package com.example.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.flutter_print_applib.PluginHost;
import com.example.printer.PrinterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintPortCpclTest {
    PrintPort_CPCL label;

    @Before
    public void connect() {
        PrinterStandIn.reset();
        PrintPort port = new PrintPort(RuntimeEnvironment.getApplication()) {
            @Override
            public void onConnected() {
            }

            @Override
            public void ondisConnected() {
            }

            @Override
            public void onReceive(byte[] data) {
            }
        };
        port.connect(PluginHost.PRINTER, "Printer_A12");
        label = new PrintPort_CPCL(port);
    }

    @Test
    public void aPageReachesThePrinterAsDrawn() {
        // The header's height of 300 comes from here and its last field of 2 from print(2, 0); 400
        // becomes PAGE-WIDTH.
        label.pageSetup(400, 300);
        label.drawText(10, 20, 0, 24, "AB", 2, 2, 3, true, false);
        // The five-argument form gives the SETMAG and SETBOLD lines around its TEXT, while this
        // one gives TEXT180 and an INVERSE-LINE.
        label.drawText(100, 50, "标签", 180, 24, 0, false, false, true);
        label.drawBarCode(10, 100, "123", 1, 2, 3, 40);
        label.drawQrCode(200, 10, "qr", 0, 5, 4);
        label.drawLine(0, 1, 2, 3, 4, false);
        label.drawBox(5, 6, 7, 8, 1);
        // 9 black pixels in one row take 2 bytes, FF then 80, giving CG 2 1 30 40 FF80.
        Bitmap bitmap = Bitmap.createBitmap(9, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        label.drawGraphicWithP80(30, 40, bitmap);
        label.feed();
        // The whole page reaches the printer as one entry, ending in FORM and PRINT.
        assertEquals("OK", label.print(2, 0));
        assertEquals("! 0 200 200 300 2\nPAGE-WIDTH 400\nSETMAG 2 3\nSETBOLD 2\nTEXT 24 0 10 20 AB\nSETBOLD 0\n"
                + "SETMAG 0 0\nTEXT180 24 0 100 50 标签\nINVERSE-LINE 100 38 52 38 24\n"
                + "VBARCODE 128 3 2 40 10 100 123\nBARCODE QR 200 10 M 2 U 5\nMA,qr\nENDQR\nLINE 0 1 2 3 4\n"
                + "BOX 5 6 7 8 1\nCG 2 1 30 40 FF80\nFORM\nPRINT", PrinterStandIn.received().get(0));
    }

    @Test
    public void statusAndTypeAnswerFromThePrinter() {
        // Status answers true with the printer's starting value and false once it reports 2.
        assertTrue(label.printerStatus());
        PrinterStandIn.status = 2;
        assertFalse(label.printerStatus());
        PrinterStandIn.model = "A12";
        assertEquals("A12", label.printerType());
    }
}
