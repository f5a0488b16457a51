/*
 * Passes byte arrays posted with code 0 to the owning Transport's handleReceivedData and ignores
 * other codes.
 */
package com.example.sdk;

import android.os.Message;

class ReceiveHandler extends MainThreadHandler {
	final Transport owner;

	ReceiveHandler(Transport transport) {
		owner = transport;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			owner.handleReceivedData((byte[]) message.obj);
			break;
		default:
			break;
		}
	}
}
