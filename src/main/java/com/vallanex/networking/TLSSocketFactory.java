/*
 * Builds SSL sockets from the given context, or the platform default, and before each socket is
 * used adds TLSv1.2 to its enabled protocols when the socket supports it. The protocols already
 * enabled stay in the list beside it.
 */
package com.vallanex.networking;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * Socket factory for the AsyncHttpClient that switches TLSv1.2 on for every SSL socket. Older
 * Android versions support TLSv1.2 but do not enable it by default. Host names are still verified
 * with the library's default verifier.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private static final String TLS_V12 = "TLSv1.2";

    /**
     * A null context (TLSv1.2 missing, see Networking.getSslContext) falls back to the platform
     * default context.
     */
    public TLSSocketFactory(SSLContext sslContext) {
        super(sslContext != null ? sslContext : defaultContext());
    }

    private static SSLContext defaultContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            // Reached only if the platform has no default context; the constructor then throws
            // instead of building a factory.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void prepareSocket(SSLSocket socket) throws IOException {
        super.prepareSocket(socket);
        List<String> supported = Arrays.asList(socket.getSupportedProtocols());
        // Enabling a protocol the socket does not support would be rejected by
        // setEnabledProtocols, so such sockets keep what the parent set.
        if (!supported.contains(TLS_V12)) {
            return;
        }
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
        // be added to.
        List<String> enabled = new ArrayList<>(Arrays.asList(socket.getEnabledProtocols()));
        if (!enabled.contains(TLS_V12)) {
            enabled.add(TLS_V12);
            socket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
    }
}
