/*
 * Adds search-as-you-type to a text field. A key release runs pretrazi, which puts the trimmed
 * text into the shared criterion, queries the DAO up to the row limit, fills the list model with
 * each row's first descriptor, and shows an unfocusable window below the field. Enter while that
 * window is showing, or a click in the list, passes an index to oznaci. oznaci stores that row as
 * the selection, writes its description into the field and hides the window. setSoKriterij must be
 * called first; with no criterion the window stays hidden.
 */
package com.selvovia.util;

import com.selvovia.dao.DAO;
import com.selvovia.dao.SearchCriteriaObject;
import com.selvovia.dao.ValueObject;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Pretrazivanje strane tablice vezano uz jedno polje: dok se tipka, ispod
 * polja se prikazuje lista pronadjenih redaka, a Enter ili klik oznacava redak
 */
public class PretrazivanjeProzor {

	Window nosac;
	DAO dao;
	/**
	 * x and y shift the list window from the field's bottom-left corner; sirina and visina are its
	 * size.
	 */
	int x, y, sirina, visina;
	JTextComponent polje;
	boolean pretrazujDokSeTipka;

	int maksimum = 20;
	int minimumZnakova = 1;
	SearchCriteriaObject soKriterij = null;
	boolean automatskoInsertiranje = false;
	/**
	 * The chosen row, or null; it holds a ValueObject when picked from the list.
	 */
	Object oznaceniIzvornik = null;

	// prozor s listom pronadjenih redaka
	JWindow prozor = null;
	DefaultListModel<String> model = new DefaultListModel<String>();
	JList<String> lista = new JList<String>(model);
	/**
	 * Matches the model index for index, which oznaci relies on to turn a list position into a
	 * row.
	 */
	List<ValueObject> redovi = new ArrayList<ValueObject>();

	public PretrazivanjeProzor(Window nosac, DAO dao, int x, int y, int sirina, int visina,
			JComponent polje, boolean pretrazujDokSeTipka) {
		this.nosac = nosac;
		this.dao = dao;
		this.x = x;
		this.y = y;
		this.sirina = sirina;
		this.visina = visina;
		// Only text components are accepted; any other component throws ClassCastException here.
		this.polje = (JTextComponent) polje;
		this.pretrazujDokSeTipka = pretrazujDokSeTipka;

		polje.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				// Enter picks a row only while the list is visible, so otherwise it reaches the
				// field untouched.
				if (ke.getKeyCode() == KeyEvent.VK_ENTER && prozor != null && prozor.isVisible()) {
					oznaci(lista.getSelectedIndex());
				}
			}

			public void keyReleased(KeyEvent ke) {
				// Enter is skipped so that picking a row, which rewrites the field text, does not
				// start a new search on key release.
				if (ke.getKeyCode() != KeyEvent.VK_ENTER && PretrazivanjeProzor.this.pretrazujDokSeTipka) {
					pretrazi();
				}
			}
		});
		lista.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				oznaci(lista.locationToIndex(me.getPoint()));
			}
		});
	}

	void pretrazi() {
		String tekst = polje.getText().trim();
		// Text shorter than the minimum, e.g. one character with minimum 2, hides the list without
		// a query.
		if (soKriterij == null || tekst.length() < minimumZnakova) {
			sakrij();
			return;
		}
		soKriterij.setVrijednost(tekst);
		redovi = dao.pretrazi(soKriterij, maksimum);
		// With automatic insertion a single match is chosen at once and no list is shown.
		if (automatskoInsertiranje && redovi.size() == 1) {
			oznaci(0);
			return;
		}
		model.clear();
		for (ValueObject vo : redovi) {
			model.addElement(opis(vo));
		}
		if (prozor == null) {
			prozor = new JWindow(nosac);
			// fokus ostaje u polju, da se moze dalje tipkati
			prozor.setFocusableWindowState(false);
			prozor.add(new JScrollPane(lista));
		}
		// ispod polja, pomaknuto za (x, y)
		Point p = new Point(x, y + polje.getHeight());
		SwingUtilities.convertPointToScreen(p, polje);
		prozor.setBounds(p.x, p.y, sirina, visina);
		// The first row is preselected so Enter picks it without arrow keys.
		lista.setSelectedIndex(0);
		// With zero rows the window is hidden instead of shown empty.
		prozor.setVisible(!redovi.isEmpty());
	}

	private void oznaci(int i) {
		// locationToIndex returns -1 when the list is empty; an index out of range only hides the
		// window and leaves the selection unchanged.
		if (i >= 0 && i < redovi.size()) {
			setOznaceniIzvornik(redovi.get(i));
		}
		sakrij();
	}

	private void sakrij() {
		if (prozor != null) {
			prozor.setVisible(false);
		}
	}

	// prvi descriptor retka
	private String opis(ValueObject vo) {
		// With no descriptor columns every row shows as empty text.
		if (dao.getDescriptori() == null || dao.getDescriptori().isEmpty()) {
			return "";
		}
		Object v = vo.getValue(dao.getDescriptori().iterator().next());
		return v != null ? v.toString() : "";
	}

	public Object getOznaceniIzvornik() {
		return oznaceniIzvornik;
	}

	public void setOznaceniIzvornik(Object izvornik) {
		oznaceniIzvornik = izvornik;
		// Anything other than a ValueObject, including null, clears the field.
		polje.setText(izvornik instanceof ValueObject ? opis((ValueObject) izvornik) : "");
	}

	public void oznaciElementPoSifri(Object sifra) {
		// If no row has that key, the selection becomes null and the field is cleared.
		setOznaceniIzvornik(dao.citajPoSifri(sifra));
	}

	public void setAutomatskoInsertiranje(boolean automatskoInsertiranje) {
		this.automatskoInsertiranje = automatskoInsertiranje;
	}

	public void setMaksimumZaPretrazivanje(int maksimum) {
		this.maksimum = maksimum;
	}

	public void setMinimumZnakovaZaPretrazivanje(int minimumZnakova) {
		this.minimumZnakova = minimumZnakova;
	}

	public void setSoKriterij(SearchCriteriaObject soKriterij) {
		this.soKriterij = soKriterij;
	}

	public void setFrameNosac(Window nosac) {
		this.nosac = nosac;
		// prozor liste se ponovo stvara uz novog nosaca
		if (prozor != null) {
			prozor.dispose();
			prozor = null;
		}
	}

	public DAO getDAO() {
		return dao;
	}
}
