/*
 * An SSLSocketFactory decorator: every createSocket overload delegates to the wrapped factory and
 * then passes the result through enableTls, while cipher suite queries go straight to the
 * delegate. isRequired tells callers whether wrapping is worth it on the running Android version.
 */
package net.zalvovan.crash.impl;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a factory and turns on TLS 1.1 and 1.2 on every socket it makes. Those versions exist but
 * are off by default on Android 4.1 to 4.4 (API 16 to 20) only.
 */
class TlsSocketFactory extends SSLSocketFactory {

	private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};
	private final SSLSocketFactory delegate;

	TlsSocketFactory(SSLSocketFactory delegate) {
		this.delegate = delegate;
	}

	static boolean isRequired() {
		// API 16 through 20 inclusive: e.g. 19 gives true, 21 and 15 give false.
		return Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 21;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTls(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTls(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls(delegate.createSocket(address, port, localAddress, localPort));
	}

	private Socket enableTls(Socket socket) {
		// Only SSL sockets are changed; a plain socket from the delegate is returned as is.
		// setEnabledProtocols replaces the whole enabled list, so afterwards only TLS 1.1 and 1.2
		// are on and TLS 1.0 is off for that socket.
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
		}
		return socket;
	}
}
