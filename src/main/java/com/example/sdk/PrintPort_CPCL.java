/*
 * Thin wrapper that builds a CpclPrinter from an existing PrintPort and forwards each call to that
 * one instance. In CPCL a label is built as a page setup, then drawing commands, then a print
 * command, so pageSetup is expected first and print last.
 */
package com.example.sdk;

import android.graphics.Bitmap;

import com.qr.cpcl.CpclPrinter;

public class PrintPort_CPCL {
	/**
	 * Created once in the constructor from the given port and shared by every call.
	 */
	private CpclPrinter cpclPrinter;

	public PrintPort_CPCL(PrintPort port) {
		cpclPrinter = new CpclPrinter(port);
	}

	public void drawQrCode(int xLocation, int yLocation, String data,
			int rotate, int cellHeight, int cellWidth) {
		cpclPrinter.drawQrCode(xLocation, yLocation, data, rotate, cellHeight,
				cellWidth);
	}

	public void drawText(int x, int y, int angle, int size, String text,
			int nBold, int xFmultiple, int yFmultiple, boolean isBold,
			boolean isoRv) {
		// The overloads without a reverse argument pass false for it.
		cpclPrinter.drawText(x, y, angle, size, text, nBold, xFmultiple, yFmultiple,
				isBold, isoRv, false);
	}

	public void drawText(int x, int y, int angle, int size, String text,
			int nBold, int xFmultiple, int yFmultiple, boolean isBold,
			boolean isoRv, boolean reverse) {
		cpclPrinter.drawText(x, y, angle, size, text, nBold, xFmultiple, yFmultiple,
				isBold, isoRv, reverse);
	}

	public void pageSetup(int pageWidth, int pageHeight) {
		cpclPrinter.pageSetup(pageWidth, pageHeight);
	}

	/**
	 * This overload takes text before angle and size, unlike the overloads above, and most
	 * arguments are ints. Swapped arguments therefore still compile.
	 */
	public void drawText(int xLocation, int yLocation, String text,
			int angle, int size, int nBold, boolean isBold, boolean isoRv) {
		cpclPrinter.drawText(xLocation, yLocation, text, angle, size, nBold,
				isBold, isoRv, false);
	}

	public void drawText(int xLocation, int yLocation, String text,
			int angle, int size, int nBold, boolean isBold, boolean isoRv,
			boolean reverse) {
		cpclPrinter.drawText(xLocation, yLocation, text, angle, size, nBold,
				isBold, isoRv, reverse);
	}

	public String print(int count, int page) {
		// Returns the String from CpclPrinter.print as is.
		return cpclPrinter.print(count, page);
	}

	public void drawGraphicWithP80(int xLocation, int yLocation, Bitmap data) {
		// Forwards to drawGraphic with the position and bitmap unchanged.
		cpclPrinter.drawGraphic(xLocation, yLocation, data);
	}

	public void drawLine(int xStart, int yStart, int xEnd, int yEnd,
			int width, boolean heigth) {
		// heigth is a boolean and is passed on as given.
		cpclPrinter.drawLine(xStart, yStart, xEnd, yEnd, width, heigth);
	}

	public void drawBox(int xStart, int yStart, int widthEnd, int heightEnd,
			int thickness) {
		cpclPrinter.drawBox(xStart, yStart, widthEnd, heightEnd, thickness);
	}

	public void drawBarCode(int xLocation, int yLocation, String data,
			int rotate, int volMultiple, int widthScale, int heightScale) {
		cpclPrinter.drawBarCode(xLocation, yLocation, data, rotate, volMultiple,
				widthScale, heightScale);
	}

	public void feed() {
		cpclPrinter.feed();
	}

	/**
	 * Returns CpclPrinter's answer directly.
	 */
	public boolean printerStatus() {
		return cpclPrinter.printerStatus();
	}

	public String printerType() {
		return cpclPrinter.printerType();
	}
}
