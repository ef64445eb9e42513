/*
 * Installs a process-wide default TLS socket factory for HttpsURLConnection and also defines a
 * trust manager type. allowAllSSL builds an SSLContext from the platform's default trust managers
 * and caches them in a static field; instances of this class are not used there. The instance
 * methods accept any chain: the check methods return without throwing, getAcceptedIssuers is empty
 * and the is*Trusted methods return true.
 */
package com.sohu.lib.net.util;

import com.sohu.lib.utils.LogUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HTTPSTrustManager implements X509TrustManager
{
    private static final X509Certificate[] emptyCertificates = new X509Certificate[0];
    private static TrustManager[] trustManagers;
    
    public static void allowAllSSL()
    {
        try
        {
            // The factory's trust managers are built once; each call still creates a fresh TLS
            // context with its own SecureRandom and replaces the default factory.
            if(trustManagers == null)
            {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManagers = factory.getTrustManagers();
            }
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
        }
        catch(NoSuchAlgorithmException e)
        {
            // Failures are only logged, leaving whatever default factory was set before in place.
            LogUtils.e(e);
        }
        catch(KeyManagementException e)
        {
            LogUtils.e(e);
        }
        catch(KeyStoreException e)
        {
            LogUtils.e(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate chain[], String authType)
    {
    }

    @Override
    public void checkServerTrusted(X509Certificate chain[], String authType)
    {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return emptyCertificates;
    }

    public boolean isClientTrusted(X509Certificate chain[])
    {
        return true;
    }

    public boolean isServerTrusted(X509Certificate chain[])
    {
        return true;
    }


}
