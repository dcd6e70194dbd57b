/*
 * Wraps one server table described by its column set. The constructor copies the columns into an
 * indexed list and collects the names of character-typed columns as descriptors. Empty rows are
 * built from the parallel name and type arrays. Searches are sent as SQL text with a row limit to
 * the table's "upit" endpoint, and lookup by key reuses that search with a limit of one.
 */
package com.selvovia.dao;

import com.selvovia.dao.net.Kolona;
import com.selvovia.dao.net.RestInterface;
import com.selvovia.dao.net.Rezultat;
import com.selvovia.dao.net.Upit;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Jedna tablica robno servera, opisana svojim kolonama
 */
public class DAOObjekt implements DAO {

	private String naziv;
	private Set<Kolona> listaKolona;
	private List<Kolona> kolone;
	/**
	 * Insertion order is kept, so the first descriptor is the first character column in the
	 * iteration order of the column set.
	 */
	private Set<String> descriptori = new LinkedHashSet<String>();

	public DAOObjekt(String naziv, Set<Kolona> listaKolona) {
		this.naziv = naziv;
		this.listaKolona = listaKolona;
		// Indexing gives getKolone and getTipoviKolona parallel arrays, so position i in both
		// describes the same column.
		this.kolone = new ArrayList<Kolona>(listaKolona);
		// znakovne kolone opisuju redak; prva se pretrazuje i prikazuje
		for (Kolona k : kolone) {
			if (k.getTip() == Types.VARCHAR || k.getTip() == Types.CHAR || k.getTip() == Types.LONGVARCHAR) {
				descriptori.add(k.getNaziv());
			}
		}
	}

	public String getNaziv() {
		return naziv;
	}

	public Set<Kolona> getListaKolona() {
		return listaKolona;
	}

	public Kolona getKolona(int i) {
		return kolone.get(i);
	}

	public String[] getKolone() {
		String[] nazivi = new String[kolone.size()];
		for (int i = 0; i < nazivi.length; i++) {
			nazivi[i] = kolone.get(i).getNaziv();
		}
		return nazivi;
	}

	public int[] getTipoviKolona() {
		int[] tipovi = new int[kolone.size()];
		for (int i = 0; i < tipovi.length; i++) {
			tipovi[i] = kolone.get(i).getTip();
		}
		return tipovi;
	}

	public Set<String> getDescriptori() {
		return descriptori;
	}

	public ValueObject createEmptyVo(boolean postaviDefaultneVrijednosti) {
		ValueObject vo = new ValueObject(getKolone(), getTipoviKolona());
		vo.setDescriptori(descriptori);
		if (postaviDefaultneVrijednosti) {
			postaviDefaultneVrijednostiUVo(vo);
		}
		return vo;
	}

	public void postaviDefaultneVrijednostiUVo(ValueObject vo) {
		for (Kolona k : kolone) {
			// Only columns that have no value get the default, so values already set are kept; the
			// default goes in as the String from Kolona.
			if (vo.getValue(k.getNaziv()) == null) {
				vo.setValue(k.getNaziv(), k.getDefaultVrijednost());
			}
		}
	}

	public List<ValueObject> pretrazi(SearchCriteriaObject so, int maksimum) {
		Upit upit = new Upit();
		upit.setUpit("SELECT * FROM " + naziv + " WHERE " + so.getUvjet());
		upit.setLimit(maksimum);
		Rezultat rez = RestInterface.restQueryAsPost(Rezultat.class, upit, DAOFactory.getUrl() + naziv + "/upit");
		// A missing result becomes an empty list, so callers such as citajPoSifri can test isEmpty
		// instead of checking for null.
		return rez != null ? rez.getPodaci() : new ArrayList<ValueObject>();
	}

	public ValueObject citajPoSifri(Object sifra) {
		// The type of "sifra" decides quoting, e.g. VARCHAR value A1 gives sifra = 'A1' and
		// integer 7 gives sifra = 7. A table without that column gets Types.NULL, so its value is
		// not quoted; nacin 0 selects equality.
		int tip = createEmptyVo(false).getType("sifra");
		List<ValueObject> redovi = pretrazi(SearchCriteriaObject.getInstance("sifra", sifra, tip, 0), 1);
		return redovi.isEmpty() ? null : redovi.get(0);
	}
}
