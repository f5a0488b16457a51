package com.example.sdk;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The Bluetooth connection of one PrintPort: a classic RFCOMM socket to the printer, and the
 * receive loop (ReceiveRunnable polls, ReceiveHandler hands what it read to the port's onReceive).
 */
class Transport {
	private static final String TAG = "Transport";
	/** The serial port profile. */
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final PrintPort port;
	private final Context context;
	private BluetoothSocket socket;
	private InputStream input;
	private OutputStream output;
	private Thread receiveThread;

	/** Whether the receive loop reads. */
	volatile boolean running;
	volatile byte[] receivedData;
	/** The most the receive loop reads at once. */
	final int readSize = 1024;
	final ReceiveHandler receiveHandler = new ReceiveHandler(this);

	Transport(PrintPort port, Context context) {
		this.port = port;
		this.context = context;
	}

	/** Opens the connection and starts reading; answers whether it worked. */
	synchronized boolean connect(String address, String name) {
		try {
			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothSocket opened = manager.getAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(SERIAL_PORT);
			opened.connect();
			input = opened.getInputStream();
			output = opened.getOutputStream();
			socket = opened;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "connect to " + name + " (" + address + ") failed", e);
			return false;
		}
		running = true;
		if (receiveThread == null) {
			receiveThread = new Thread(new ReceiveRunnable(this));
			receiveThread.setDaemon(true);
			receiveThread.start();
		}
		port.onConnected();
		return true;
	}

	synchronized void close() {
		running = false;
		input = null;
		output = null;
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close", e);
		}
		socket = null;
		port.ondisConnected();
	}

	synchronized boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	synchronized void setRunning(boolean running) {
		this.running = running;
	}

	/** The bytes waiting, at most size of them, or null when there are none. */
	synchronized byte[] read(int size) {
		// Once reading is turned off, the loop gets nothing, even from a read it had begun.
		if (input == null || (Thread.currentThread() == receiveThread && !running)) {
			return null;
		}
		try {
			int count = Math.min(input.available(), size);
			if (count <= 0) {
				return null;
			}
			byte[] data = new byte[count];
			return Arrays.copyOf(data, input.read(data, 0, count));
		} catch (IOException e) {
			Log.e(TAG, "read", e);
			return null;
		}
	}

	/** Answers whether the bytes were written. */
	boolean write(byte[] data) {
		OutputStream out;
		synchronized (this) {
			out = output;
		}
		if (out == null) {
			return false;
		}
		try {
			synchronized (out) {
				out.write(data);
				out.flush();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "write", e);
			return false;
		}
	}

	/** The bytes as hex text, for the log. */
	String dataToString(byte[] data) {
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			text.append(String.format("%02X ", b));
		}
		return text.toString().trim();
	}

	void handleReceivedData(byte[] data) {
		port.onReceive(data);
	}
}
