/*
 * Keeps one process-wide websocket server that the app uses only to push text to projector pages.
 * getInstance creates it lazily under the class lock. stopWebSocketServer and a connection-less
 * onError both clear the shared field, but only while it still points at this object, so an old
 * server never drops a newer one. Creating an instance does not start it; start() must still be
 * called before browsers can connect.
 */
package com.fennetia.pixall_free.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The projector's websocket server on SETTING_WEBSOCKET_SERVER_PORT, on all interfaces. Every
 * browser that opened the projector page is connected here, and broadcast(String) sends a text to
 * all of them. A WebSocketServer can be started only once, so a stopped (or failed) server is
 * dropped and getInstance() then gives a new one.
 */
public class MyWebSocketServer extends WebSocketServer {
	/**
	 * Guarded by the class lock, which getInstance holds because it is a static synchronized
	 * method.
	 */
	private static MyWebSocketServer instance = null;

	synchronized public static MyWebSocketServer getInstance() {
		if (instance == null)
			instance = new MyWebSocketServer();
		return instance;
	}

	private MyWebSocketServer() {
		// An InetSocketAddress given only a port binds the wildcard address.
		super(new InetSocketAddress(Constant.SETTING_WEBSOCKET_SERVER_PORT));
		// Lets a new server bind the port again right after the previous one stopped.
		setReuseAddr(true);
		// Daemon threads don't keep the process alive once the app's other threads have ended.
		setDaemon(true);
	}

	public void stopWebSocketServer() {
		synchronized (MyWebSocketServer.class) {
			if (instance == this)
				instance = null;
		}
		try {
			// Waits up to 1000 ms for open connections to close before shutting down.
			stop(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first address of a non-loopback interface, IPv4 or IPv6 as asked, or "" when there is
	 * none. An IPv6 address is given without its zone suffix.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			// Interfaces and addresses are visited in the order the system lists them, so that
			// order decides which address counts as first.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (addr.isLoopbackAddress())
						continue;
					if (useIPv4 && addr instanceof Inet4Address)
						return addr.getHostAddress();
					if (!useIPv4 && addr instanceof Inet6Address) {
						String sAddr = addr.getHostAddress();
						int delim = sAddr.indexOf('%');
						// Cuts the zone suffix, e.g. "fe80::1%wlan0" becomes "fe80::1".
						return delim < 0 ? sAddr : sAddr.substring(0, delim);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as an error while listing interfaces, falls through to the empty
			// result.
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		// The page only listens; anything it sends is ignored.
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		e.printStackTrace();
		// Without a connection the error is the server's own (e.g. the port could not be bound)
		// and this server has ended, so the next getInstance() makes a new one.
		if (conn == null) {
			synchronized (MyWebSocketServer.class) {
				if (instance == this)
					instance = null;
			}
		}
	}

	@Override
	public void onStart() {
	}
}
