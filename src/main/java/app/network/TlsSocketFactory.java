/*
 * Wraps another SSLSocketFactory so that each SSL socket it creates has only TLSv1.1 and TLSv1.2
 * enabled. Every createSocket overload forwards its arguments unchanged to the delegate and passes
 * the result through enableTls. The cipher-suite queries forward unchanged. getDefault builds the
 * delegate from an SSLContext that uses the platform's default keys and trust, and HttpClient
 * installs the result on its HTTPS connections. Each method first offers its call to
 * ChangeDispatcher and returns the dispatched result when it is handled.
 */
package app.network;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
	public static ChangeHolder quickRedirect;
	
	/**
	 * Does all the socket creation; it is never null-checked, so a null delegate fails on the
	 * first call.
	 */
	private SSLSocketFactory delegate;

	public TlsSocketFactory(SSLSocketFactory sslSocketFactory) {
		delegate = sslSocketFactory;
	}

	/**
	 * setEnabledProtocols replaces the whole list, so protocols that were enabled by default, such
	 * as TLSv1, are turned off. A null socket or a non-SSL socket is returned untouched.
	 */
	private Socket enableTls(Socket socket) {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] { socket },
				this, quickRedirect, false, 127,
				new Class[] { Socket.class }, Socket.class);
		if (dispatch.handled) {
			return (Socket) dispatch.result;
		}
		if ((socket != null) && (socket instanceof SSLSocket)) {
			((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.1",
					"TLSv1.2" });
		}
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// The socket is not yet connected, so the restriction is in place before any handshake.
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this,
				quickRedirect, false, 121, new Class[0], Socket.class);
		if (dispatch.handled) {
			return (Socket) dispatch.result;
		}
		return enableTls(this.delegate.createSocket());
	}

	@Override
	public String[] getDefaultCipherSuites() {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this,
				quickRedirect, false, 119, new Class[0], String[].class);
		if (dispatch.handled) {
			return (String[]) dispatch.result;
		}
		return this.delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], this,
				quickRedirect, false, 120, new Class[0], String[].class);
		if (dispatch.handled) {
			return (String[]) dispatch.result;
		}
		return this.delegate.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over an existing socket. When autoClose is true, closing the result also closes
	 * the given socket.
	 */
	@Override
	public Socket createSocket(Socket socket, String host,
			int port, boolean autoClose) throws IOException {
		// The boolean reaches the dispatcher as a Byte of 1 or 0, while the type array lists
		// boolean.class.
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] {
				socket, host, new Integer(port),
				new Byte(autoClose ? (byte) 1 : (byte) 0) }, this,
				quickRedirect, false, 122, new Class[] {
				Socket.class, String.class, int.class, boolean.class },
				Socket.class);
		if (dispatch.handled) {
			return (Socket) dispatch.result;
		}
		return enableTls(delegate.createSocket(socket, host,
				port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port)
			throws IOException {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] {
				host, new Integer(port) }, this, quickRedirect,
				false, 123, new Class[] { String.class, int.class },
				Socket.class);
		if (dispatch.handled) {
			return (Socket) dispatch.result;
		}
		// The delegate resolves the host name and connects.
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port,
			InetAddress localHost, int localPort) throws IOException {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] {
				host, new Integer(port), localHost,
				new Integer(localPort) }, this, quickRedirect, false, 124,
				new Class[] { String.class, int.class, InetAddress.class,
						int.class }, Socket.class);
		if (dispatch.handled) {
			return (Socket) dispatch.result;
		}
		// The local address and port bind the client side of the socket.
		return enableTls(delegate.createSocket(host, port,
				localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port)
			throws IOException {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] {
				host, new Integer(port) }, this, quickRedirect,
				false, 125, new Class[] { InetAddress.class, int.class },
				Socket.class);
		if (dispatch.handled) {
			return (Socket) dispatch.result;
		}
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] {
				address, new Integer(port), localAddress,
				new Integer(localPort) }, this, quickRedirect, false, 126,
				new Class[] { InetAddress.class, int.class, InetAddress.class,
						int.class }, Socket.class);
		if (dispatch.handled) {
			return (Socket) dispatch.result;
		}
		return enableTls(delegate.createSocket(address, port,
				localAddress, localPort));
	}

	public static TlsSocketFactory getDefault() {
		// As a static method it passes null as the instance and true as the flag, where the
		// instance methods pass this and false.
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[0], null,
				quickRedirect, true, 118, new Class[0], TlsSocketFactory.class);
		if (dispatch.handled) {
			return (TlsSocketFactory) dispatch.result;
		}
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null arguments make the context use the installed default key managers, trust
			// managers and random source.
			sslContext.init(null, null, null);
			// A new context and factory are built on each call; nothing is cached.
			return new TlsSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		// A null result makes HttpClient keep the platform's default socket factory.
		return null;
	}
}
