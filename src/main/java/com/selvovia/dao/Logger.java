package com.selvovia.dao;

/**
 * Zapisivanje poruka i iznimki na standardni izlaz za greske
 */
public class Logger {

	public static void log(String poruka) {
		System.err.println(poruka);
	}

	public static void log(String poruka, Exception e) {
		System.err.println(poruka);
		if (e != null) {
			e.printStackTrace();
		}
	}
}
