/*
 * Runs every test against one Sample session, created by the first @Before and never destroyed.
 * The tests cover refusal of an unknown factory name, passing ints, boxed Integers, strings,
 * string lists and remote proxies, the server calling Java Greeter objects back, and an exception
 * thrown in Invoke reaching the Java caller.
 */
package com.lanvebex.RPC;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import example.Sample;

/**
 * Creating server objects and calling them, and the server calling Java objects back,
 * all in one session of the stand-in server.
 */
public class CATRPCRemoteProxyTest {
	@Rule public Timeout timeout = Timeout.seconds(30);

	/**
	 * Static, so one server object serves all tests whatever their order; create() builds it only
	 * while it is null.
	 */
	static Sample sample;

	@Before public void create() {
		if (sample != null) return;
		CATRPCPseudoCom.setComRoot("stubs");
		sample = new Sample();
		assertEquals(0, sample.CreateInstance());
	}

	@Test public void unknownFactoryIsRefused() {
		CATRPCRemoteProxy unknown = new CATRPCRemoteProxy() {
			// A factory name the server does not know, so CreateInstance answers -1.
			protected String GetRemoteProxyFactoryName() { return "Stub.Unknown"; }
		};
		assertEquals(-1, unknown.CreateInstance());
	}

	@Test public void callsCarryEachValueType() {
		assertEquals(5, sample.Add(2, Integer.valueOf(3)));
		assertEquals("ABC", sample.Upper("abc"));
		CATListOfCATString words = new CATListOfCATString();
		words.list = new CATString[] { new CATString("b"), new CATString("c"), new CATString("a") };
		assertEquals("[a, b, c]", Arrays.toString(sample.Sort(words).list));
		// Method 1 sent by hand: an int and a boxed Integer go out, and the sum is read into an
		// Integer, 4 + 5 giving 9, followed by ResumeRead as in Sample's own methods.
		sample.SendMethod(1);
		sample.connection.Write(4);
		sample.connection.Write(Integer.valueOf(5));
		assertEquals(Integer.valueOf(9), sample.connection.Read(Integer.valueOf(0)));
		sample.connection.ResumeRead();

		Sample twin = sample.Twin(sample);
		assertNotEquals(0, twin.Identifier);
		assertNotEquals(sample.Identifier, twin.Identifier);
		assertEquals(4, twin.Add(2, 2));
		twin.DestroyInstance();
		// A destroyed object or null passed to Twin yields a Sample whose Identifier is 0.
		assertEquals(0, sample.Twin(twin).Identifier);	// no longer a live object
		assertEquals(0, sample.Twin(null).Identifier);
	}

	@Test public void serverCallsJavaBack() {
		Sample.Greeter greeter = new Sample.Greeter();
		assertEquals("Hello, Bob", sample.Call(greeter, "Bob"));
		assertSame(greeter, sample.Back(greeter));

		Sample.Greeter released = new Sample.Greeter();
		assertEquals(0, sample.Release(released));
		// After Release the greeter is no longer among the values of tailletable.
		assertFalse(CATRPCLocalProxy.tailletable.containsValue(released));
	}

	/** A call made while the reading thread serves the server waits until that answer is written */
	@Test public void serverCallsJavaWhileIdle() throws InterruptedException {
		final String[] greeted = new String[1];
		final CountDownLatch entered = new CountDownLatch(1);
		// Records the name, opens the latch and sleeps 500 ms, so the server's call is still
		// running when the main thread calls Upper.
		Sample.Greeter greeter = new Sample.Greeter() {
			protected String Greet(String name) {
				greeted[0] = name;
				entered.countDown();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
				return super.Greet(name);
			}
		};
		assertEquals(5, sample.Add(2, 3));
		assertEquals(0, sample.CallLater(greeter, "Ada"));
		// Only once Greet has been entered is Upper sent, so it overlaps the callback.
		assertTrue(entered.await(5, TimeUnit.SECONDS));
		assertEquals("X", sample.Upper("x"));
		assertEquals("Ada", greeted[0]);
	}

	@Test public void invokeThatThrowsReachesTheCaller() {
		try {
			// The empty name makes Greet throw.
			sample.Call(new Sample.Greeter(), "");
			fail("Invoke did not throw");
		} catch (IllegalArgumentException e) {
			// The server's LastError reports the same message as the exception thrown on the Java
			// side.
			assertEquals(e.getMessage(), sample.LastError());
		}
	}
}
