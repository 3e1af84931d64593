/*
 * Accepts connections on a free local port in a background thread and answers each one on its own
 * thread, so one delayed reply never holds up the next connection. The request itself is never
 * read; every connection gets the same body after the delay.
 */
package com.velderex.MCC_Hardenberg;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A server on a slow line: every request gets the same body, after a delay. */
class SlowServer
{
	private final ServerSocket _socket;

	SlowServer(final int delayMillis, final String body) throws IOException
	{
		_socket = new ServerSocket(0);
		new Thread(() -> {
			try
			{
				while (true)
				{
					Socket connection = _socket.accept();
					new Thread(() -> {
						try (Socket open = connection; OutputStream out = open.getOutputStream())
						{
							Thread.sleep(delayMillis);
							out.write(("HTTP/1.0 200 OK\r\nConnection: close\r\n\r\n" + body + "\n").getBytes(StandardCharsets.UTF_8));
						}
						catch (Exception e)
						{
							// The test is over.
						}
					}).start();
				}
			}
			catch (IOException e)
			{
				// Closed.
			}
		}).start();
	}

	String url()
	{
		return "http://127.0.0.1:" + _socket.getLocalPort() + "/api/";
	}

	/**
	 * Closing the socket makes accept throw, which ends the accept loop. Replies already waiting
	 * are still sent or end in the silent catch.
	 */
	void close() throws IOException
	{
		_socket.close();
	}
}
