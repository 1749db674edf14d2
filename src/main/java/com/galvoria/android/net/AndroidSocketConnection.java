/*
 * Adapts a plain java.net.Socket to the SocketConnection interface so code written against that
 * interface can use an already-connected socket. The address and port getters and the raw stream
 * openers forward to the wrapped socket, the data-stream openers wrap those raw streams, and close
 * shuts the socket itself.
 */
package com.galvoria.android.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.SocketConnection;

public class AndroidSocketConnection implements SocketConnection {

	private Socket socket;
	
	/**
	 * Takes an already-connected socket and owns it from here on, since close() closes it.
	 */
	public AndroidSocketConnection(Socket sock){
		socket = sock;
	}
	
	

	public String getAddress() throws IOException {
		// Remote peer's address as a dotted or IPv6 text form, taken from the socket's remote
		// InetAddress.
		return socket.getInetAddress().getHostAddress();
	}

	public String getLocalAddress() throws IOException {
		return socket.getLocalAddress().getHostAddress();
	}

	public int getLocalPort() throws IOException {
		return socket.getLocalPort();
	}



	public int getPort() throws IOException {
		return socket.getPort();
	}

	public int getSocketOption(byte option) throws IllegalArgumentException,
			IOException {
		return 0;
	}

	public void setSocketOption(byte option, int value)
			throws IllegalArgumentException, IOException {

	}

	/**
	 * Each call wraps a fresh call to openInputStream, so it reads from the same underlying socket
	 * stream.
	 */
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	public void close() throws IOException {
		socket.close();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}



	/**
	 * Exposes the wrapped socket for callers that need options or calls the interface lacks.
	 */
	public Socket getSocket() {
		return socket;
	}

}
