package com.example.sdk;

import android.os.Handler;

import java.util.Arrays;

/**
 * Sends a firmware packet to the printer in chunks on its own thread and reports through the
 * handler with PrintPort's MSG_*_PRINTER codes.
 */
class PrinterUpdate {
	/** Bytes of the packet in one FIRMWARE_DATA frame. */
	static final int CHUNK_SIZE = 128;

	static void start(final PortPrinter printer, final byte[] packet, final Handler handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!printer.isConnected()) {
					handler.sendEmptyMessage(PrintPort.MSG_OTA_DATA_COMMAND_SEND_FAILED_PRINTER);
					return;
				}
				handler.sendEmptyMessage(PrintPort.MSG_OTA_DATA_START_PRINTER);
				for (int sent = 0; sent < packet.length;) {
					int end = Math.min(sent + CHUNK_SIZE, packet.length);
					if (!printer.write(PortPrinter.frame(PortPrinter.FIRMWARE_DATA,
							Arrays.copyOfRange(packet, sent, end)))) {
						handler.sendEmptyMessage(PrintPort.MSG_OTA_DATA_COMMAND_SEND_FAILED_PRINTER);
						return;
					}
					sent = end;
					handler.obtainMessage(PrintPort.MSG_UPDATE_PROGRESS_BAR_PRINTER,
							sent * 100 / packet.length, 0).sendToTarget();
				}
				handler.sendEmptyMessage(PrintPort.MSG_OTA_FINISHED_PRINTER);
			}
		});
		thread.start();
	}
}
