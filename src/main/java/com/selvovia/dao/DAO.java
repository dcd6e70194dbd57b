package com.selvovia.dao;

import java.util.List;
import java.util.Set;

/**
 * Izvor podataka nad kojim radi PretrazivanjeProzor
 */
public interface DAO {

	Set<String> getDescriptori();

	List<ValueObject> pretrazi(SearchCriteriaObject so, int maksimum);

	ValueObject citajPoSifri(Object sifra);
}
