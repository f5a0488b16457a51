package com.example.sdk;

import android.os.Message;
import android.util.Log;

/**
 * Polling loop for a Transport that never returns, so its thread lives as long as the process.
 */
class ReceiveRunnable implements Runnable {
	final Transport owner;

	ReceiveRunnable(Transport transport) {
		owner = transport;
	}

	@Override
	public void run() {
		while (true) {
			// While running, reads happen about 1 ms apart. After running turns true, up to 10 s
			// can pass before the idle sleep ends.
			if (owner.running) {
				owner.receivedData = owner.read(owner.readSize);
				if (owner.receivedData != null) {
					Log.e("receiveData", owner.dataToString(owner.receivedData));
				}
				if (owner.receivedData != null) {
					// The message carries the data, since the next read replaces
					// owner.receivedData before ReceiveHandler gets to it. Code 0 matches
					// ReceiveHandler.
					Message message = new Message();
					message.what = 0;
					message.obj = owner.receivedData;
					owner.receiveHandler.sendMessage(message);
				}

				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// Idle while reading is disabled
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
