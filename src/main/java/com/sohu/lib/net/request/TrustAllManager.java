/*
 * Forwards client checks, server checks and the accepted-issuer list to the first X509TrustManager
 * from the platform's default TrustManagerFactory. The delegate is looked up once, in the
 * constructor. If none is found, both checks throw CertificateException and getAcceptedIssuers
 * returns an empty array.
 */
package com.sohu.lib.net.request;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	private final X509TrustManager defaultTrustManager;

	TrustAllManager(SSLSocketFactoryEx factory) {
		this.defaultTrustManager = findDefaultTrustManager();
	}

	// Certificate checks are delegated to the platform's default trust store
	private static X509TrustManager findDefaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the system's default trust anchors.
			factory.init((KeyStore) null);
			// The first X509 manager is used, and trust managers of other kinds in the array are
			// skipped.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (Exception e) {
			// no default trust manager available; every certificate is rejected
		}
		return null;
	}

	public final void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (this.defaultTrustManager == null)
			throw new CertificateException("No default trust manager available");
		this.defaultTrustManager.checkClientTrusted(chain, authType);
	}

	public final void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (this.defaultTrustManager == null)
			throw new CertificateException("No default trust manager available");
		this.defaultTrustManager.checkServerTrusted(chain, authType);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		if (this.defaultTrustManager == null)
			return new X509Certificate[0];
		return this.defaultTrustManager.getAcceptedIssuers();
	}
}
