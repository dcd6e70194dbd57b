/*
 * Turns a column, value, type and mode into SQL WHERE text, either a prefix match with LIKE or an
 * equality that quotes only character types.
 */
package com.selvovia.dao;

import java.sql.Types;

/**
 * Uvjet nad jednom kolonom, kao SQL
 */
public class SearchCriteriaObject {

	// nacin pretrazivanja: pocinje sa zadanim tekstom
	public static final int POCINJE_SA = 1;

	private String kolona;
	private Object vrijednost;
	private int tip;
	private int nacin;

	public static SearchCriteriaObject getInstance(String kolona, Object vrijednost, int tip, int nacin) {
		SearchCriteriaObject so = new SearchCriteriaObject();
		so.kolona = kolona;
		so.vrijednost = vrijednost;
		so.tip = tip;
		so.nacin = nacin;
		return so;
	}

	public void setVrijednost(Object vrijednost) {
		this.vrijednost = vrijednost;
	}

	public String getUvjet() {
		// A null value becomes the text null.
		String vr = String.valueOf(vrijednost);
		if (nacin == POCINJE_SA) {
			// Example: value ab gives kolona LIKE 'ab%'.
			return kolona + " LIKE " + navodnici(vr + "%");
		}
		boolean znakovna = tip == Types.VARCHAR || tip == Types.CHAR || tip == Types.LONGVARCHAR;
		return kolona + " = " + (znakovna ? navodnici(vr) : vr);
	}

	private static String navodnici(String s) {
		// Inner quotes are doubled, so O'Neil becomes 'O''Neil'.
		return "'" + s.replace("'", "''") + "'";
	}
}
