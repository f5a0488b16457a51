package com.example.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

/**
 * The A12 / A50 printer behind a PrintPort. Commands that ESC/POS has are sent as ESC/POS; every
 * other one is a frame: FRAME, the command's code, the payload's length, the payload (each int
 * argument as two bytes, low byte first).
 */
public class PortPrinter extends BasePrinter {
	public static final byte ESC = 0x1B;
	public static final byte GS = 0x1D;
	public static final byte FRAME = 0x1F;

	// Frame codes, A12
	public static final byte SERIAL_NUMBER_A12 = 0x01;
	public static final byte BACKOFF_PAPER_A12 = 0x02;
	public static final byte ENABLE_A12 = 0x03;
	public static final byte BATTERY_A12 = 0x04;
	public static final byte BT_NAME_A12 = 0x05;
	public static final byte POSITION_A12 = 0x06;
	public static final byte STATUS_A12 = 0x07;
	public static final byte VERSION_A12 = 0x08;
	public static final byte WAKEUP_A12 = 0x09;
	public static final byte GET_SHUT_TIME_A12 = 0x0A;
	public static final byte SET_SHUT_TIME_A12 = 0x0B;
	public static final byte THICKNESS_A12 = 0x0C;
	public static final byte STOP_JOB_A12 = 0x0D;
	// Frame codes, A50
	public static final byte POSITION_A50 = 0x20;
	public static final byte POSITION_AUTO_A50 = 0x21;
	public static final byte BT_INFO_A50 = 0x22;
	public static final byte BATTERY_A50 = 0x23;
	public static final byte INFO_A50 = 0x24;
	public static final byte LOCATION_A50 = 0x25;
	public static final byte LOCATION_AUTO_A50 = 0x26;
	public static final byte STATUS_A50 = 0x27;
	public static final byte DENSITY_A50 = 0x28;
	public static final byte PAPER_TYPE_A50 = 0x29;
	public static final byte SPEED_A50 = 0x2A;
	public static final byte START_JOB_A50 = 0x2B;
	public static final byte STOP_JOB_A50 = 0x2C;
	// Frame code of the firmware update, one chunk of the packet a frame
	public static final byte FIRMWARE_DATA = 0x30;

	PortPrinter(PrintPort port, Context context) {
		super(port, context);
	}

	/** The frame of a command with the given payload (at most 255 bytes). */
	public static byte[] frame(byte code, byte[] payload) {
		byte[] frame = new byte[3 + payload.length];
		frame[0] = FRAME;
		frame[1] = code;
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		return frame;
	}

	private boolean send(byte code, int... args) {
		byte[] payload = new byte[2 * args.length];
		for (int i = 0; i < args.length; i++) {
			payload[2 * i] = (byte) args[i];
			payload[2 * i + 1] = (byte) (args[i] >> 8);
		}
		return write(frame(code, payload));
	}

	/** Bytes in one row of the bitmap's raster. */
	public static int rasterWidthBytes(Bitmap bitmap) {
		return (bitmap.getWidth() + 7) / 8;
	}

	/**
	 * The bitmap as a 1-bit raster, most significant bit first, each row padded to whole bytes: a
	 * pixel is printed when it is opaque enough and dark (luminance below half).
	 */
	public static byte[] raster(Bitmap bitmap) {
		int widthBytes = rasterWidthBytes(bitmap);
		byte[] data = new byte[widthBytes * bitmap.getHeight()];
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int c = bitmap.getPixel(x, y);
				int luminance = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
				if (Color.alpha(c) >= 128 && luminance < 128) {
					data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}

	/** ESC/POS GS v 0: the bitmap as one raster image, gray being the command's mode byte. */
	@Override
	void printBitmapMode(Bitmap bitmap, int gray) {
		int widthBytes = rasterWidthBytes(bitmap);
		int height = bitmap.getHeight();
		byte[] image = raster(bitmap);
		byte[] command = new byte[8 + image.length];
		byte[] header = { GS, 'v', '0', (byte) gray, (byte) widthBytes, (byte) (widthBytes >> 8),
				(byte) height, (byte) (height >> 8) };
		System.arraycopy(header, 0, command, 0, 8);
		System.arraycopy(image, 0, command, 8, image.length);
		write(command);
	}

	/** ESC @: initialises the printer, which clears its buffer. */
	@Override
	void clearBuffer() {
		write(new byte[] { ESC, '@' });
	}

	/** ESC J n: feeds the paper by n dots. */
	@Override
	void feedDots(int dots) {
		write(new byte[] { ESC, 'J', (byte) dots });
	}

	@Override
	void updatePrinter(byte[] packet, Handler handler) {
		PrinterUpdate.start(this, packet, handler);
	}

	@Override
	void printerSNA12() {
		send(SERIAL_NUMBER_A12);
	}

	@Override
	void adjustPositionA50(int length, int width) {
		send(POSITION_A50, length, width);
	}

	@Override
	void adjustPositionAutoA50(int value) {
		send(POSITION_AUTO_A50, value);
	}

	@Override
	void backoffPaperA12() {
		send(BACKOFF_PAPER_A12);
	}

	@Override
	void enablePrinterA12() {
		send(ENABLE_A12);
	}

	@Override
	void getBTInfA50(int bleName) {
		send(BT_INFO_A50, bleName);
	}

	@Override
	void getPrinterBatteryVolA50() {
		send(BATTERY_A50);
	}

	@Override
	void getPrinterInforA50(int version) {
		send(INFO_A50, version);
	}

	@Override
	void getShutTimeA12() {
		send(GET_SHUT_TIME_A12);
	}

	@Override
	void printerBatteryVolA12() {
		send(BATTERY_A12);
	}

	@Override
	void printerBtnameA12() {
		send(BT_NAME_A12);
	}

	@Override
	void printerLocationA50(int printerWidth, int printerTine) {
		send(LOCATION_A50, printerWidth, printerTine);
	}

	@Override
	void printerLocationAutoA50() {
		send(LOCATION_AUTO_A50);
	}

	@Override
	void printerPositionA12() {
		send(POSITION_A12);
	}

	@Override
	boolean printerStatusA12() {
		return send(STATUS_A12);
	}

	@Override
	boolean printerStatusA50() {
		return send(STATUS_A50);
	}

	@Override
	void printerVersionA12() {
		send(VERSION_A12);
	}

	@Override
	void printerWakeupA12() {
		send(WAKEUP_A12);
	}

	@Override
	void setDensityA50(int densityPosition, int density) {
		send(DENSITY_A50, densityPosition, density);
	}

	@Override
	void setPaperTypeA50(int activatePosition, int paperType) {
		send(PAPER_TYPE_A50, activatePosition, paperType);
	}

	@Override
	void setShutTimeA12(int shutTime) {
		send(SET_SHUT_TIME_A12, shutTime);
	}

	@Override
	void setSpeedA50(int gravity, int speed) {
		send(SPEED_A50, gravity, speed);
	}

	@Override
	void setThicknessA12(int lineNum) {
		send(THICKNESS_A12, lineNum);
	}

	@Override
	void startPrintjobA50() {
		send(START_JOB_A50);
	}

	@Override
	void stopPrintJobA12() {
		send(STOP_JOB_A12);
	}

	@Override
	void stopPrintjobA50() {
		send(STOP_JOB_A50);
	}
}
