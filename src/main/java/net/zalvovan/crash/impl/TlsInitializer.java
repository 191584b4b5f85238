/*
 * Installs a process-wide default SSLContext built for TLS 1.2 with the platform's default key and
 * trust managers.
 */
package net.zalvovan.crash.impl;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Last step of installing the TLS factories: makes a TLS 1.2 context the process default, so code
 * that asks SSLContext for its default also gets TLS 1.2. Failure leaves the default as it was.
 */
class TlsInitializer {

	static void initialize() {
		// A missing TLSv1.2 provider or a failed init throws a GeneralSecurityException before
		// setDefault runs.
		try {
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
			SSLContext.setDefault(sslContext);
		} catch (GeneralSecurityException e) {
		}
	}
}
