/*
 * Connects the Java user interface to the loaded native libraries in both directions. Java code
 * starts and stops sessions and forwards key and touch input through thin public wrappers around
 * private native methods. Native code calls the static FromNative methods back to get localized
 * error text, the files directory, the drawing bitmap and the Wi-Fi IP address, and to repaint or
 * zoom the screen view. Dialog requests are posted to a main-looper Handler, and the calling
 * thread blocks by polling a volatile result field. Channel-processor events are also posted to
 * the main looper, then passed back into native code on that thread.
 * UIGGScreenView.m_GlobalContextForNative and UIHostConnecter.m_GGScreenView must be set before
 * these callbacks run.
 */
package com.evmeren.fhiweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

public class NativeInterface {
	
	
	
	private native int createSessionInstantiatorAND();	
	/**
	 * The returned int is handed to Native_startSC and Native_stopSC as the session id.
	 */
	public int Native_createSessionInstantiator(){
		return createSessionInstantiatorAND();
	}
		
	private native int startSCAND(String commandLine, int sessionId);
	/**
	 * Passes the command line and session id to native code unchanged and returns the native
	 * result code.
	 */
	public int Native_startSC(String commandLine, int sessionId){
		return startSCAND(commandLine, sessionId);
	}
	
	private native int stopSCAND(int sessionId);
	public int Native_stopSC(int sessionId){
		return stopSCAND(sessionId);
	}
	
	/**
	 * The down flag is passed as an int rather than a boolean.
	 */
	private static native void sendExtendedKeyEventAND(int keycode, int metastate, int down);
	public static void Native_sendExtendedKeyEvent(int keycode, int metastate, int down){
		sendExtendedKeyEventAND(keycode, metastate, down);
	}
	
	private static native void sendKeyEventAND(int keycode, int key, int flags, int metastate,
				int UnicodeChar, String KeyCodeString);
	public static void Native_sendKeyEvent(int keycode, int key, int flags, int metastate,
				int UnicodeChar, String KeyCodeString){
		sendKeyEventAND(keycode, key, flags, metastate, UnicodeChar, KeyCodeString);
	}

	private static native void sendTouchEventAND(int inKeyCode, int x, int y);
	public static void Native_sendTouchEvent(int inKeyCode, int x, int y){
		sendTouchEventAND(inKeyCode, x, y);
	}

	/**
	 * -1 means no answer yet. The field is volatile so the polling loop in messageBoxFromNative
	 * sees a result stored by another thread.
	 */
	static volatile int messageBoxResult = -1;
	
	private static native void processDataAvailableAND(int channelProcessor, int channel, int size);
	private static native void processChannelClosedAND(int channelProcessor, int channel, int parent);
	private static native void processConnectionEndedAND(int channelProcessor, int connection, int signal);
	private static native void channelProcessorQuitAND(int channelProcessor);
	
	/**
	 * These values travel in Message.what and choose the native handler in
	 * processChannelProcessorMessage.
	 */
	static final int DataAvailableMessageId = 0;
	static final int ChannelClosedMessageId = 1;
	static final int ConnectionEndedMessageId = 2;
	static final int ChannelProcessorQuitMessageId = 3;
	/**
	 * The three handlers are created lazily on the main looper the first time they are needed,
	 * then reused by every later call.
	 */
	static private Handler channelProcessorEventHandler = null;
	static private Handler messageBoxEventHandler = null;
	static private Handler sslDlgEventHandler = null;

	/**
	 * These are the codes native code passes to getErrorStringFromNative. Each one maps to one
	 * string resource.
	 */
	private static final int AND_EC_SESSION_SHADOW_VERSION_NOT_COMPATIBLE = 1;
	private static final int AND_EC_SESSION_SHADOW_RQST_RSP_NO_TMOUT = 2;
	private static final int AND_EC_SESSION_SHADOW_RQST_RSP_NO_SDOWN_SOON = 3;
	private static final int AND_EC_SESSION_SHADOW_RQST_RSP_NO_SDOWN_NOW = 4;
	private static final int AND_EC_SESSION_SHADOW_RQST_RSP_NO_PGM = 5;
	private static final int AND_EC_SESSION_SHADOW_RQST_RSP_NO_DCON = 6;
	private static final int AND_EC_SESSION_SHADOW_RQST_RSP_NO = 7;
	private static final int AND_EC_SESSION_OWNER_DISCONNECT_TERMINATE = 8;
	private static final int AND_EC_SESSION_OWNER_DISCONNECT_SUSPEND = 9;
	private static final int AND_EC_PTA_FAILED = 10;
	private static final int AND_EC_LOCAL_PTA_NOT_SUPPORTED = 11;
	private static final int AND_EC_NO_DEPENDENT_SERVERS = 12;
	private static final int AND_EC_PTA_NOT_SUPPORTED = 13;
	private static final int AND_EC_CONNECTION_NOT_ALLOWED = 14;
	private static final int AND_EC_SERVER_DISCONNECTED = 15;
	private static final int AND_EC_AUTHENTICATION_FAILED = 16;
	private static final int AND_EC_SESSION_CREATION_FAILURE = 17;
	private static final int AND_EC_ADMIN_SHUTDOWN = 18;
	private static final int AND_EC_MAX_USERS_EXCEEDED = 19;
	
	/**
	 * Turns a native error code into text from the global context's resources. For example, 16
	 * gives the ec_authentication_failed string.
	 */
	public static String getErrorStringFromNative(int id){
		String retString;
		
		switch ( id ){
		case AND_EC_SESSION_SHADOW_VERSION_NOT_COMPATIBLE:   
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_shadow_version_not_compatible); break;
		case AND_EC_SESSION_SHADOW_RQST_RSP_NO_TMOUT:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_shadow_rqst_rsp_no_tmout); break;
		case AND_EC_SESSION_SHADOW_RQST_RSP_NO_SDOWN_SOON:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_shadow_rqst_rsp_no_sdown_soon); break;
		case AND_EC_SESSION_SHADOW_RQST_RSP_NO_SDOWN_NOW:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_shadow_rqst_rps_no_sdown_now); break;
		case AND_EC_SESSION_SHADOW_RQST_RSP_NO_PGM:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_shadow_rqst_rsp_no_pgm); break;
		case AND_EC_SESSION_SHADOW_RQST_RSP_NO_DCON:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_shadow_rqst_rsp_no_dcon); break;		
		case AND_EC_SESSION_SHADOW_RQST_RSP_NO:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_shadow_rqst_rsp_no); break;
		case AND_EC_SESSION_OWNER_DISCONNECT_TERMINATE:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_owner_disconnect_terminate); break;
		case AND_EC_SESSION_OWNER_DISCONNECT_SUSPEND:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_owner_disconnect_suspend); break;
		case AND_EC_PTA_FAILED:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_pta_failed); break;
		case AND_EC_LOCAL_PTA_NOT_SUPPORTED:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_local_pta_not_supported); break;
		case AND_EC_NO_DEPENDENT_SERVERS:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_no_dependent_servers); break;		
		case AND_EC_PTA_NOT_SUPPORTED:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_pta_not_supported); break;
		case AND_EC_CONNECTION_NOT_ALLOWED:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_connection_not_allowed); break;
		case AND_EC_SERVER_DISCONNECTED:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_disconnected); break;
		case AND_EC_AUTHENTICATION_FAILED:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_authentication_failed); break;
		case AND_EC_SESSION_CREATION_FAILURE: 
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_session_creation_failure); break;
		case AND_EC_ADMIN_SHUTDOWN:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_admin_shutdown); break;		
		case AND_EC_MAX_USERS_EXCEEDED:
			retString = UIGGScreenView.m_GlobalContextForNative.getString(R.string.ec_max_users_exceeded); break;						
		// Codes outside 1 to 19, including 0 and negative values, fall through to a fixed,
		// unlocalized string.
		default:
			retString = "Default Error"; break;									
	}
		
		return retString;
	}
	/**
	 * Returns the app's private files directory as an absolute path. It fails if the global
	 * context has not been set yet.
	 */
	public static String getSSLFilePathFromNative(){
		File path = UIGGScreenView.m_GlobalContextForNative.getFilesDir();
		return path.getAbsolutePath();
	}
	
	/**
	 * -1 means the SSL dialog is still pending. showSSLDlgFromNative checks for 1, 2 and 3 once
	 * the wait ends.
	 */
	static volatile int sslDlgResult = -1; 
	static final int SSL_DLG_EVENT_ID = 0; 

	/**
	 * Posts the certificate flags to the main thread to show a UISSLDialog, then blocks until a
	 * result is stored in sslDlgResult.
	 */
	public static boolean showSSLDlgFromNative(boolean validIssuer, boolean validDate, boolean validName, 
						String fileRoot){
		boolean returnValue = false;
		if ( sslDlgEventHandler == null ) {
			 Looper looper = Looper.getMainLooper();
			 sslDlgEventHandler = new Handler(looper) {
                 @Override
                 public void handleMessage(Message msg) {
                	 processSSLDlgMessage(msg);
                 }
			 };
		}
		
		// The result is reset before the message is posted, so an answer left over from an earlier
		// dialog cannot end the wait.
		sslDlgResult = -1;
		Message msg = Message.obtain(sslDlgEventHandler, SSL_DLG_EVENT_ID, 0, 0);
		
		Bundle cpBundle = new Bundle();
		cpBundle.putString("FileRoot", fileRoot);
		cpBundle.putBoolean("Issuer", validIssuer);
		cpBundle.putBoolean("Date", validDate);
		cpBundle.putBoolean("Name", validName);
		
		//  save our bundle stuff into the msg
		msg.setData(cpBundle);
		// After posting, the caller polls every 500 ms. An InterruptedException is printed and the
		// loop carries on waiting.
		sslDlgEventHandler.sendMessage(msg);
		// wait until the dialog has stored its result
		while ( sslDlgResult == -1 ){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Result 2 or 3 triggers a second, blocking message box of type 0 that reports whether the
		// certificate was installed.
		if ( sslDlgResult == 2 ){
			messageBoxFromNative("Certificate Installation", "The certificate was installed.",  0);
		}else if ( sslDlgResult == 3 ){
			messageBoxFromNative("Certificate Installation", "ERROR: Did not install certificate.",  0);
		}

		// Only result 1 yields false. Results 0, 2, 3 and any other stored value yield true.
		if ( sslDlgResult != 1 ){
			returnValue = true;
		}
		
		return returnValue;
	}

	/**
	 * Runs on the main thread and rebuilds the dialog arguments from the bundle keys set in
	 * showSSLDlgFromNative.
	 */
	public static void processSSLDlgMessage(Message msg){
		Bundle cpBundle = msg.getData();
		String fileRoot = cpBundle.getString("FileRoot");
		boolean validIssuer = cpBundle.getBoolean("Issuer");
		boolean validDate = cpBundle.getBoolean("Date");
		boolean validName = cpBundle.getBoolean("Name");
		
		UISSLDialog sslDialog = new UISSLDialog(UIGGScreenView.m_GlobalContextForNative);
		sslDialog.init(validIssuer, validDate, validName, fileRoot);
	}
	
	/**
	 * This sits beside SSL_DLG_EVENT_ID with the same value, which is harmless because each is
	 * sent through its own Handler.
	 */
	static final int MESSAGE_BOX_EVENT_ID = 0; 

	/**
	 * Shows a UIMessageBox on the main thread and returns the value stored in messageBoxResult,
	 * waiting in 500 ms steps until it is no longer -1.
	 */
	public static int messageBoxFromNative(String title, String message, int type){
		if ( messageBoxEventHandler == null ) {
			 Looper looper = Looper.getMainLooper();
			 messageBoxEventHandler = new Handler(looper) {
                 @Override
                 public void handleMessage(Message msg) {
                	 processMessageBoxMessage(msg);
                 }
			 };
		}
		
		messageBoxResult = -1;
		// The box type travels in arg1, while the title and message travel in the bundle.
		Message msg = Message.obtain(messageBoxEventHandler, MESSAGE_BOX_EVENT_ID, type, 0);
		
		Bundle cpBundle = new Bundle();
		cpBundle.putString("Title", title);
		cpBundle.putString("Message", message);
		//  save our bundle stuff into the msg
		msg.setData(cpBundle);
		messageBoxEventHandler.sendMessage(msg);
		// wait until the message box has stored its result
		while ( messageBoxResult == -1 ){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return messageBoxResult;
	}

	/**
	 * Reads back the Title and Message keys and the arg1 type set by messageBoxFromNative.
	 */
	public static void processMessageBoxMessage(Message msg){
		Bundle cpBundle = msg.getData();
		String title = cpBundle.getString("Title");
		String message = cpBundle.getString("Message");
		UIMessageBox mb = new UIMessageBox(UIGGScreenView.m_GlobalContextForNative);
		mb.init(title, message, msg.arg1);
	}
	
	/**
	 * Forwards a dirty rectangle to the screen view so the host can redraw it. m_GGScreenView must
	 * not be null here, unlike in clearBitmapFromNative.
	 */
	public static void invalidateRectFromNative(int left, int top, int right, int bottom){
		UIHostConnecter.m_GGScreenView.invalidateFromHost(left, top, right, bottom);
	}
	
	public static void zoomRectFromNative(int left, int top, int right, int bottom){
		UIHostConnecter.m_GGScreenView.zoomRect(left, top, right, bottom);
	}
	
	
	/**
	 * Gives native code the screen view's bitmap to draw into.
	 */
	public static Bitmap getDrawingBitmapFromNative(){
		return UIHostConnecter.m_GGScreenView.getBitmap();
	}
	
	/**
	 * Reads the DHCP-assigned address from WifiManager and formats the int with
	 * HostDiscoverer.ulong_to_ip_address.
	 */
	public static String getIPAddressFromNative(){
		WifiManager wifi = (WifiManager) UIGGScreenView.m_GlobalContextForNative.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		return HostDiscoverer.ulong_to_ip_address(dhcp.ipAddress);
	}
	
	/**
	 * Runs on the main thread. It unpacks what, arg1, arg2 and the ChannelProcessor bundle key,
	 * then calls the matching native method. Unknown ids are ignored.
	 */
	static void processChannelProcessorMessage(Message msg){
		int messageType = msg.what;
		int channelProcessor = msg.getData().getInt("ChannelProcessor");
		
		if ( messageType == DataAvailableMessageId ) {
			processDataAvailableAND(channelProcessor, msg.arg1, msg.arg2);
		}else if ( messageType == ChannelClosedMessageId ){
			processChannelClosedAND(channelProcessor, msg.arg1, msg.arg2);
		}else if ( messageType == ConnectionEndedMessageId ){
			processConnectionEndedAND(channelProcessor, msg.arg1, msg.arg2);
		}else if ( messageType == ChannelProcessorQuitMessageId ) {
			channelProcessorQuitAND(channelProcessor);
		}
	}
	
	/**
	 * Native code calls this to defer a data-available event to the main thread. It does not
	 * process the data itself.
	 */
	static void processDataAvailableFromNative(int channelProcessor, int channel, int size){
		if ( channelProcessorEventHandler == null ) {
			 Looper looper = Looper.getMainLooper();
			 channelProcessorEventHandler = new Handler(looper) {
                 @Override
                 public void handleMessage(Message msg) {
                	 processChannelProcessorMessage(msg);
                 }
			 };
		}

		// arg1 carries the channel and arg2 carries the size, matching the order
		// processDataAvailableAND expects.
		Message dataAvailableMessage = Message.obtain(channelProcessorEventHandler, 
														DataAvailableMessageId, channel, size);
		
		Bundle cpBundle = new Bundle();
		cpBundle.putInt("ChannelProcessor", channelProcessor);
		dataAvailableMessage.setData(cpBundle);

		channelProcessorEventHandler.sendMessage(dataAvailableMessage);
		
	}
	
	/**
	 * Does nothing when no screen view exists yet.
	 */
	static void clearBitmapFromNative(){
		if ( UIHostConnecter.m_GGScreenView != null ){
			UIHostConnecter.m_GGScreenView.clearBitmap();
		}
	}
	
	/**
	 * Same pattern as processDataAvailableFromNative: arg1 carries the channel and arg2 carries
	 * the parent.
	 */
	static void processChannelClosedFromNative(int channelProcessor, int channel, int parent){
		if ( channelProcessorEventHandler == null ) {
			 Looper looper = Looper.getMainLooper();
			 channelProcessorEventHandler = new Handler(looper) {
                 @Override
                 public void handleMessage(Message msg) {
                	 processChannelProcessorMessage(msg);
                 }
			 };
		}
		Message channelClosedMessage = Message.obtain(channelProcessorEventHandler, ChannelClosedMessageId, channel, parent);
		
		Bundle cpBundle = new Bundle();
		cpBundle.putInt("ChannelProcessor", channelProcessor);
		channelClosedMessage.setData(cpBundle);
		channelProcessorEventHandler.sendMessage(channelClosedMessage);
	}

	/**
	 * arg1 carries the connection and arg2 carries the signal for processConnectionEndedAND.
	 */
	static void processConnectionEndedFromNative(int channelProcessor, int connection, int signal){
		if ( channelProcessorEventHandler == null ) {
			 Looper looper = Looper.getMainLooper();
			 channelProcessorEventHandler = new Handler(looper) {
                 @Override
                 public void handleMessage(Message msg) {
                	 processChannelProcessorMessage(msg);
                 }
			 };
		}
		Message connectionEndedMessage = Message.obtain(channelProcessorEventHandler, ConnectionEndedMessageId, connection, signal);
		
		Bundle cpBundle = new Bundle();
		cpBundle.putInt("ChannelProcessor", channelProcessor);
		
		connectionEndedMessage.setData(cpBundle);
		channelProcessorEventHandler.sendMessage(connectionEndedMessage);
	}
	
	static void channelProcessorQuitFromNative(int channelProcessor){
		if ( channelProcessorEventHandler == null ) {
			 Looper looper = Looper.getMainLooper();
			 channelProcessorEventHandler = new Handler(looper) {
                 @Override
                 public void handleMessage(Message msg) {
                	 processChannelProcessorMessage(msg);
                 }
			 };
		}
		// Both args are 0 because only the channel processor, carried in the bundle, is needed for
		// the quit call.
		Message quitMessage = Message.obtain(channelProcessorEventHandler, ChannelProcessorQuitMessageId, 0, 0);
		
		Bundle cpBundle = new Bundle();
		cpBundle.putInt("ChannelProcessor", channelProcessor);
		quitMessage.setData(cpBundle);
		channelProcessorEventHandler.sendMessage(quitMessage);
	}
	
	static {
		// Loads the five native libraries in this order when the class is initialized, which
		// happens before any native method here can be bound.
		System.loadLibrary("pbr");
		System.loadLibrary("jutl");		
		System.loadLibrary("cs");
		System.loadLibrary("sc");
		System.loadLibrary("dc");
    }
	
}
