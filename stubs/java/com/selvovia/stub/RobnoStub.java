/*
 * Zamjena (stand-in) robno servera, za testove i primjer; nije pravi robno server.
 * Mali HTTP server (com.sun.net.httpserver) na 127.0.0.1 koji posao s podacima
 * predaje H2 bazi u memoriji, izgradjenoj iz stubs/robno.sql.
 * Pokretanje: RobnoStub [port], port 8080 ako nije zadan.
 */
package com.selvovia.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvovia.dao.ValueObject;
import com.selvovia.dao.net.Kolona;
import com.selvovia.dao.net.Rezultat;
import com.selvovia.dao.net.Upit;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RobnoStub {

	private final ObjectMapper mapper = new ObjectMapper();
	private final Connection veza;
	private final HttpServer server;

	public static void main(String[] args) throws Exception {
		RobnoStub stub = new RobnoStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Zamjena robno servera slusa na http://127.0.0.1:" + stub.getPort() + "/robno/");
	}

	public RobnoStub(int port) throws Exception {
		veza = DriverManager.getConnection(
				"jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE;INIT=RUNSCRIPT FROM 'classpath:/robno.sql'");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/robno/", this::obradi);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void zaustavi() throws SQLException {
		server.stop(0);
		veza.close();
	}

	private synchronized void obradi(HttpExchange ex) throws IOException {
		int status = 200;
		Object odgovor;
		try {
			String[] put = ex.getRequestURI().getPath().substring("/robno/".length()).split("/");
			String tablica = put[0];
			String dalje = put.length > 1 ? put[1] : null;
			String metoda = ex.getRequestMethod();
			List<Kolona> kolone = kolone(tablica);
			if (kolone.isEmpty()) {
				status = 404;
				odgovor = "Nepoznata tablica " + tablica;
			} else if ("kolone".equals(dalje)) {
				odgovor = kolone;
			} else if ("upit".equals(dalje)) {
				Upit upit = mapper.readValue(ex.getRequestBody(), Upit.class);
				odgovor = citaj(veza.prepareStatement(upit.getUpit()), upit.getLimit());
			} else if (dalje == null && metoda.equals("GET")) {
				odgovor = citaj(veza.prepareStatement("SELECT * FROM " + tablica), 0).getPodaci();
			} else if (dalje == null) {
				odgovor = pisi(tablica, kolone, ex, metoda.equals("POST"));
			} else {
				String sql = (metoda.equals("DELETE") ? "DELETE" : "SELECT *") + " FROM " + tablica + " WHERE sifra = ?";
				PreparedStatement ps = veza.prepareStatement(sql);
				ps.setString(1, dalje);
				if (metoda.equals("DELETE")) {
					odgovor = ps.executeUpdate();
				} else {
					List<ValueObject> redovi = citaj(ps, 1).getPodaci();
					status = redovi.isEmpty() ? 404 : 200;
					odgovor = redovi.isEmpty() ? "Nema retka " + dalje : redovi.get(0);
				}
			}
		} catch (Exception e) {
			status = 500;
			odgovor = e.getMessage();
		}
		byte[] tijelo = (odgovor instanceof String ? (String) odgovor : mapper.writeValueAsString(odgovor))
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, tijelo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(tijelo);
		}
	}

	// kolone tablice iz JDBC metapodataka, redom
	private List<Kolona> kolone(String tablica) throws SQLException {
		DatabaseMetaData md = veza.getMetaData();
		Map<String, String> strane = new HashMap<String, String>();
		try (ResultSet rs = md.getImportedKeys(null, "public", tablica)) {
			while (rs.next()) {
				strane.put(rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"));
			}
		}
		List<Kolona> kolone = new ArrayList<Kolona>();
		try (ResultSet rs = md.getColumns(null, "public", tablica, null)) {
			while (rs.next()) {
				Kolona k = new Kolona();
				k.setNaziv(rs.getString("COLUMN_NAME"));
				k.setTip(rs.getInt("DATA_TYPE"));
				k.setNulabilna(rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
				k.setDefaultVrijednost(rs.getString("COLUMN_DEF"));
				k.setNapomena(rs.getString("REMARKS"));
				k.setFkTablica(strane.get(k.getNaziv()));
				kolone.add(k);
			}
		}
		return kolone;
	}

	private Rezultat citaj(PreparedStatement ps, int limit) throws SQLException {
		if (limit > 0) {
			ps.setMaxRows(limit);
		}
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		String[] kolone = new String[md.getColumnCount()];
		int[] tipovi = new int[kolone.length];
		for (int i = 0; i < kolone.length; i++) {
			kolone[i] = md.getColumnLabel(i + 1);
			tipovi[i] = md.getColumnType(i + 1);
		}
		List<ValueObject> redovi = new ArrayList<ValueObject>();
		while (rs.next()) {
			ValueObject vo = new ValueObject(kolone, tipovi);
			for (int i = 0; i < kolone.length; i++) {
				Object v = rs.getObject(i + 1);
				// datumi putuju kao milisekunde
				vo.setValue(kolone[i], v instanceof java.util.Date ? (Object) ((java.util.Date) v).getTime() : v);
			}
			redovi.add(vo);
		}
		ps.close();
		Rezultat rez = new Rezultat();
		rez.setPodaci(redovi);
		rez.setVelicina(redovi.size());
		rez.setKolone(kolone);
		rez.setTipoviKolona(tipovi);
		return rez;
	}

	// POST upisuje novi redak i vraca njegovu sifru, PUT mijenja redak s tom sifrom
	private Object pisi(String tablica, List<Kolona> kolone, HttpExchange ex, boolean novi) throws Exception {
		ValueObject vo = mapper.readValue(ex.getRequestBody(), ValueObject.class);
		String korisnik = ex.getRequestHeaders().getFirst("X-robno-auth");
		List<String> nazivi = new ArrayList<String>();
		List<Object> vrijednosti = new ArrayList<Object>();
		Object sifra = null;
		for (Kolona k : kolone) {
			Object v = null;
			for (Map.Entry<String, Object> e : vo.getPodaci().entrySet()) {
				if (e.getKey().equalsIgnoreCase(k.getNaziv())) {
					v = e.getValue();
				}
			}
			if (k.getNaziv().equals(novi ? "created_by" : "updated_by")) {
				v = korisnik;
			}
			if (!novi && k.getNaziv().equals("sifra")) {
				sifra = v;
			} else if (v != null) {
				if ((k.getTip() == Types.DATE || k.getTip() == Types.TIMESTAMP) && v instanceof Number) {
					v = new Timestamp(((Number) v).longValue());
				}
				nazivi.add("\"" + k.getNaziv() + "\"");
				vrijednosti.add(v);
			}
		}
		String sql = novi
				? "INSERT INTO " + tablica + " (" + String.join(", ", nazivi) + ") VALUES ("
						+ "?, ".repeat(nazivi.size()).replaceAll(", $", "") + ")"
				: "UPDATE " + tablica + " SET " + String.join(" = ?, ", nazivi) + " = ? WHERE sifra = ?";
		try (PreparedStatement ps = veza.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < vrijednosti.size(); i++) {
				ps.setObject(i + 1, vrijednosti.get(i));
			}
			if (!novi) {
				ps.setObject(vrijednosti.size() + 1, sifra);
			}
			int broj = ps.executeUpdate();
			ResultSet kljuc = ps.getGeneratedKeys();
			return novi && kljuc.next() ? kljuc.getObject(1) : broj;
		}
	}
}
