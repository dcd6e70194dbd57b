/*
 * Declares a class with one public no-argument method whose body is empty.
 */
package com.selvovia.dao;

public class DaoObjektTest {

	public void test1() {
	}

}
