/*
 * Installs TLS-capable socket factories process-wide when TlsSocketFactory.isRequired reports a
 * need. It first swaps the Socket implementation factory for a ReflectiveSocketImplFactory. Only
 * when that factory can create an implementation does it wrap in TlsSocketFactory the default
 * HttpsURLConnection factory, the factory held inside Apache's default SSLSocketFactory and
 * OkHttp's default factory field, and then call TlsInitializer.initialize. Failures are caught,
 * which leaves the earlier factories in place.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class SslCompat {

	public static void init(Context context) {
		if (TlsSocketFactory.isRequired()) {
			installSocketFactory();
		}
	}

	/**
	 * Finds the field of type javax SSLSocketFactory inside Apache's shared default
	 * SSLSocketFactory through ReflectionUtils and returns its value, or null if access is
	 * refused.
	 */
	private static SSLSocketFactory getApacheSslSocketFactory() {
		final org.apache.http.conn.ssl.SSLSocketFactory defaultSocketFactory = org.apache.http.conn.ssl.SSLSocketFactory
				.getSocketFactory();
		SSLSocketFactory sslSocketFactory = null;
		try {
			final Field sslSocketFactoryField = ReflectionUtils
					.findFieldByType(
							org.apache.http.conn.ssl.SSLSocketFactory.class,
							SSLSocketFactory.class);
			sslSocketFactory = (SSLSocketFactory) sslSocketFactoryField
					.get(defaultSocketFactory);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return sslSocketFactory;
	}

	/**
	 * Writes a replacement into that same field of the shared Apache default instance; a null
	 * argument is ignored.
	 */
	private static void setApacheSslSocketFactory(
			SSLSocketFactory sslSocketFactory) {
		if (sslSocketFactory == null) {
			return;
		}
		final org.apache.http.conn.ssl.SSLSocketFactory defaultSocketFactory = org.apache.http.conn.ssl.SSLSocketFactory
				.getSocketFactory();
		try {
			final Field sslSocketFactoryField = ReflectionUtils
					.findFieldByType(
							org.apache.http.conn.ssl.SSLSocketFactory.class,
							SSLSocketFactory.class);
			sslSocketFactoryField.set(defaultSocketFactory, sslSocketFactory);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the factory of a freshly initialized default TLS context and falls back to
	 * HttpsURLConnection's current default when that context cannot be created. The same wrapped
	 * instance goes to HttpsURLConnection and into OkHttp's defaultSslSocketFactory field, and a
	 * missing OkHttp class or field is ignored.
	 */
	private static void installTlsFactory() {
		SSLSocketFactory cachedDefaultSSLSocketFactory = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
			cachedDefaultSSLSocketFactory = sslContext.getSocketFactory();
		} catch (KeyManagementException e) {
		} catch (NoSuchAlgorithmException e) {
		}

		final TlsSocketFactory default_instance;
		if (cachedDefaultSSLSocketFactory == null) {
			default_instance = new TlsSocketFactory(
					HttpsURLConnection.getDefaultSSLSocketFactory());
		} else {
			default_instance = new TlsSocketFactory(
					cachedDefaultSSLSocketFactory);
		}

		HttpsURLConnection.setDefaultSSLSocketFactory(default_instance);

		final SSLSocketFactory apacheSslSocketFactory = SslCompat
				.getApacheSslSocketFactory();
		if (apacheSslSocketFactory != null)
			SslCompat.setApacheSslSocketFactory(new TlsSocketFactory(
					apacheSslSocketFactory));

		try {
			final Class<?> okhttp = Class
					.forName("com.squareup.okhttp.OkHttpClient");
			if (okhttp != null) {
				final Field sslFactory = okhttp
						.getDeclaredField("defaultSslSocketFactory");
				sslFactory.setAccessible(true);
				sslFactory.set(new OkHttpClient(), default_instance);
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		TlsInitializer.initialize();
	}

	// Replaces the socket implementation factory and, if that succeeds,
	// installs the TLS socket factories.
	private static void installSocketFactory() {

		// Stays false unless a reflective factory reports it can create an implementation and is
		// set, and any IOException also leaves it false.
		boolean created_default_instance = false;

		// Reads Socket's static SocketImplFactory field, hence the null target; null means no
		// custom factory is set.
		final SocketImplFactory factory = (SocketImplFactory) ReflectionUtils.getFieldValue(
				ReflectionUtils.findFieldByType(Socket.class, SocketImplFactory.class), null);
		if (factory != null) {
			try {
				final ReflectiveSocketImplFactory ref_factory = new ReflectiveSocketImplFactory(
						factory);
				created_default_instance = ref_factory.canCreateImpl();
				if (created_default_instance)
					Socket.setSocketImplFactory(ref_factory);
			} catch (IOException e) {
				created_default_instance = false;
			}
		} else {
			// With no factory set, a throwaway Socket is created only to learn the class of its
			// default SocketImpl, which is then handed to the reflective factory.
			final Object initialSocketImpl = ReflectionUtils.getFieldValue(
					ReflectionUtils.findFieldByType(Socket.class, SocketImpl.class),
					new Socket());
			if (initialSocketImpl != null) {
				try {
					final ReflectiveSocketImplFactory ref_factory = new ReflectiveSocketImplFactory(
							initialSocketImpl.getClass());
					created_default_instance = ref_factory
							.canCreateImpl();
					if (created_default_instance) {
						Socket.setSocketImplFactory(new ReflectiveSocketImplFactory(
								initialSocketImpl.getClass()));
					}
				} catch (IOException e) {
					created_default_instance = false;
				}
			}
		}

		// The TLS factories are installed only after the socket factory swap succeeded.
		if (created_default_instance)
			installTlsFactory();

	}

}
