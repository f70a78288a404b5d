/*
 * Checks that creating a Sample starts a server session only when a com root is set and the server
 * connects, that the session binds its server socket on a free port, and that destroying the last
 * live server object ends the session. Each test that opens a session ends by waiting until
 * CATRPCPseudoCom.connection is null, so the next test begins with no session.
 */
package com.lanvebex.RPC;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import example.Sample;

/**
 * Starting the server through CATRPCPseudoCom, and ending its session.
 * Each test leaves no session behind, whatever their order.
 */
public class CATRPCPseudoComTest {
	@Rule public Timeout timeout = Timeout.seconds(30);
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test public void startsServerOnlyWithComRootOnFirstFreePort() throws IOException, InterruptedException {
		// With no com root, CreateInstance answers -1.
		CATRPCPseudoCom.setComRoot(null);
		assertEquals(-1, new Sample().CreateInstance());

		CATRPCPseudoCom.setComRoot("stubs");
		// Finds the first free port from 3000 upward and holds it, so the session must bind
		// another; if 3000 is free, the test holds 3000 and expects 3001.
		int port = 3000;
		while (!Free(port)) port++;
		try (ServerSocket held = new ServerSocket(port)) {
			Sample sample = new Sample();
			assertEquals(0, sample.CreateInstance());
			assertEquals(port + 1, sample.connection.servSock.getLocalPort());
			assertEquals(InetAddress.getLocalHost(), sample.connection.servSock.getInetAddress());
			sample.DestroyInstance();
			// Waiting inside the try keeps the held port bound until the session has ended.
			WaitForEnd();
		}
	}

	@Test public void lastDestroyEndsTheSession() throws InterruptedException {
		CATRPCPseudoCom.setComRoot("stubs");
		Sample sample = new Sample();
		assertEquals(0, sample.CreateInstance());
		// Twin makes a second server object, so destroying it leaves sample live.
		sample.Twin(sample).DestroyInstance();
		assertEquals(5, sample.Add(2, 3));	// not the last object: the session goes on
		CATRPCRemoteConnection first = sample.connection;
		sample.DestroyInstance();
		WaitForEnd();

		Sample again = new Sample();
		assertEquals(0, again.CreateInstance());
		// A new session brings a new connection object.
		assertNotSame(first, again.connection);
		assertEquals(5, again.Add(2, 3));
		again.DestroyInstance();
		WaitForEnd();
	}

	@Test public void serverThatEndsBeforeConnectingIsRefused() throws IOException {
		File server = new File(folder.newFolder("code", "bin"), "CATVBTRemoteServer.exe");
		// Placed at code/bin under the com root, this script exits with status 3 without ever
		// connecting, so CreateInstance must answer -1.
		Files.write(server.toPath(), "#!/bin/sh\nexit 3\n".getBytes());
		assertTrue(server.setExecutable(true));
		CATRPCPseudoCom.setComRoot(folder.getRoot().getPath());
		assertEquals(-1, new Sample().CreateInstance());
	}

	/**
	 * True when a ServerSocket can bind the port; try-with-resources closes it again at once.
	 */
	private static boolean Free(int port) {
		try (ServerSocket s = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Waits for the server to exit, which CATRPCPseudoCom sees and drops the connection */
	private static void WaitForEnd() throws InterruptedException {
		while (CATRPCPseudoCom.connection != null) Thread.sleep(50);
	}
}
