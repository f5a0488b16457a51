/*
 * Abstract front end for one printer object: the constructor builds a PortPrinter from this port
 * and the Android context, and every public method forwards its arguments unchanged to that
 * object, returning its result where there is one. Several methods reach the printer under a
 * different name, so the printer method they call is not always the one their name suggests.
 * Subclasses must supply the three callbacks for connect, disconnect and received bytes.
 */
package com.example.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * 打印机抽象类
 * */
public abstract class PrintPort {
	/**
	 * Assigned only in the constructor, so every call on one port reaches the same printer object.
	 */
	private BasePrinter printer;
	/**
	 * Static, so one value is shared by all port instances.
	 */
	public static boolean isDebug = false;
	/**
	 * Message codes in two groups, 1 to 6 and 241 to 244. The groups don't overlap, so a single
	 * handler can tell codes from both apart.
	 */
	public static final int MSG_OTA_START_COMMAND_DATA_INVALID_BT = 2;
	public static final int MSG_OTA_START_COMMAND_SEND_FAILED_BT = 3;
	public static final int MSG_OTA_DATA_COMMAND_SEND_FAILED_BT = 4;
	public static final int MSG_OTA_DATA_START_BT = 5;
	public static final int MSG_OTA_FINISHED_BT = 6;
	public static final int MSG_UPDATE_PROGRESS_BAR_BT = 1;
	public static final int MSG_UPDATE_PROGRESS_BAR_PRINTER = 241;
	public static final int MSG_OTA_DATA_COMMAND_SEND_FAILED_PRINTER = 242;
	public static final int MSG_OTA_DATA_START_PRINTER = 243;
	public static final int MSG_OTA_FINISHED_PRINTER = 244;

	public PrintPort(Context context) {
		// Passes this port along with the context, giving the printer a reference to the subclass
		// that implements the callbacks below.
		printer = new PortPrinter(this, context);
	}

	public void PrinterSNA12() {

		printer.printerSNA12();
	}

	public void adjustPositionA50(int length, int width) {
		printer.adjustPositionA50(length, width);
	}

	public void adjustPositionAutoA50(int value) {
		printer.adjustPositionAutoA50(value);
	}

	/**
	 * A12回纸
	 * 
	 * **/
	public void backoffPaperA12() {
		printer.backoffPaperA12();
	}

	/**
	 * 连接蓝牙
	 * 
	 * @param address
	 *            蓝牙Address
	 * @param name
	 *            蓝牙名字
	 * 
	 * **/
	public boolean connect(String address, String name) {
		return printer.connect(address, name);
	}

	/**
	 * 断开打印机连接
	 **/
	public void disconnect() {
		printer.disconnect();
	}

	public void enablePrinterA12() {

		printer.enablePrinterA12();
	}

	/**
	 * 清除打印机缓冲区
	 * 
	 * **/
	public void flush() {

		// Forwards to clearBuffer, so the name here differs from the printer call.
		printer.clearBuffer();
	}

	public boolean isConnected() {
		return printer.isConnected();
	}

	public void getBTInfA50(int bleName) {
		printer.getBTInfA50(bleName);
	}

	/**
	 * A50获取电池电量
	 * 
	 * **/
	public void getPrinterBatteryVolA50() {
		printer.getPrinterBatteryVolA50();
	}

	/**
	 * A50获取打印机信息
	 * 
	 * **/
	public void getPrinterInforA50(int version) {
		printer.getPrinterInforA50(version);
	}

	/**
	 * 获取关机时间
	 * 
	 * **/
	public void getShutTimeA12() {
		printer.getShutTimeA12();
	}

	/**
	 * A12走纸点数
	 * 
	 * @param paperHeight
	 *            走点数
	 * 
	 * **/
	public void printLinedotsA12(int paperHeight) {
		// paperHeight goes to feedDots unchanged as the dot count.
		printer.feedDots(paperHeight);
	}

	/**
	 * A12查询电池电量
	 * 
	 **/
	public void printerBatteryVolA12() {
		printer.printerBatteryVolA12();
	}

	public void printerBtnameA12() {
		printer.printerBtnameA12();
	}

	public void printerLocationA50(int printerWidth, int printerTine) {
		printer.printerLocationA50(printerWidth, printerTine);
	}

	public void printerLocationAutoA50() {
		printer.printerLocationAutoA50();
	}

	public void printerPositionA12() {
		printer.printerPositionA12();
	}

	public boolean printerStatusA12() {
		return printer.printerStatusA12();
	}

	public boolean printerStatusA50() {
		return printer.printerStatusA50();
	}

	/**
	 * 获取打印机版本
	 * 
	 **/
	public void printerVersionA12() {
		printer.printerVersionA12();
	}

	/**
	 * 唤醒打印机
	 * 
	 **/
	public void printerWakeupA12() {
		printer.printerWakeupA12();
	}

	public byte[] readData(int size) {
		// Returns whatever the printer's read gives for the requested size, with no check or copy
		// here.
		return printer.read(size);
	}

	public void setDensityA50(int densityPosition, int density) {
		printer.setDensityA50(densityPosition, density);
	}

	/**
	 * 设置是否连接成功
	 * 
	 * @param connect
	 *            是否连接
	 * **/
	public void setIsConnect(boolean connect) {
		// No connect or disconnect happens in this method. The flag only goes to
		// setTransportEnabled.
		printer.setTransportEnabled(connect);
	}

	public void setPaperTypeA50(int activatePosition, int paperType) {
		printer.setPaperTypeA50(activatePosition, paperType);
	}

	/**
	 * 设置关机时间
	 * 
	 * @param shutTime
	 *            (关机时间)
	 * **/
	public void setShutTimeA12(int shutTime) {

		printer.setShutTimeA12(shutTime);
	}

	public void setSpeedA50(int gravity, int speed) {
		printer.setSpeedA50(gravity, speed);

	}

	public void setThicknessA12(int lineNum) {

		printer.setThicknessA12(lineNum);
	}

	public void startPrintjobA50() {
		printer.startPrintjobA50();
	}

	public void stopPrintJobA12() {
		printer.stopPrintJobA12();
	}

	public void stopPrintjobA50() {
		printer.stopPrintjobA50();
	}

	public void updatePrinter(byte[] packet, Handler handler) {
		// Both the packet and the handler are passed through unchanged.
		printer.updatePrinter(packet, handler);
	}

	/**
	 * Text commands go through sendText and raw bytes through write. Both overloads return the
	 * printer's boolean result.
	 */
	public boolean portSendCmd(String command) {
		return printer.sendText(command);
	}

	public boolean portSendCmd(byte[] command) {
		return printer.write(command);
	}

	/**
	 * These callbacks are abstract, so a port can only be created through a concrete subclass.
	 */
	public abstract void ondisConnected();

	public abstract void onReceive(byte[] readBytes);

	public abstract void onConnected();

	public void printBitmap(Bitmap printMap, int gray) {
		// gray is forwarded unchanged to printBitmapMode.
		printer.printBitmapMode(printMap, gray);
	}
}
