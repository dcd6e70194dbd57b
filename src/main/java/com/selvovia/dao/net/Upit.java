/*
 * Holds, as a serializable bean, a query string, a limit, a second string kept beside it in
 * lockUpit, and the same column names, type codes and descriptor set that Rezultat carries. Each
 * field is set and read only through its own accessor, with no validation.
 */
package com.selvovia.dao.net;

import java.io.Serializable;
import java.util.Set;

public class Upit implements Serializable {

	/**
	 * A fixed id keeps streams written earlier readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -9021509144437977659L;

	private String upit;
	/**
	 * Stays 0 if never set, and negative values are accepted.
	 */
	private int limit;
	
	private String lockUpit;
	
	private String[] kolone;
	private int[] tipoviKolona;
	/**
	 * Serializing fails with NotSerializableException unless the Set implementation stored here is
	 * serializable.
	 */
	private Set<String> descriptori;

	
	public String getUpit() {
		return upit;
	}

	public void setUpit(String upit) {
		this.upit = upit;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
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

	public String getLockUpit() {
		return lockUpit;
	}

	public void setLockUpit(String lockUpit) {
		this.lockUpit = lockUpit;
	}
	
	
}
