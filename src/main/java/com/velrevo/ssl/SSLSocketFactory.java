package com.velrevo.ssl;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

/**
 * An Apache HttpClient socket factory whose sockets come from the given SSLContext.
 */
public class SSLSocketFactory extends org.apache.http.conn.ssl.SSLSocketFactory {

    /**
     * Every socket this factory makes comes from this context's socket factory.
     */
    private final SSLContext sslContext;

    public SSLSocketFactory(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // The (KeyStore) constructor is in both Android's and httpclient's class; the sockets are
        // made by the overrides below, from sslContext.
        super((KeyStore) null);
        this.sslContext = sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns a socket that is not yet connected.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket. With autoClose set, closing the TLS socket
        // also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
