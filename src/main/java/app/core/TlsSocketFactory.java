/*
 * An SSLSocketFactory that hands socket creation and cipher-suite queries to a delegate factory
 * and wraps each resulting SSLSocket in a TlsSocket sharing one session cache and policy. Every
 * createSocket overload funnels its delegate's socket through wrapSocket. If wrapping fails, the
 * error is logged and the delegate's socket is returned as is.
 */
package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;
    private TlsSessionCache sessionCache;
    private SocketPolicy policy;

    public TlsSocketFactory(SSLSocketFactory delegate, TlsSessionCache sessionCache, SocketPolicy policy){
        this.delegate = delegate;
        this.sessionCache = sessionCache;
        this.policy = policy;
    }

    public final SSLSocketFactory getDelegate(){
        return delegate;
    }

    @Override
    public final String[] getDefaultCipherSuites(){
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites(){
        return delegate.getSupportedCipherSuites();
    }

    private Socket wrapSocket(Socket socket){
        // Only SSLSockets are wrapped; anything else is returned exactly as the delegate produced
        // it.
        if (socket == null || !(socket instanceof SSLSocket)) return socket;
        try {
            return new TlsSocket((SSLSocket) socket, sessionCache, policy);
        } catch (ThreadDeath e){
            throw e;
        } catch (Throwable th){
            // Any other Throwable, Errors included, is logged and the plain socket returned, so
            // the connection still works but without the session cache and policy.
            ErrorLogger.logException(th);
            return socket;
        }
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing connected socket; autoClose is passed through, so the
        // delegate decides whether closing the TLS socket closes the underlying one.
        return wrapSocket(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected socket, still wrapped when the delegate gives an SSLSocket.
        return wrapSocket(delegate.createSocket());
    }
}
