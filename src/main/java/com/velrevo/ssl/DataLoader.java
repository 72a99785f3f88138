/*
 * Posts form-encoded parameters to a URL over HTTPS with the Apache HttpClient and hands back the
 * raw response. secureLoadData builds a TLS context and wraps it in a socket factory. It registers
 * that factory for the https scheme in one client's connection manager, then builds a second
 * client on that same manager, so the scheme is in place before the POST runs. No state is kept
 * between calls, and each call builds its own clients.
 */
package com.velrevo.ssl;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataLoader {

    public DataLoader() {

    }

    /**
     * Checked exceptions from context setup, URI parsing and the request itself all propagate to
     * the caller; nothing is caught here.
     */
    public HttpResponse secureLoadData(String url, List<NameValuePair> nameValuePair)
            throws IOException, NoSuchAlgorithmException, KeyManagementException,
            URISyntaxException, KeyStoreException, UnrecoverableKeyException {

        // TLS context backed by the platform's default trust managers
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, null, new SecureRandom());

        HttpClient client = new DefaultHttpClient();

        org.apache.http.conn.ssl.SSLSocketFactory sslSocketFactory = new SSLSocketFactory(ctx);
        sslSocketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        ClientConnectionManager clientConnectionManager = client.getConnectionManager();
        SchemeRegistry sr = clientConnectionManager.getSchemeRegistry();
        // Registering under "https" replaces that scheme's entry for port 443 in the registry of
        // the first client's connection manager.
        sr.register(new Scheme("https",sslSocketFactory, 443));

        // The second client shares the first client's connection manager and parameters, so it
        // sees the scheme registered just above.
        DefaultHttpClient sslClient = new DefaultHttpClient(clientConnectionManager, client.getParams());

        // Each name/value pair is percent-encoded as UTF-8 into a body such as a=1&b=x%20y.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
        entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

        // A malformed url surfaces here as URISyntaxException, before any connection is opened.
        HttpPost httpPost = new HttpPost(new URI(url));
        httpPost.setHeader("Accept","application/json");
        httpPost.setEntity(entity);

        // The response is returned unread, so the caller reads its entity.
        return sslClient.execute(httpPost);
    }
}
