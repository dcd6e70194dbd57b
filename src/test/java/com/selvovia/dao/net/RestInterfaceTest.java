/*
 * Tests RestInterface against a RobnoStub started once for the class on a free port, and against a
 * small HttpServer that fails on purpose. The first test runs POST, GET, PUT, query and DELETE on
 * the artikl table, and each step checks the row count left by the last. The second test checks
 * how error statuses become RuntimeExceptions and how many attempts are made. A logged user is
 * static state, so the first test clears it when done.
 */
package com.selvovia.dao.net;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvovia.dao.ValueObject;
import com.selvovia.stub.RobnoStub;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RestInterfaceTest {

	static RobnoStub stub;
	static String url;

	@BeforeClass
	public static void pokreniServer() throws Exception {
		stub = new RobnoStub(0);
		url = "http://127.0.0.1:" + stub.getPort() + "/robno/";
	}

	@AfterClass
	public static void zaustaviServer() throws Exception {
		stub.zaustavi();
	}

	@Test
	public void sviPoziviPremaServeru() throws Exception {
		Korisnik korisnik = new Korisnik();
		korisnik.setUuid(UUID.randomUUID());
		RestInterface.setLoggedUser(korisnik);

		ValueObject vo = new ValueObject();
		vo.setValue("naziv", "Šljiva");
		vo.setValue("sifra_grupa", 3);
		// The stub returns the generated key, so this new row's sifra comes back as a string.
		String sifra = RestInterface.restPost(vo, url + "artikl");
		vo.setValue("naziv", "Kruska");
		// restPost also takes raw JSON bytes. The second insert gets key 3, so the table held one
		// seeded row before these two inserts, and the count of 3 checked below confirms it.
		assertEquals("3", RestInterface.restPost(new ObjectMapper().writeValueAsBytes(vo), url + "artikl"));

		ValueObject red = RestInterface.restGet(ValueObject.class, url + "artikl/" + sifra);
		assertEquals("Šljiva", red.getValue("naziv"));
		// The stub copies the X-robno-auth header into created_by, so this shows the logged user's
		// UUID travels in that header.
		assertEquals(korisnik.getUuid().toString(), red.getValue("created_by"));
		assertEquals(3, RestInterface.restGetList(ValueObject.class, url + "artikl").size());
		assertEquals(2, RestInterface.restGetSet(Kolona.class, url + "grupa/kolone").size());

		red.setValue("kolicina", 7);
		// PUT answers with the number of changed rows, here 1.
		assertEquals("1", RestInterface.restPut(red, url + "artikl"));
		Upit upit = new Upit();
		upit.setUpit("SELECT * FROM artikl WHERE naziv = 'Šljiva' AND kolicina = 7");
		Rezultat rez = RestInterface.restQueryAsPost(Rezultat.class, upit, url + "artikl/upit");
		assertEquals(1, rez.getVelicina());
		assertEquals(sifra, rez.getPodaci().get(0).getSifra().toString());
		// The query and the GET both select every column, so their column counts must agree.
		assertEquals(red.getKolone().length, rez.getKolone().length);

		assertEquals("1", RestInterface.restDelete(url + "artikl/" + sifra));
		assertEquals(2, RestInterface.restGetList(ValueObject.class, url + "artikl").size());
		// Clears the static user so it does not leak into other tests.
		RestInterface.setLoggedUser(null);
	}

	/**
	 * The timeout turns an endless retry loop into a failure instead of a hung build.
	 */
	@Test(timeout = 60000)
	public void greskeServera() throws Exception {
		try {
			RestInterface.restGet(ValueObject.class, url + "artikl/999");
			fail();
		} catch (RuntimeException e) {
			// The message is passed as the assertion text so the real text shows on failure.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Request not value status code returned: 404"));
		}

		// server koji prvi put odgovori 500, a zatim 200; na /greska uvijek 500
		AtomicInteger pozivi = new AtomicInteger();
		AtomicInteger greske = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/greska", ex -> {
			greske.incrementAndGet();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.createContext("/", ex -> {
			byte[] tijelo = "ok".getBytes();
			ex.sendResponseHeaders(pozivi.incrementAndGet() == 1 ? 500 : 200, tijelo.length);
			ex.getResponseBody().write(tijelo);
			ex.close();
		});
		server.start();
		try {
			assertEquals("ok", RestInterface.restPost(new byte[0], "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
			// Two calls mean exactly one retry followed the first 500.
			assertEquals(2, pozivi.get());
			try {
				RestInterface.restPost(new byte[0], "http://127.0.0.1:" + server.getAddress().getPort() + "/greska");
				fail();
			} catch (RuntimeException e) {
				// A constant 500 gets five attempts in all before restPost throws.
				assertEquals(5, greske.get());
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}

		// neispravan upit uvijek daje 500: ponavljanje mora zavrsiti greskom, a ne zastati
		Upit upit = new Upit();
		// Not valid SQL: the stub fails to prepare it and answers 500 with the database message.
		upit.setUpit("SELEKT");
		try {
			RestInterface.restQueryAsPost(Rezultat.class, upit, url + "artikl/upit");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Internal server error status code returned: 500"));
		}
	}
}
