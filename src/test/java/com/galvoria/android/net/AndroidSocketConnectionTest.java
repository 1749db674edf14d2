/*
 * Checks that the socket connection wrapper reports the addresses and ports of the socket it
 * wraps, and that its data streams reach the peer in both directions. A loopback server accepts
 * the wrapped socket. After close, the wrapped socket must report itself closed.
 */
package com.galvoria.android.net;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class AndroidSocketConnectionTest {
	@Test
	public void streamsAndAddressesComeFromTheWrappedSocket() throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		// Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
		// client.
		try (ServerSocket server = new ServerSocket(0, 1, lo)) {
			AndroidSocketConnection conn =
					new AndroidSocketConnection(new Socket(lo, server.getLocalPort()));
			try (Socket peer = server.accept()) {
				assertEquals("127.0.0.1", conn.getAddress());
				assertEquals("127.0.0.1", conn.getLocalAddress());
				assertEquals(server.getLocalPort(), conn.getPort());
				// The connection's local port is the port the server side sees as the peer's
				// remote port.
				assertEquals(peer.getPort(), conn.getLocalPort());

				DataOutputStream out = conn.openDataOutputStream();
				out.writeInt(42);
				out.writeUTF("ping");
				// Flushed before the peer reads, so the peer's blocking reads find both values.
				out.flush();
				DataInputStream peerIn = new DataInputStream(peer.getInputStream());
				assertEquals(42, peerIn.readInt());
				assertEquals("ping", peerIn.readUTF());

				new DataOutputStream(peer.getOutputStream()).writeUTF("pong");
				assertEquals("pong", conn.openDataInputStream().readUTF());
			} finally {
				conn.close();
			}
			assertTrue(conn.getSocket().isClosed());
		}
	}
}
