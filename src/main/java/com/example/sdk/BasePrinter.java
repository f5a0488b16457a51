/*
 * Forwards connecting, disconnecting, reading, writing and the receive-loop switch to one
 * Transport built from the PrintPort and Context. Each printer command is abstract, and subclasses
 * turn it into bytes and pass them to write. sendText encodes its command as GBK before writing.
 * write answers false until connect has succeeded, and again after disconnect, because the
 * Transport then has no output stream.
 */
package com.example.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.nio.charset.Charset;

/**
 * A printer reached over a Transport: the connection calls are made here, each printer command is
 * left to the subclass.
 */
abstract class BasePrinter {
	/**
	 * Looked up once, when the class loads; Charset.forName throws there if the platform lacks
	 * GBK, so the class would then fail to initialise.
	 */
	static final Charset GBK = Charset.forName("GBK");
	/**
	 * Set once in the constructor, so every call on this printer goes through the same connection.
	 */
	final Transport transport;

	/**
	 * Only builds the Transport; no socket is opened until connect is called.
	 */
	BasePrinter(PrintPort port, Context context) {
		transport = new Transport(port, context);
	}

	/**
	 * On success the Transport starts its receive thread, if none is running yet, and then calls
	 * the port's onConnected.
	 */
	boolean connect(String address, String name) {
		return transport.connect(address, name);
	}

	/**
	 * The port's ondisConnected is called only when a socket was actually open, so a second
	 * disconnect reports nothing.
	 */
	void disconnect() {
		transport.close();
	}

	boolean isConnected() {
		return transport.isConnected();
	}

	/**
	 * Answers null when nothing is waiting or there is no connection, otherwise at most size
	 * bytes.
	 */
	byte[] read(int size) {
		return transport.read(size);
	}

	/**
	 * With reading off, the receive loop takes no replies, so they stay in the stream for read.
	 */
	void setTransportEnabled(boolean enabled) {
		transport.setRunning(enabled);
	}

	boolean write(byte[] data) {
		return transport.write(data);
	}

	/** Sends a text command, GBK encoded. */
	boolean sendText(String command) {
		// ASCII text gives one byte per character, and a Chinese character in GBK gives two.
		return write(command.getBytes(GBK));
	}

	abstract void printerSNA12();

	abstract void adjustPositionA50(int length, int width);

	abstract void adjustPositionAutoA50(int value);

	abstract void backoffPaperA12();

	abstract void enablePrinterA12();

	abstract void clearBuffer();

	abstract void getBTInfA50(int bleName);

	abstract void getPrinterBatteryVolA50();

	abstract void getPrinterInforA50(int version);

	abstract void getShutTimeA12();

	abstract void feedDots(int dots);

	abstract void printerBatteryVolA12();

	abstract void printerBtnameA12();

	abstract void printerLocationA50(int printerWidth, int printerTine);

	abstract void printerLocationAutoA50();

	abstract void printerPositionA12();

	abstract boolean printerStatusA12();

	abstract boolean printerStatusA50();

	abstract void printerVersionA12();

	abstract void printerWakeupA12();

	abstract void setDensityA50(int densityPosition, int density);

	abstract void setPaperTypeA50(int activatePosition, int paperType);

	abstract void setShutTimeA12(int shutTime);

	abstract void setSpeedA50(int gravity, int speed);

	abstract void setThicknessA12(int lineNum);

	abstract void startPrintjobA50();

	abstract void stopPrintJobA12();

	abstract void stopPrintjobA50();

	abstract void updatePrinter(byte[] packet, Handler handler);

	abstract void printBitmapMode(Bitmap bitmap, int gray);
}
