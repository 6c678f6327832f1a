/*
 * Installs one process-wide TLS context whose trust manager hands server checks to the platform's
 * default X509 trust manager, so certificate chains are judged as the system judges them.
 * allowAllSSL builds the context once and sets its socket factory as the HttpsURLConnection
 * default, which affects connections opened afterwards. Hostname verification is left unchanged.
 */
package com.base.utils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 为 HttpsURLConnection 设置 SSL：服务器证书与主机名按系统默认方式校验。
 */
public class FakeX509TrustManager implements X509TrustManager {
	/**
	 * Created on the first allowAllSSL call and reused by every later call.
	 */
	private static SSLContext sslContext;
	private static X509TrustManager systemTrustManager;

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			// Failures in the lookup, such as no X509 manager being found, are rewrapped as
			// CertificateException, so the handshake fails with the expected exception type.
			defaultTrustManager().checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException(e);
		}
	}

	/** The system's trust manager, looked up once and kept for every later handshake. */
	private static synchronized X509TrustManager defaultTrustManager() throws Exception {
		if (systemTrustManager == null) {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				// Keeps the first X509 manager the factory returns and ignores any later ones.
				if (systemTrustManager == null && tm instanceof X509TrustManager) {
					systemTrustManager = (X509TrustManager) tm;
				}
			}
			if (systemTrustManager == null) {
				throw new IllegalStateException("No X509TrustManager");
			}
		}
		return systemTrustManager;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	/** 为 HttpsURLConnection 设置默认的 SSL 工厂；主机名校验保持系统默认 */
	public static synchronized void allowAllSSL() {
		try {
			if (sslContext == null) {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[]{new FakeX509TrustManager()}, new SecureRandom());
			}
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			// Setup errors reach the caller as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
