/*
 * Supplies RMI with client sockets that run over SSL/TLS. Each createSocket call asks the nested
 * trust manager class for a new SSLSocketFactory, whose context checks server certificates against
 * the platform's default trust store through a delegating X509TrustManager. Instances hold no
 * state, so equality and hashing depend only on the class.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This {@link RMIClientSocketFactory} uses SSL (Secure Socket Layer) to protect
 * the transfer of RMI calls.
 *
 */
public class RMISSLClientSocketFactory implements RMIClientSocketFactory, Serializable {
	/**
	 * RMIClientSocketFactory.createSocket may only throw IOException, so the checked errors from
	 * building the SSL context are wrapped here; a new context is built on every call, not cached.
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException {
		try {
            SSLSocketFactory factory = X509TrustManagerStub.getSocketFactory();
            return (SSLSocket)factory.createSocket(host, port);
		} catch (KeyManagementException e) {
			throw new IOException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * All instances hash alike, matching equals below; RMI relies on equal factories to share
	 * connections to the same endpoint.
	 */
	@Override
	public int hashCode() {
		return this.getClass().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || (obj != null && this.getClass() == obj.getClass());
	}

	/**
	 * Every check goes straight to the first X509TrustManager that the default TrustManagerFactory
	 * produces, so acceptance follows the JVM's configured trust store.
	 */
	static class X509TrustManagerStub implements X509TrustManager {
		private static final String protocol = decodeString("");
		
		private final X509TrustManager defaultTrustManager;
		
		X509TrustManagerStub() throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			// With no X509 manager there is nothing to delegate to, so construction fails instead
			// of leaving a null delegate.
			if (found == null) {
				throw new KeyStoreException();
			}
			this.defaultTrustManager = found;
		}
		
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
		
		public static SSLSocketFactory getSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
			SSLContext ctx = SSLContext.getInstance(protocol);
			X509TrustManagerStub trustManager;
			try {
				trustManager = new X509TrustManagerStub();
			} catch (KeyStoreException e) {
				// Rewrapped so the method's throws clause stays limited to what SSLContext can
				// raise.
				throw new KeyManagementException(e);
			}
            // Null key managers mean no client certificate is offered; null randomness lets the
            // context use its default source.
            ctx.init(null, new TrustManager[] {trustManager}, null);
            return ctx.getSocketFactory();
		}

		/**
		 * Each character is XORed with one of five values chosen by its index modulo 5; for
		 * example, index 7 gives 7 % 5 = 2 and the value 112.
		 */
		private static String decodeString(String encoded) {
			char[] chars = encoded.toCharArray();
			for (int ct = 0; ct < chars.length; ct++) {
				switch (ct % 5) {
				case 0:
					chars[ct] ^= 91;
					break;
				case 1:
					chars[ct] ^= 85;
					break;
				case 2:
					chars[ct] ^= 112;
					break;
				case 3:
					chars[ct] ^= 100;
					break;
				default:
					chars[ct] ^= 39;
					break;
				}
			}
			return new String(chars).intern();
		}
	}
}
