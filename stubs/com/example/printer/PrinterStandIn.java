/*
 * Shadows BluetoothDevice so that each RFCOMM socket created for it is served on a daemon thread
 * as a printer. That thread decodes ESC, GS v 0, PortPrinter frames and CPCL pages from the app's
 * bytes, and records each one as a text entry. It answers queries from static fields that tests
 * may set. It stops when the socket closes or when reset() starts a new generation.
 */
package com.example.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.example.sdk.PortPrinter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the A12 / A50 Bluetooth printer, a device that can't be had here. Registered in
 * robolectric.properties as the shadow of BluetoothDevice, it hands out a new RFCOMM socket for
 * each connection and serves it on a thread of its own: it decodes what the app writes (ESC/POS,
 * PortPrinter's frames, CPCL), answers each query from its own state and records what it got.
 */
@Implements(BluetoothDevice.class)
public class PrinterStandIn extends ShadowBluetoothDevice {
	private static final Charset GBK = Charset.forName("GBK");
	/** Frame code to the name of its PortPrinter constant. */
	private static final Map<Integer, String> FRAME_NAMES = new HashMap<>();
	private static final List<String> received = new CopyOnWriteArrayList<>();
	private static final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	/** The last arguments of each setting frame, by frame name. */
	public static final Map<String, List<Integer>> settings = new ConcurrentHashMap<>();
	public static volatile int battery;
	public static volatile int shutTime;
	/** 0 when ready. */
	public static volatile int status;
	public static volatile String version;
	public static volatile String model;
	public static volatile String serialNumber;
	public static volatile String btName;
	/** When set, the printer answers nothing. */
	public static volatile boolean silent;
	/** Connections made so far. */
	public static volatile int connections;
	private static volatile int generation;

	static {
		for (Field field : PortPrinter.class.getFields()) {
			if (field.getType() == byte.class && field.getName().matches(".*_(A12|A50|DATA)")) {
				try {
					FRAME_NAMES.put((int) field.getByte(null), field.getName());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		reset();
	}

	/** Back to a new printer; the connections served so far end. */
	public static void reset() {
		battery = 80;
		shutTime = 30;
		status = 0;
		version = "A12 V1.0.2";
		model = "A50";
		serialNumber = "SN20260001";
		btName = "Printer_A12";
		silent = false;
		connections = 0;
		received.clear();
		settings.clear();
		synchronized (firmware) {
			firmware.reset();
		}
		generation++;
	}

	/** What the printer got so far, an entry a command, page or image. */
	public static List<String> received() {
		return new ArrayList<>(received);
	}

	public static byte[] firmware() {
		synchronized (firmware) {
			return firmware.toByteArray();
		}
	}

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		connections++;
		Thread session = new Thread(new Session(socket), "printer stand-in");
		session.setDaemon(true);
		session.start();
		return socket;
	}

	/** One connection: reads the app's bytes until the socket is closed. */
	private static final class Session implements Runnable {
		private final BluetoothSocket socket;
		private final InputStream in;
		private final OutputStream out;
		private final int generation = PrinterStandIn.generation;
		private boolean wasConnected;

		Session(BluetoothSocket socket) {
			ShadowBluetoothSocket shadow = Shadow.extract(socket);
			this.socket = socket;
			in = shadow.getOutputStreamSink();
			out = shadow.getInputStreamFeeder();
		}

		@Override
		public void run() {
			try {
				while (true) {
					serve(next());
				}
			} catch (IOException | InterruptedException e) {
				// the connection is closed
			}
		}

		private int next() throws IOException, InterruptedException {
			while (in.available() == 0) {
				boolean connected = socket.isConnected();
				wasConnected |= connected;
				if ((wasConnected && !connected) || generation != PrinterStandIn.generation) {
					throw new EOFException();
				}
				Thread.sleep(1);
			}
			return in.read();
		}

		private int next16() throws IOException, InterruptedException {
			return next() | next() << 8;
		}

		private String nextLine() throws IOException, InterruptedException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = next(); b != '\n'; b = next()) {
				line.write(b);
			}
			return new String(line.toByteArray(), GBK).stripTrailing();
		}

		private void reply(byte[] data) throws IOException {
			if (silent) {
				return;
			}
			out.write(data);
			out.flush();
		}

		private void reply(String text, boolean zeroEnded) throws IOException {
			byte[] bytes = text.getBytes(GBK);
			reply(zeroEnded ? Arrays.copyOf(bytes, bytes.length + 1) : bytes);
		}

		private void serve(int b) throws IOException, InterruptedException {
			if (b == PortPrinter.ESC) {
				int command = next();
				if (command == '@') {
					received.add("INIT");
				} else if (command == 'J') {
					received.add("FEED " + next());
				} else if (command == 'h') {
					received.add("STATUS QUERY");
					reply(new byte[] { (byte) status });
				}
			} else if (b == PortPrinter.GS && next() == 'v' && next() == '0') {
				next(); // mode
				int widthBytes = next16();
				int height = next16();
				int dots = 0;
				for (int i = 0; i < widthBytes * height; i++) {
					dots += Integer.bitCount(next());
				}
				received.add("IMAGE " + widthBytes * 8 + "x" + height + " dots=" + dots);
			} else if (b == PortPrinter.FRAME) {
				frame(next(), next());
			} else if (b == '!') {
				String line = "!" + nextLine();
				if (line.startsWith("! U1")) {
					received.add(line);
					reply(model, false);
					return;
				}
				StringBuilder page = new StringBuilder(line);
				do {
					line = nextLine();
					page.append('\n').append(line);
				} while (!line.equals("PRINT"));
				received.add(page.toString());
				reply(status == 0 ? "OK" : "ERROR " + status, false);
			}
		}

		private void frame(int code, int length) throws IOException, InterruptedException {
			String name = FRAME_NAMES.getOrDefault(code, "FRAME " + code);
			if (code == PortPrinter.FIRMWARE_DATA) {
				synchronized (firmware) {
					for (int i = 0; i < length; i++) {
						firmware.write(next());
					}
				}
				received.add(name + " " + length + " bytes");
				return;
			}
			List<Integer> args = new ArrayList<>();
			StringBuilder entry = new StringBuilder(name);
			for (int i = 0; i < length / 2; i++) {
				args.add(next16());
				entry.append(' ').append(args.get(i));
			}
			received.add(entry.toString());
			if (!args.isEmpty()) {
				settings.put(name, args);
			}
			switch (code) {
			case PortPrinter.BATTERY_A12:
			case PortPrinter.BATTERY_A50:
				reply(new byte[] { (byte) code, (byte) battery });
				break;
			case PortPrinter.STATUS_A50:
				reply(new byte[] { (byte) code, (byte) status });
				break;
			case PortPrinter.STATUS_A12:
				reply(new byte[] { (byte) status });
				break;
			case PortPrinter.SET_SHUT_TIME_A12:
				shutTime = args.get(0);
				// fall through: the printer answers with the time it now keeps
			case PortPrinter.GET_SHUT_TIME_A12:
				reply(new byte[] { (byte) shutTime });
				break;
			case PortPrinter.VERSION_A12:
				reply(version, true);
				break;
			case PortPrinter.SERIAL_NUMBER_A12:
				reply(serialNumber, true);
				break;
			case PortPrinter.BT_NAME_A12:
			case PortPrinter.BT_INFO_A50:
				reply(btName, true);
				break;
			case PortPrinter.INFO_A50:
				reply(model + " " + version, true);
				break;
			default:
				break;
			}
		}
	}
}
