/*
 * Drives DAOObjektGUIPanel inside a DAOObjektGUIEditor for the artikl table, whose column
 * description comes from a RobnoStub on a free port. The stub's URL reaches DAOFactory.getUrl
 * through the robno.url system property. Each test opens a fresh editor on the EDT and disposes it
 * afterwards. All Swing work goes through naEdt, so assertions made on the EDT fail the test.
 * Fields are found by column position: rb maps a column name to its index in dao.getKolone(), and
 * the panel's field, label and search window arrays use the same index.
 */
package com.selvovia.util;

import static org.junit.Assert.*;

import com.selvovia.dao.DAOFactory;
import com.selvovia.dao.DAOObjekt;
import com.selvovia.dao.ValueObject;
import com.selvovia.dao.net.RestInterface;
import com.selvovia.stub.RobnoStub;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DAOObjektGUIPanelTest {

	static RobnoStub stub;
	DAOObjekt dao;
	DAOObjektGUIEditor editor;
	DAOObjektGUIPanel panel;

	@BeforeClass
	public static void pokreniServer() throws Exception {
		stub = new RobnoStub(0);
		// Must be set before @Before calls DAOFactory.getDAOObjekt, since getUrl reads the
		// property on each call.
		System.setProperty("robno.url", "http://127.0.0.1:" + stub.getPort() + "/robno/");
	}

	@AfterClass
	public static void zaustaviServer() throws Exception {
		stub.zaustavi();
	}

	@Before
	public void otvoriEditor() throws Throwable {
		// Reads the column description over HTTP off the EDT, before any Swing work.
		dao = DAOFactory.getDAOObjekt("artikl");
		naEdt(() -> {
			editor = new DAOObjektGUIEditor(null, dao);
			panel = editor.getPanel();
		});
		// A second invokeAndWait is queued behind the events the constructor posted, including the
		// pack, so the dialog is laid out before it is shown.
		naEdt(() -> editor.setVisible(true));
	}

	@After
	public void zatvoriEditor() throws Throwable {
		naEdt(() -> editor.dispose());
	}

	// izvodi na EDT-u i propusta greske testa
	static void naEdt(Runnable r) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			// Unwraps the cause so an AssertionError thrown on the EDT shows as itself.
			throw e.getCause();
		}
	}

	int rb(String kolona) {
		// Gives -1 for a column the table lacks, so polje would then throw an index error.
		return Arrays.asList(dao.getKolone()).indexOf(kolona);
	}

	JComponent polje(String kolona) {
		return panel.getFieldovi()[rb(kolona)];
	}

	@Test
	public void formaImaPoljeZaSvakuKolonuOsimSistemskih() throws Throwable {
		naEdt(() -> {
			List<String> natpisi = new ArrayList<String>();
			for (String kolona : dao.getKolone()) {
				// Columns without a label, such as created_by, have no field and are skipped.
				if (panel.labele[rb(kolona)] != null) {
					natpisi.add(panel.labele[rb(kolona)].getText());
				}
			}
			assertEquals(Arrays.asList("naziv", "grupa", "cijena", "nabavna vrijednost", "kolicina", "datum"), natpisi);
			// Six label and field pairs plus one further component.
			assertEquals(2 * 6 + 1, panel.getComponentCount());
			assertNull(polje("created_by"));
			assertTrue(polje("datum") instanceof JDateChooser);
			// naziv and sifra_grupa share orange while cijena is yellow. The next test shows that
			// an empty naziv blocks readiness.
			assertEquals(Color.ORANGE, polje("naziv").getBackground());
			assertEquals(Color.ORANGE, polje("sifra_grupa").getBackground());
			assertEquals(Color.YELLOW, polje("cijena").getBackground());
		});
	}

	@Test
	public void redakSaServeraNaFormuINatrag() throws Throwable {
		ValueObject red = RestInterface.restGet(ValueObject.class, DAOFactory.getUrl() + "artikl/1");
		naEdt(() -> {
			panel.setVoObjekt(red);
			// Amounts come from the server as a number of hundredths and are shown divided by 100:
			// 1250 shows as "12.5" and 1000 as "10.0".
			assertEquals("12.5", ((JTextField) polje("cijena")).getText());
			assertEquals("10.0", ((JTextField) polje("nabavna_vrijednost")).getText());
			// The foreign key field shows the group's name. getVoObjekt gives back the group row
			// as a ValueObject, not the bare code.
			assertEquals("Pice", ((JTextField) polje("sifra_grupa")).getText());

			ValueObject vo = panel.getVoObjekt();
			assertEquals(Long.valueOf(1250), vo.getValue("cijena"));
			assertEquals(Long.valueOf(1000), vo.getValue("nabavna_vrijednost"));
			assertEquals(Double.valueOf(10), vo.getValue("kolicina"));
			assertEquals("Pice", ((ValueObject) vo.getValue("sifra_grupa")).getValue("naziv"));

			panel.postaviDefaultVoNaFormu(true);
			assertEquals("0.0", ((JTextField) polje("cijena")).getText());
			assertEquals("", ((JTextField) polje("naziv")).getText());

			// obavezna kolona bez defaulta (ovdje strani kljuc) se ne popunjava sama
			panel.setPrikazivanjeUpozorenja(false);
			red.setValue("sifra_grupa", null);
			red.setValue("cijena", null);
			assertFalse(panel.pripremiVo(red));
			red.setValue("sifra_grupa", 1);
			assertTrue(panel.pripremiVo(red));
			assertEquals("0", red.getValue("cijena"));
		});
	}

	@Test
	public void dodajJaviSlusacimaTekKadSuObaveznaPoljaPopunjena() throws Throwable {
		List<DAOObjektGUIPanel> spremni = new ArrayList<DAOObjektGUIPanel>();
		naEdt(() -> {
			panel.dodajSlusacaSpremnosti(spremni::add);
			// Mandatory fields are still empty, so the click must not notify the listener.
			panel.spremnostButton.doClick();
			assertTrue(spremni.isEmpty());

			((JTextField) polje("naziv")).setText("Sok");
			panel.getPretrazivac("grupa").oznaciElementPoSifri(1);
			panel.spremnostButton.doClick();
			// The listener gets the panel itself, once, after the second click.
			assertEquals(Arrays.asList(panel), spremni);
		});
		// prazno obavezno polje kratko pocrveni, a EDT ne staje
		naEdt(() -> assertEquals(Color.red, polje("naziv").getBackground()));
		Thread.sleep(600);
		naEdt(() -> assertEquals(Color.ORANGE, polje("naziv").getBackground()));
	}

	@Test
	public void iznosiIDecimalniBrojeviSaZarezom() throws Throwable {
		naEdt(() -> {
			((JTextField) polje("cijena")).setText("-3,49");
			((JTextField) polje("nabavna_vrijednost")).setText("25000000");
			((JTextField) polje("kolicina")).setText("1,5");
			ValueObject vo = panel.getVoObjekt();
			// A comma is the decimal separator: "-3,49" gives -349 hundredths.
			assertEquals(Long.valueOf(-349), vo.getValue("cijena"));
			// 25000000 × 100 = 2500000000, which is above Integer.MAX_VALUE (2147483647), so
			// amounts must stay long.
			assertEquals(Long.valueOf(2500000000L), vo.getValue("nabavna_vrijednost"));
			assertEquals(Double.valueOf(1.5), vo.getValue("kolicina"));
		});
	}

	@Test
	public void pretrazivanjeGrupeDokSeTipkaIUpisRetka() throws Throwable {
		Object[] sifra = new Object[1];
		naEdt(() -> {
			((JTextField) polje("naziv")).setText("Kifla");
			JTextField grupa = (JTextField) polje("sifra_grupa");
			grupa.setText("P");
			// setText fires no key events, so the KEY_RELEASED that opens the search window is
			// dispatched by hand.
			grupa.dispatchEvent(new KeyEvent(grupa, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_P, 'P'));

			PretrazivanjeProzor pp = panel.getPretrazivac("grupa");
			// The search window is found by the label "grupa" and is the same object stored at the
			// sifra_grupa index.
			assertSame(panel.pretrazivaci[rb("sifra_grupa")], pp);
			assertTrue(pp.prozor.isVisible());
			assertEquals(Arrays.asList("Pice", "Pecivo"), Arrays.asList(pp.model.toArray()));

			// Clicks one pixel inside the second cell, so the point falls within its bounds.
			Rectangle r = pp.lista.getCellBounds(1, 1);
			pp.lista.dispatchEvent(new MouseEvent(pp.lista, MouseEvent.MOUSE_CLICKED, 0, 0,
					r.x + 1, r.y + 1, 1, false));
			assertEquals("Pecivo", grupa.getText());
			assertFalse(pp.prozor.isVisible());

			ValueObject vo = panel.getVoObjekt();
			assertEquals(2, ((ValueObject) vo.getValue("sifra_grupa")).getSifra());
			// The POST runs inside the EDT task, and the key is passed out through an array
			// because a lambda can only capture effectively final locals.
			sifra[0] = RestInterface.restPost(vo, DAOFactory.getUrl() + "artikl");
		});
		ValueObject upisani = RestInterface.restGet(ValueObject.class, DAOFactory.getUrl() + "artikl/" + sifra[0]);
		assertEquals("Kifla", upisani.getValue("naziv"));
		assertEquals(2, upisani.getValue("sifra_grupa"));
		// Expects 1, which DAOFactory.getSifPoslovnice returns when robno.poslovnica is unset.
		assertEquals(1, upisani.getValue("_sifra_poslovnica"));
	}

	@Test
	public void koloneSePreimenujuOnemogucujuSkidajuIDodaju() throws Throwable {
		List<String> javljeno = new ArrayList<String>();
		naEdt(() -> {
			panel.preimenujKolonu("naziv", "Ime");
			panel.onemoguciKolonu("kolicina");
			panel.skiniKolonu("datum");
			assertEquals("Ime", panel.labele[rb("naziv")].getText());
			assertFalse(polje("kolicina").isEnabled());
			// skiniKolonu hides the field but keeps it in the array.
			assertFalse(polje("datum").isVisible());

			panel.dodajSlusaca(new DAOObjektGUIPanel.SlusacDAOObjektGUIPanela() {
				public void izmjenjenAtributValueObjekta(ValueObject vo, String atribut) {
					javljeno.add("izmjena " + atribut);
				}

				public void fokusIzgubljen(String kolona) {
					javljeno.add("fokus " + kolona);
				}
			});
			((JTextField) polje("kolicina")).setText("5");
			// focusLost is called directly on each listener instead of moving real focus. The
			// change event must come before the focus event.
			for (FocusListener fl : polje("kolicina").getFocusListeners()) {
				fl.focusLost(new FocusEvent(polje("kolicina"), FocusEvent.FOCUS_LOST));
			}
			assertEquals(Arrays.asList("izmjena kolicina", "fokus kolicina"), javljeno);

			panel.dodajKolonu("created_by");
		});
		// Checked in a separate EDT call so that anything dodajKolonu queued on the EDT has
		// already run. The count of 7 is the six fields plus created_by.
		naEdt(() -> {
			assertEquals(7, panel.getBrojElemenata());
			assertNotNull(polje("created_by"));
		});
	}
}
