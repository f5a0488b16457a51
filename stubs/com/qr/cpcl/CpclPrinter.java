package com.qr.cpcl;

import android.graphics.Bitmap;

import com.example.sdk.PortPrinter;
import com.example.sdk.PrintPort;

import java.nio.charset.Charset;

/**
 * Replacement for the outside CPCL library, which can't be had here: builds a CPCL label page
 * from the drawing calls and sends it through the PrintPort; the status and type queries read the
 * printer's reply with the port's receive loop turned off.
 */
public class CpclPrinter {
	/** ESC h: asks for the printer's status byte, 0 when it is ready. */
	private static final String STATUS_QUERY = "\u001Bh";
	private static final String TYPE_QUERY = "! U1 getvar \"device.product_name\"\r\n";
	private static final long REPLY_TIMEOUT_MS = 3000;
	private static final Charset GBK = Charset.forName("GBK");

	private final PrintPort port;
	private final StringBuilder page = new StringBuilder();
	private int pageWidth;
	private int pageHeight;

	public CpclPrinter(PrintPort port) {
		this.port = port;
	}

	private void line(Object... words) {
		for (int i = 0; i < words.length; i++) {
			page.append(i == 0 ? "" : " ").append(words[i]);
		}
		page.append("\r\n");
	}

	/** Starts a new page of the given size in dots. */
	public void pageSetup(int pageWidth, int pageHeight) {
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		page.setLength(0);
	}

	/**
	 * Text in the font of the given size, rotated by angle (0, 90, 180, 270), magnified, bold by
	 * nBold when isBold, white on black when isoRv or reverse.
	 */
	public void drawText(int x, int y, int angle, int size, String text, int nBold, int xMultiple,
			int yMultiple, boolean isBold, boolean isoRv, boolean reverse) {
		boolean magnified = xMultiple > 1 || yMultiple > 1;
		if (magnified) {
			line("SETMAG", xMultiple, yMultiple);
		}
		if (isBold) {
			line("SETBOLD", nBold);
		}
		line(angle == 0 ? "TEXT" : "TEXT" + angle, size, 0, x, y, text);
		if (isBold) {
			line("SETBOLD", 0);
		}
		if (magnified) {
			line("SETMAG", 0, 0);
		}
		if (isoRv || reverse) {
			int length = 0;
			for (char c : text.toCharArray()) {
				length += c < 0x80 ? size / 2 : size;
			}
			length *= Math.max(xMultiple, 1);
			int height = size * Math.max(yMultiple, 1);
			// The band covers the text, which runs right (0), up (90), left (180) or down (270).
			switch (angle) {
			case 90:
				line("INVERSE-LINE", x + height / 2, y, x + height / 2, y - length, height);
				break;
			case 180:
				line("INVERSE-LINE", x, y - height / 2, x - length, y - height / 2, height);
				break;
			case 270:
				line("INVERSE-LINE", x - height / 2, y, x - height / 2, y + length, height);
				break;
			default:
				line("INVERSE-LINE", x, y + height / 2, x + length, y + height / 2, height);
			}
		}
	}

	public void drawText(int x, int y, String text, int angle, int size, int nBold, boolean isBold,
			boolean isoRv, boolean reverse) {
		drawText(x, y, angle, size, text, nBold, 1, 1, isBold, isoRv, reverse);
	}

	/** A QR code, vertical when rotate is not 0, its cells as large as the larger cell side. */
	public void drawQrCode(int x, int y, String data, int rotate, int cellHeight, int cellWidth) {
		line(rotate == 0 ? "BARCODE" : "VBARCODE", "QR", x, y, "M", 2, "U", Math.max(cellWidth, cellHeight));
		line("MA," + data);
		line("ENDQR");
	}

	/** A Code 128 bar code, vertical when rotate is not 0, with narrow bar, ratio and height. */
	public void drawBarCode(int x, int y, String data, int rotate, int volMultiple, int widthScale, int heightScale) {
		line(rotate == 0 ? "BARCODE" : "VBARCODE", 128, widthScale, volMultiple, heightScale, x, y, data);
	}

	/** A line of the given width; heigth has no CPCL counterpart and is not sent. */
	public void drawLine(int xStart, int yStart, int xEnd, int yEnd, int width, boolean heigth) {
		line("LINE", xStart, yStart, xEnd, yEnd, width);
	}

	public void drawBox(int xStart, int yStart, int xEnd, int yEnd, int thickness) {
		line("BOX", xStart, yStart, xEnd, yEnd, thickness);
	}

	/** The bitmap as CG: bytes a row, rows, position, then the raster as hex. */
	public void drawGraphic(int x, int y, Bitmap bitmap) {
		StringBuilder hex = new StringBuilder();
		for (byte b : PortPrinter.raster(bitmap)) {
			hex.append(String.format("%02X", b));
		}
		line("CG", PortPrinter.rasterWidthBytes(bitmap), bitmap.getHeight(), x, y, hex);
	}

	/** Feeds to the next label once the page is printed. */
	public void feed() {
		line("FORM");
	}

	/**
	 * Prints count copies of the page, fed to the next label when page is not 0, and answers the
	 * printer's reply (null when none came).
	 */
	public String print(int count, int page) {
		if (page != 0) {
			feed();
		}
		String text = "! 0 200 200 " + pageHeight + " " + count + "\r\nPAGE-WIDTH " + pageWidth + "\r\n"
				+ this.page + "PRINT\r\n";
		this.page.setLength(0);
		byte[] reply = query(text);
		return reply == null ? null : new String(reply, GBK).trim();
	}

	/** Whether the printer answers that it is ready. */
	public boolean printerStatus() {
		byte[] reply = query(STATUS_QUERY);
		return reply != null && reply[0] == 0;
	}

	/** The printer's model, or null when it does not answer. */
	public String printerType() {
		byte[] reply = query(TYPE_QUERY);
		return reply == null ? null : new String(reply, GBK).trim();
	}

	private byte[] query(String command) {
		port.setIsConnect(false);
		try {
			if (!port.portSendCmd(command)) {
				return null;
			}
			long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
			while (System.currentTimeMillis() < end) {
				byte[] reply = port.readData(1024);
				if (reply != null) {
					return reply;
				}
				Thread.sleep(5);
			}
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			port.setIsConnect(true);
		}
	}
}
