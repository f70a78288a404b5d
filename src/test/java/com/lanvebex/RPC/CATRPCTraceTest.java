package com.lanvebex.RPC;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import example.Sample;

/** Tracing switched on by the marker file; read once per JVM, so no marker is tested in CATRPCTraceOffTest */
public class CATRPCTraceTest {
	@Rule public Timeout timeout = Timeout.seconds(30);
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test public void createAndCallAreTracedUnderHome() throws IOException {
		String trace = new String(Files.readAllBytes(Trace(folder, true).toPath()));
		assertTrue(trace, trace.contains("ReadInt :1\n"));	// the new object
		// Add(2, 3) writes 2 and reads back 5.
		assertTrue(trace, trace.contains("Writing an int:2\n"));
		assertTrue(trace, trace.contains("ReadInt :5\n"));
	}

	/**
	 * Points USERPROFILE and user.home at new folders, with or without the marker,
	 * then creates a server object and calls it
	 * @return The trace file under user.home
	 */
	static File Trace(TemporaryFolder folder, boolean marker) throws IOException {
		// newFolder fails on a name it already made, so Trace can run only once per
		// TemporaryFolder.
		File profile = folder.newFolder("profile");
		File home = folder.newFolder("home");
		File user = new File(profile, System.getProperty("user.name"));
		// The marker sits at USERPROFILE/<user.name>/CATVBTServer.trace.
		if (marker) assertTrue(user.mkdir() && new File(user, "CATVBTServer.trace").createNewFile());
		// USERPROFILE is set as a system property, not in the environment.
		System.setProperty("USERPROFILE", profile.getPath());
		System.setProperty("user.home", home.getPath());

		CATRPCPseudoCom.setComRoot("stubs");
		Sample sample = new Sample();
		assertEquals(0, sample.CreateInstance());
		assertEquals(5, sample.Add(2, 3));
		// The trace is written under user.home, not beside the marker.
		return new File(home, "RPCTraceServer");
	}
}
