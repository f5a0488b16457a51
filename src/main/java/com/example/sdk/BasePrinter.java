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
	static final Charset GBK = Charset.forName("GBK");
	final Transport transport;

	BasePrinter(PrintPort port, Context context) {
		transport = new Transport(port, context);
	}

	boolean connect(String address, String name) {
		return transport.connect(address, name);
	}

	void reset() {
		transport.close();
	}

	boolean isConnected() {
		return transport.isConnected();
	}

	byte[] read(int size) {
		return transport.read(size);
	}

	void setTransportEnabled(boolean enabled) {
		transport.setRunning(enabled);
	}

	boolean write(byte[] data) {
		return transport.write(data);
	}

	/** Sends a text command, GBK encoded. */
	boolean sendText(String command) {
		return write(command.getBytes(GBK));
	}

	abstract void probePrinter();

	abstract void setSize(int length, int width);

	abstract void setFontSize(int value);

	abstract void requestStatus();

	abstract void cutPaper();

	abstract void clearBuffer();

	abstract void setLevel(int bleName);

	abstract void openDrawer();

	abstract void setDensityLevel(int version);

	abstract void sendHeader();

	abstract void feedDots(int dots);

	abstract void checkStatus();

	abstract void pollStatus();

	abstract void setSpacing(int printerWidth, int printerTine);

	abstract void beep();

	abstract void requestVersion();

	abstract boolean checkConnection();

	abstract boolean isReady();

	abstract void probeDevice();

	abstract void clearMemory();

	abstract void setMacro(int densityPosition, int density);

	abstract void setBarcode(int activatePosition, int paperType);

	abstract void setMode(int shutTime);

	abstract void setPosition(int gravity, int speed);

	abstract void feedLines(int lineNum);

	abstract void sendSelfTest();

	abstract void cutPaperFull();

	abstract void sendRestart();

	abstract void sendBytes(byte[] packet, Handler handler);

	abstract void printBitmapMode(Bitmap bitmap, int gray);
}
