package com.lenovo.pleiades.conntek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of ConnTechService, driven through its binder the way 001 uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnTechServiceTest {
	private Pad pad;

	@Before
	public void setUp() throws Exception {
		pad = Pad.bind();
	}

	@After
	public void tearDown() throws Exception {
		pad.close();
	}

	@Test
	public void registerGivesIdsAndARegisteredClientGetsItsCallbacks() throws Exception {
		IConnService service = pad.service;
		Pad.Client a = new Pad.Client();
		int first = service.registerCallback(-1, a);
		int second = service.registerCallback(-1, new Pad.Client());
		assertTrue(first > 10 && first <= 255);
		assertNotEquals(first, second);
		assertTrue(service.unregisterCallback(first));
		// a client that comes back offers its old id and keeps it
		assertEquals(first, service.registerCallback(first, a));
		service.scanTv(first, 1);
		assertTrue(a.await("scan", 5000) != null);
		assertEquals(-1, service.registerCallback(-1, null));
	}
}
