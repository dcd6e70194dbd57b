package com.selvovia.dao;

import com.selvovia.dao.net.Kolona;
import com.selvovia.dao.net.RestInterface;

import java.util.Set;

/**
 * Stvara DAO objekte iz opisa tablica robno servera
 */
public class DAOFactory {

	// adresa servera i sifra poslovnice su postavke (system properties)
	public static String getUrl() {
		return System.getProperty("robno.url", "http://localhost:8080/robno/");
	}

	public static int getSifPoslovnice() {
		return Integer.getInteger("robno.poslovnica", 1);
	}

	public static DAOObjekt getDAOObjekt(String tablica) throws Exception {
		Set<Kolona> kolone = RestInterface.restGetSet(Kolona.class, getUrl() + tablica + "/kolone");
		return new DAOObjekt(tablica, kolone);
	}
}
