/*
 * Runs the shared Trace helper without the marker file and expects no RPCTraceServer file under
 * user.home.
 */
package com.lanvebex.RPC;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class CATRPCTraceOffTest {
	@Rule public Timeout timeout = Timeout.seconds(30);
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test public void nothingIsTracedWithoutTheMarker() throws IOException {
		assertFalse(CATRPCTraceTest.Trace(folder, false).exists());
	}
}
