/*
 * Opens an entry dialog for the "artikl" table and posts each finished row to the server. A user
 * with a random UUID is registered with RestInterface first, before any server call is made.
 */
package com.selvovia.primjer;

import com.selvovia.dao.DAOFactory;
import com.selvovia.dao.net.Korisnik;
import com.selvovia.dao.net.RestInterface;
import com.selvovia.util.DAOObjektGUIEditor;

import java.util.UUID;

import javax.swing.JDialog;

/**
 * Primjer: unos artikala na robno server s adrese robno.url
 */
public class PrimjerUnosa {

	public static void main(String[] args) throws Exception {
		Korisnik korisnik = new Korisnik();
		korisnik.setUuid(UUID.randomUUID());
		RestInterface.setLoggedUser(korisnik);

		String url = DAOFactory.getUrl() + "artikl";
		DAOObjektGUIEditor editor = new DAOObjektGUIEditor(null, DAOFactory.getDAOObjekt("artikl"));
		// 'Dodaj' salje redak na server i prazni formu
		editor.getPanel().dodajSlusacaSpremnosti(panel -> {
			System.out.println("Server: " + RestInterface.restPost(panel.getVoObjekt(), url));
			// Clearing the form after each post makes the next entry start empty.
			panel.setVoObjekt(null);
		});
		editor.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		editor.setVisible(true);
	}
}
