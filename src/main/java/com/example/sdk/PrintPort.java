package com.example.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * 打印机抽象类
 * */
public abstract class PrintPort {
	private BasePrinter print;
	/**
	 * This is static, so setting it affects every PrintPort in the process.
	 */
	public static boolean isDebug = false;
	/**
	 * Codes 1 to 6 and 241 to 244 form two separate ranges, so both kinds of message can share one
	 * Handler without clashing.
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
		// The printer is given this port and the field is never reassigned, so one port always
		// talks to the same printer object.
		print = new PortPrinter(this, context);
	}

	public void PrinterSNA12() {

		print.probePrinter();
	}

	public void adjustPositionA50(int length, int width) {
		print.setSize(length, width);
	}

	public void adjustPositionAutoA50(int value) {
		print.setFontSize(value);
	}

	/**
	 * A12回纸
	 * 
	 * **/
	public void backoffPaperA12() {
		print.requestStatus();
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
		return print.connect(address, name);
	}

	/**
	 * 断开打印机连接
	 **/
	public void disconnect() {
		print.reset();
	}

	public void enablePrinterA12() {

		print.cutPaper();
	}

	/**
	 * 清除打印机缓冲区
	 * 
	 * **/
	public void flush() {

		print.clearBuffer();
	}

	public boolean isConnected() {
		return print.isConnected();
	}

	public void getBTInfA50(int bleName) {
		print.setLevel(bleName);
	}

	/**
	 * A50获取电池电量
	 * 
	 * **/
	public void getPrinterBatteryVolA50() {
		print.openDrawer();
	}

	/**
	 * A50获取打印机信息
	 * 
	 * **/
	public void getPrinterInforA50(int version) {
		print.setDensityLevel(version);
	}

	/**
	 * 获取关机时间
	 * 
	 * **/
	public void getShutTimeA12() {
		print.sendHeader();
	}

	/**
	 * A12走纸点数
	 * 
	 * @param paperHeight
	 *            走点数
	 * 
	 * **/
	public void printLinedotsA12(int paperHeight) {
		print.feedDots(paperHeight);
	}

	/**
	 * A12查询电池电量
	 * 
	 **/
	public void printerBatteryVolA12() {
		print.checkStatus();
	}

	public void printerBtnameA12() {
		print.pollStatus();
	}

	public void printerLocationA50(int printerWidth, int printerTine) {
		print.setSpacing(printerWidth, printerTine);
	}

	public void printerLocationAutoA50() {
		print.beep();
	}

	public void printerPositionA12() {
		print.requestVersion();
	}

	public boolean printerStatusA12() {
		return print.checkConnection();
	}

	public boolean printerStatusA50() {
		return print.isReady();
	}

	/**
	 * 获取打印机版本
	 * 
	 **/
	public void printerVersionA12() {
		print.probeDevice();
	}

	/**
	 * 唤醒打印机
	 * 
	 **/
	public void printerWakeupA12() {
		print.clearMemory();
	}

	public byte[] readData(int distance) {
		return print.read(distance);
	}

	public void setDensityA50(int densityPosition, int density) {
		print.setMacro(densityPosition, density);
	}

	/**
	 * 设置是否连接成功
	 * 
	 * @param connect
	 *            是否连接
	 * **/
	public void setIsConnect(boolean connect) {
		print.setTransportEnabled(connect);
	}

	public void setPaperTypeA50(int activatePosition, int paperType) {
		print.setBarcode(activatePosition, paperType);
	}

	/**
	 * 设置关机时间
	 * 
	 * @param shutTime
	 *            (关机时间)
	 * **/
	public void setShutTimeA12(int shutTime) {

		print.setMode(shutTime);
	}

	public void setSpeedA50(int gravity, int speed) {
		print.setPosition(gravity, speed);

	}

	public void setThicknessA12(int lineNum) {

		print.feedLines(lineNum);
	}

	public void startPrintjobA50() {
		print.sendSelfTest();
	}

	public void stopPrintJobA12() {
		print.cutPaperFull();
	}

	public void stopPrintjobA50() {
		print.sendRestart();
	}

	/**
	 * The method returns nothing, so anything reported about the packet can only come back through
	 * the given handler.
	 */
	public void updatePrinter(byte[] packet, Handler handler) {
		print.sendBytes(packet, handler);
	}

	/**
	 * The String and byte[] overloads reach different printer calls, and both return that call's
	 * result unchanged.
	 */
	public boolean portSendCmd(String command) {
		return print.sendText(command);
	}

	public boolean portSendCmd(byte[] command) {
		return print.write(command);
	}

	/**
	 * No method in this class calls these; they are left for the subclass to implement.
	 */
	public abstract void ondisConnected();

	public abstract void onReceive(byte[] readBytes);

	public abstract void onConnected();

	public void printBitmap(Bitmap printMap, int gray) {
		print.printBitmapMode(printMap, gray);
	}
}
