package com.base.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 信任所有证书：服务器为自签证书时，让 HttpsURLConnection 接受任何证书和主机名。
 */
public class FakeX509TrustManager implements X509TrustManager {
	private static SSLContext sslContext;

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	/** 为 HttpsURLConnection 设置默认的信任所有证书的 SSL 工厂与主机名校验 */
	public static synchronized void allowAllSSL() {
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
		try {
			if (sslContext == null) {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[]{new FakeX509TrustManager()}, new SecureRandom());
			}
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
