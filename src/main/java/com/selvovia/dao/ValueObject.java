/*
 * Holds one row as a map from column name to value, together with parallel arrays of column names
 * and SQL type codes, the descriptor names, and audit fields. Values can be read by name or by
 * position through the names array. A null value is never stored, so a missing key and a null
 * column read the same. Type lookup matches names ignoring case.
 */
package com.selvovia.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

/**
 * Jedan redak tablice: vrijednosti po kolonama, te opis kolona
 */
public class ValueObject {

	private Hashtable<String, Object> podaci = new Hashtable<String, Object>();

	private String[] kolone;
	private int[] tipoviKolona;
	private Set<String> descriptori;

	private Date created;
	private String createdBy;
	private Date lastUpdated;
	private String lastUpdatedBy;
	private char status;

	public ValueObject() {
	}

	public ValueObject(String[] kolone, int[] tipoviKolona) {
		this.kolone = kolone;
		this.tipoviKolona = tipoviKolona;
	}

	public Object getValue(String kolona) {
		return podaci.get(kolona);
	}

	/**
	 * Position follows the kolone array, which the no-argument constructor leaves null; indexing
	 * it then throws NullPointerException.
	 */
	public Object getValue(int i) {
		return getValue(kolone[i]);
	}

	// Hashtable ne prima null, pa null brise kolonu
	public void setValue(String kolona, Object vrijednost) {
		if (vrijednost == null) {
			podaci.remove(kolona);
		} else {
			podaci.put(kolona, vrijednost);
		}
	}

	public int getType(String kolona) {
		// An unknown name or a missing names array gives Types.NULL. The loop expects tipoviKolona
		// to be at least as long as kolone.
		for (int i = 0; kolone != null && i < kolone.length; i++) {
			if (kolone[i].equalsIgnoreCase(kolona)) {
				return tipoviKolona[i];
			}
		}
		return Types.NULL;
	}

	/**
	 * JsonIgnore keeps these views out of JSON, because the same values are already serialized
	 * inside podaci.
	 */
	@JsonIgnore
	public Object getSifra() {
		return getValue("sifra");
	}

	@JsonIgnore
	public Object getId() {
		return getValue("id");
	}

	public Hashtable<String, Object> getPodaci() {
		return podaci;
	}

	public void setPodaci(Hashtable<String, Object> podaci) {
		// The given table itself becomes the storage, so later setValue calls write into it.
		this.podaci = podaci;
	}

	public String[] getKolone() {
		return kolone;
	}

	public void setKolone(String[] kolone) {
		this.kolone = kolone;
	}

	public int[] getTipoviKolona() {
		return tipoviKolona;
	}

	public void setTipoviKolona(int[] tipoviKolona) {
		this.tipoviKolona = tipoviKolona;
	}

	public Set<String> getDescriptori() {
		return descriptori;
	}

	public void setDescriptori(Set<String> descriptori) {
		this.descriptori = descriptori;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}
}
