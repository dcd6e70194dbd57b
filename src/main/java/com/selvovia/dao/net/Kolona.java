/*
 * Carries one column description sent by the server: name, SQL type code, default value as text,
 * foreign key table and base, note and nullability.
 */
package com.selvovia.dao.net;

/**
 * Opis jedne kolone tablice, kako ga salje robno server
 */
public class Kolona {

	private String naziv;
	/**
	 * Compared with java.sql.Types constants to choose descriptor columns and whether values are
	 * quoted.
	 */
	private int tip;
	/**
	 * Kept as text; postaviDefaultneVrijednostiUVo puts it into a row unchanged.
	 */
	private String defaultVrijednost;
	private String fkTablica;
	private String fkBaza;
	private String napomena;
	private boolean nulabilna;

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public int getTip() {
		return tip;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}

	public String getDefaultVrijednost() {
		return defaultVrijednost;
	}

	public void setDefaultVrijednost(String defaultVrijednost) {
		this.defaultVrijednost = defaultVrijednost;
	}

	public String getFkTablica() {
		return fkTablica;
	}

	public void setFkTablica(String fkTablica) {
		this.fkTablica = fkTablica;
	}

	public String getFkBaza() {
		return fkBaza;
	}

	public void setFkBaza(String fkBaza) {
		this.fkBaza = fkBaza;
	}

	public String getNapomena() {
		return napomena;
	}

	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}

	public boolean isNulabilna() {
		return nulabilna;
	}

	public void setNulabilna(boolean nulabilna) {
		this.nulabilna = nulabilna;
	}
}
