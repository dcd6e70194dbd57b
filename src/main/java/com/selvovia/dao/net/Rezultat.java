/*
 * Holds, as a plain mutable bean, a list of ValueObject rows together with column names, column
 * type codes and a set of descriptor strings. Each field is read and written only through its own
 * getter and setter. No method links one field to another or checks any value.
 */
package com.selvovia.dao.net;

import com.selvovia.dao.ValueObject;

import java.util.List;
import java.util.Set;

public class Rezultat {
	
	/**
	 * Set independently of podaci; nothing here keeps it equal to the list's size.
	 */
	private int velicina;
	private List<ValueObject> podaci;
	
	private String[] kolone;
	private int[] tipoviKolona;
	private Set<String> descriptori;

	/**
	 * Starts false and changes only through setPodaciAdaptirani.
	 */
	private boolean podaciAdaptirani = false;

	public int getVelicina() {
		return velicina;
	}

	public void setVelicina(int velicina) {
		this.velicina = velicina;
	}

	public List<ValueObject> getPodaci() {
		return podaci;
	}

	/**
	 * Stores the caller's list reference as is, so later changes made by the caller show through
	 * getPodaci.
	 */
	public void setPodaci(List<ValueObject> podaci) {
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

	/**
	 * Nothing checks that this array's length matches kolone.
	 */
	public void setTipoviKolona(int[] tipoviKolona) {
		this.tipoviKolona = tipoviKolona;
	}

	public Set<String> getDescriptori() {
		return descriptori;
	}

	public void setDescriptori(Set<String> descriptori) {
		this.descriptori = descriptori;
	}

	public boolean isPodaciAdaptirani() {
		return podaciAdaptirani;
	}

	public void setPodaciAdaptirani(boolean podaciAdaptirani) {
		this.podaciAdaptirani = podaciAdaptirani;
	}
	
}
