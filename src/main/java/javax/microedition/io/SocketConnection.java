/*
 * Declares a MIDP stream socket: option codes for setting and reading socket options, the local
 * and remote endpoints, byte or data streams in each direction, and close.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The MIDP stream socket connection.
 */
public interface SocketConnection {

	/**
	 * These byte values are what the option argument of setSocketOption and getSocketOption takes;
	 * implementations select the option by them.
	 */
	byte DELAY = 0;
	byte LINGER = 1;
	byte KEEPALIVE = 2;
	byte RCVBUF = 3;
	byte SNDBUF = 4;

	/**
	 * Declared to throw IllegalArgumentException for an option or value the implementation does
	 * not accept.
	 */
	void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;

	int getSocketOption(byte option) throws IllegalArgumentException, IOException;

	String getLocalAddress() throws IOException;

	int getLocalPort() throws IOException;

	String getAddress() throws IOException;

	int getPort() throws IOException;

	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	void close() throws IOException;
}
