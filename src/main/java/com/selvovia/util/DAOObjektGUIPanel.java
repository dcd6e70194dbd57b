/*
 * A Swing form panel builds one label and one input for each visible column of a DAOObjekt. It
 * copies a ValueObject into those inputs and reads the inputs back into it. setDAOObjekt calls
 * razmjestiElemente, which fills the jtf, labele and pretrazivaci arrays by column position in
 * dao.getKolone(), so later methods use one index i for a column's name, field and searcher.
 * napuniFormu moves vo into the fields, and azurirajValueObjectSaForme moves the fields back,
 * parsing by SQL type and storing money columns in cents. Ctrl+S or the optional "Dodaj" button
 * validates the form and then notifies SlusacSpremnostiPodataka listeners, while focus loss
 * notifies SlusacDAOObjektGUIPanela listeners. Most methods read dao, so setDAOObjekt must run
 * first.
 */
package com.selvovia.util;

import com.selvovia.dao.DAO;
import com.selvovia.dao.DAOFactory;
import com.selvovia.dao.DAOObjekt;
import com.selvovia.dao.Logger;
import com.selvovia.dao.SearchCriteriaObject;
import com.selvovia.dao.ValueObject;
import com.selvovia.dao.net.Kolona;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The panel registers itself as FocusListener on every field it creates, so any field losing focus
 * reaches focusLost.
 */
public class DAOObjektGUIPanel extends JPanel implements FocusListener {

	private static final long serialVersionUID = 5286747750884774372L;

	// izvor iz kojeg se poziva ovaj GUI
	DAOObjekt dao = null;

	// sva polja za unos podataka za value object
	JComponent[] jtf = null;

	// u slucaju da neka od ciljnih kolona ce na sebi imati pretrazivac
	PretrazivanjeProzor[] pretrazivaci = null;

	Object[] vrijednosti = null;

	/**
	 * Keys are column names spelled exactly as dao.getKolone() returns them, and values are
	 * replacement label texts. razmjestiElemente reads this map, so a renamed label survives a
	 * rebuild.
	 */
	HashMap<String, Object> aliasi = new HashMap<String, Object>(1); //ako je netko zamjenio natpis labele

	// slusaci koji se obavjestavaju kada su podaci spremni
	Vector<SlusacSpremnostiPodataka> slusateljiSpremnosti = null;
	

	/**
	 * The button exists only after razmjestiElemente has run with dugmeSpremnosti set, hence the
	 * null check; it is given the panel colour so it blends in.
	 */
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if (spremnostButton != null) spremnostButton.setBackground(bg);
	}
	
	/**
	 * Returns the live array, indexed by column position; slots of skipped columns are null, and
	 * each rebuild replaces the array.
	 */
	public JComponent[] getFieldovi() {return jtf;}
	/**
	 * Attached only to JTextField inputs. Ctrl+S runs the same validation and listener
	 * notification as the "Dodaj" button, and Ctrl+D hands the focused field to ctrlD.
	 */
	private class SlusacTipkovnice extends KeyAdapter {
		public void keyPressed(KeyEvent key)
		{
			 if(key.getKeyCode() == KeyEvent.VK_S && (key.getModifiers()&InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
			 {
				buttonKliknut();
			 }
			 else if(key.getKeyCode() == KeyEvent.VK_D && (key.getModifiers()&InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
			 {
				ctrlD(key.getSource());
			 }
	    }
	}
	
	boolean cekati = true;
		private void ctrlD(Object source) {
		}

	/**
	 * One shared instance is added to every text field built by razmjestiElemente.
	 */
	SlusacTipkovnice slusac = new SlusacTipkovnice();
	/**
	 * The Vector is created on first use; listeners are called in the order added, and a listener
	 * added twice is called twice.
	 */
	public void dodajSlusacaSpremnosti(SlusacSpremnostiPodataka slusac) {
		if (slusateljiSpremnosti == null) {
			slusateljiSpremnosti = new Vector<SlusacSpremnostiPodataka>(1,1);
		}
		slusateljiSpremnosti.add(slusac);
	} 


	/**
	 * Names listed here are shown even when trebaZaobiciKolonu would hide them; only the keys
	 * matter, "da" is just a marker, and the lookup is case-sensitive.
	 */
	HashMap<String, Object> koloneZaDodati = null;
	// aktivna instanca ValueObjecta
	ValueObject vo = null;
	// inicijalni value object -- ima default vrijednosti
	private ValueObject defaultVo = null;

	// panel --> moze biti horizontalan i vertikalan
	GridLayout gridLayout = new GridLayout();
	/**
	 * When set, the editor becomes the owner window of each foreign-key searcher instead of frame.
	 */
	DAOObjektGUIEditor editor = null;
	/**
	 * Fixed in the constructor: false gives a two-column grid of label and field, true gives a
	 * left-aligned flow of small label-plus-field panels.
	 */
	boolean horizontala = false;

	// prozor nosac za pretrazivace
	Window frame = null;
	/**
	 * In horizontal mode this becomes the column count divided by four, for example 10 columns
	 * give 2. In vertical mode it is reset to 0 and counts the fields added.
	 */
	int brojRedova = 2;

	/**
	 * When false, alert shows nothing, so pripremiVo can fail without any visible message.
	 */
	boolean prikazivanjeUpozorenja = true;

	/**
	 * Notified from focusLost about changed values and about every focus loss on a form field.
	 */
	Vector<SlusacDAOObjektGUIPanela> slusaciDAOObjektGUIPanela;

	/**
	 * The Vector is created lazily; duplicates are allowed and each entry is called once per
	 * event.
	 */
	public void dodajSlusaca(final SlusacDAOObjektGUIPanela slusac) {
		if (slusaciDAOObjektGUIPanela == null) {
			slusaciDAOObjektGUIPanela = new Vector<SlusacDAOObjektGUIPanela>();
		}
		slusaciDAOObjektGUIPanela.add(slusac);
	}

	// Enter prebacuje fokus na iduce polje
	KeyAdapter slusacEntera = new KeyAdapter() {
		public void keyPressed(KeyEvent ke) {
			if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
				JComponent src = (JComponent) ke.getSource();
				src.transferFocus();
			}
		}

	};

	/**
	 * Builds the form without the "Dodaj" button.
	 */
	public void setDAOObjekt(DAOObjekt dao) {
		setDAOObjekt(dao, false);
	}
	
	boolean dugmeSpremnosti = false;
	/**
	 * The flag is stored before the rebuild because razmjestiElemente reads it to size the arrays
	 * and to add the button. Focus goes to jtf[0] only if the first column is visible, since
	 * skipped columns leave a null slot.
	 */
	public void setDAOObjekt(DAOObjekt dao, boolean dodajDugmeSpremnosti) 
	{
		dugmeSpremnosti = dodajDugmeSpremnosti;
		this.dao = dao;
		razmjestiElemente();

		if (jtf != null && jtf.length > 0 && jtf[0] != null) {
			jtf[0].requestFocusInWindow();
		}
	}

	/**
	 * Va Objekt ce postati ovaj iz parametra
	 *
	 * @param vo ValueObject
	 */
	public void setVoObjekt(ValueObject vo) {
		// A vo whose getCreatedBy() is null also gets the DAO defaults written into it before
		// display; a null vo clears the form.
		setVoObjekt(vo, (vo != null && vo.getCreatedBy() == null));
	}

	/**
	 * Postavlja value object ne provjerava nista
	 *
	 * @param postaviDefVrijednosti boolean
	 * @param vo ValueObject
	 */
	public void setVoObjekt(ValueObject vo, boolean postaviDefVrijednosti) {

		// Defaults are written into the caller's object itself, and only when a DAO is set.
		if (vo != null && dao != null && postaviDefVrijednosti) {
			dao.postaviDefaultneVrijednostiUVo(vo);
		}

		// The panel keeps the caller's reference, so every later read from the form writes into
		// that same object.
		this.vo = vo;

		if (this.vo != null) {
			napuniFormu();
		} else {
			isprazniFormu();
		}
	}

	/**
	 * Existing field contents are first written into vo so typed values survive the rebuild. The
	 * rebuild and refill then run later on the event thread through invokeLater.
	 */
	public void dodajKolonu(String nazivKolone) {
		if (koloneZaDodati == null) {
			koloneZaDodati = new HashMap<String, Object>(1);
		}
		koloneZaDodati.put(nazivKolone, "da");
		if (this.vo != null) {
			azurirajValueObjectSaForme(false);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				razmjestiElemente();
			if (vo != null) {
				napuniFormu();
			}
		}});

	}

	/**
	 * Shows the defaults built from column metadata without writing DAO defaults into them.
	 */
	public void postaviDefaultVoNaFormu() {
		postaviDefaultVoNaFormu(false);
	}

	/**
	 * defaultVo is created in razmjestiElemente, so before setDAOObjekt it is null and nothing is
	 * shown. Assigning it directly means the form then edits that same instance. Passing true
	 * requires dao to be set.
	 */
	public void postaviDefaultVoNaFormu(boolean napuniDefaultVrijednosti) {
		vo = defaultVo;
		if (napuniDefaultVrijednosti) {
			dao.postaviDefaultneVrijednostiUVo(vo);
		}
		if (vo != null) {
			napuniFormu();
		}
	}

	/**
	 * Vraca refernecu na aktivni value objekt znaci da ce se mijenjati u
	 * ovom objektu i to na samo ovom mjestu tako da mu je good form da se
	 * isti clonira prije obrade ...
	 *
	 * @return ValueObject
	 */
	final public ValueObject getOznaceniVo() {
		// Same as getVoObjekt(false): the fields are flushed into vo before it is returned.
		return getVoObjekt();
	}

	/**
	 * Returns ValueObject
	 *
	 * @return ValueObject
	 */
	final public ValueObject getVoObjekt() {
		return getVoObjekt(false);
	}

	/**
	 * The validation result of the flush is discarded, so vo is returned even if a required field
	 * was empty or a number failed to parse. If no vo existed, dao.createEmptyVo makes one. With
	 * ignorirajPrazniNaziv, an empty required NAZIV column does not count as a failure.
	 */
	final public ValueObject getVoObjekt(boolean ignorirajPrazniNaziv) {
		azurirajValueObjectSaForme(ignorirajPrazniNaziv);
		return vo;
	}

	/**
	 * Onemogucuje labelu i polje zadane kolone
	 * @param naziv String
	 */
	public void onemoguciKolonu(String naziv) {
		// Matches the first column case-insensitively and ignores unknown names. isprazniFormu and
		// napuniFormu re-enable fields, but the label stays disabled until the next rebuild.
		int rb = -1;
		String[] kol = dao.getKolone();
		if (kol == null) return;
		for (int i = 0; i < kol.length; i++) {
			String naz = kol[i];
			if (naz.equalsIgnoreCase(naziv)) {
				rb = i;
				break;
			}
		}
		if (rb == -1) {
			return;
		}
		labele[rb].setEnabled(false);
		jtf[rb].setEnabled(false);
	}

	/**
	 * Hides the label and field of the first case-insensitive match; a rebuild creates new visible
	 * components again.
	 */
	public void skiniKolonu(String naziv) {
		int rb = -1;
		String[] kol = dao.getKolone();
		if (kol == null) return;
		for (int i = 0; i < kol.length; i++) {
			String naz = kol[i];
			if (naz.equalsIgnoreCase(naziv)) {
				rb = i;
				break;
			}
		}
		if (rb == -1) {
			return;
		}
		labele[rb].setVisible(false);
		jtf[rb].setVisible(false);

	}

	/**
	 * Vraca pretrazivac ciji DAO objekt ima zadani naziv, ili null
	 * ako takav pretrazivac ne postoji
	 *
	 * @param objekt String naziv objekta za koji se traze podaci
	 * @return PretrazivanjeProzor
	 */
	public PretrazivanjeProzor getPretrazivac(String objekt) {
		// Compares, case-insensitively, the searcher DAO's getNaziv with the given name and
		// returns the first match. Searchers whose DAO is not a DAOObjekt are passed over.
		if (pretrazivaci == null) {
			return null;
		}
		for (int i = 0; i < pretrazivaci.length; i++) {
			PretrazivanjeProzor pp = pretrazivaci[i];
			if (pp == null) {
				continue;
			}
			DAO dao = pp.getDAO();
			if (dao instanceof DAOObjekt) {
				DAOObjekt daoob = (DAOObjekt) dao;
				if (daoob == null) {
					continue;
				}
				if (daoob.getNaziv().equalsIgnoreCase(objekt)) {
					return pp;
				}
			}
		}
		return null;
	}

	/**
	 * Vraca lijepo ime kolone koja je zadana
	 *
	 * @return lijepo ime kolone
	 * @param kol String kolona koja se zeli izmijeniti
	 */
	private String nazivKolone(String kol) {
		// Example: "SIFRA_ARTIKLA" becomes "sifra_artikla", then "sifra artikla", then "artikla".
		// Aliases also pass through here when a label is built, so they are lowercased too.
		return kol != null ? kol.toLowerCase().replaceAll("_"," ").replaceAll("sifra ","") : null;
	}

	/**
	 * Broj elemenata koje panel prikazuje
	 *
	 * @return int
	 */
	public int getBrojElemenata() {
		// Counts the same columns razmjestiElemente turns into fields; the "Dodaj" button is not
		// included.
		int iciCeKomada = 0;
		String[] kol = dao.getKolone();
		int komada = kol != null ? kol.length : 0;
		for (int i = 0; i < komada; i++) {
			String kolona = kol[i];
			if (trebaZaobiciKolonu(kolona,this)) {
				continue;
			}
			iciCeKomada++;
		}
		return iciCeKomada;
	}

	/**
	 * Promijeni naziv u labeli u nesto svoje galantno
	 *
	 * @param staroIme String
	 * @param novoIme String
	 */
	public void preimenujKolonu(String staroIme, String novoIme) {
		// polozaj:
		String[] kol = dao.getKolone();
		// Unlike onemoguciKolonu, this lookup assumes getKolone() is non-null. The alias is stored
		// under the DAO's own spelling of the column name. The label shows novoIme as given, while
		// a later rebuild passes it through nazivKolone.
		int rb = -1;
		for (int i = 0; i < kol.length; i++) {
			if (kol[i].equalsIgnoreCase(staroIme)) {
				rb = i;
				break;
			}
		}
		if (rb == -1) {
			return;
		}

		aliasi.put(kol[rb], novoIme);

		// ako se zeli popraviti labela
		if (labele[rb] != null) {
			labele[rb].setText(novoIme);
		}

	}

	// labele za polja
	JLabel[] labele = null;

	/**
	 * Razmjestanje labela, polja i pretrazivaca na panelu
	 */
	private void razmjestiElemente() {
		// Clears the previous components so the method can run again, as dodajKolonu does.
		removeAll();
		revalidate();
		repaint();
		String[] kol = dao.getKolone();
		int komada = kol.length;
		// All three arrays hold one slot per column plus one when the button is wanted, so index i
		// always matches dao.getKolone()[i].
		jtf = new JComponent[komada + (dugmeSpremnosti ? 1 : 0)];
		pretrazivaci = new PretrazivanjeProzor[komada + (dugmeSpremnosti ? 1 : 0)];
		labele = new JLabel[komada + (dugmeSpremnosti ? 1 : 0)];
		// default value object --> ako nije postavljen inicijalni value
		// object

		defaultVo = new ValueObject(dao.getKolone(), dao.getTipoviKolona());
		defaultVo.setDescriptori(dao.getDescriptori());
		setFocusable(true);

		if (horizontala) {
			brojRedova = komada / 4;
		}

		if (!horizontala) {
			gridLayout.setColumns(2);
			gridLayout.setRows(0);
		} else {
			gridLayout.setRows(brojRedova > 0 ? brojRedova : 1);
			gridLayout.setColumns(0);
		}
		gridLayout.setHgap(1);
		gridLayout.setVgap(1);

		if (!horizontala) {
			setLayout(gridLayout);
		} else {
			setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
		}
		// definiranje objekta kolone iz kojeg cerpim
		Kolona k = null;
		// u slucaju kada je panel vertikalan bi to bio broj reda
		if (!horizontala) {
			// Reset here and incremented once per field added in vertical mode.
			brojRedova = 0;
		}
		for (int i = 0; i < komada; i++) {
			if (trebaZaobiciKolonu(kol[i],this)) {
				continue;
			}
			JPanel jp = null;
			if (horizontala) {
				jp = new JPanel();
			}

			// Exact-case key lookup, matching the way preimenujKolonu stores aliases.
			String alias = (String)aliasi.get(kol[i]);

			String labela = nazivKolone(alias == null ? kol[i] : alias);

			JLabel jl = new JLabel(labela);
			labele[i] = jl;

			if (horizontala) {
				jp.add(jl);
			} else {
				add(jl);
			}

			// objekt koji cuva podatke o koloni
			Set<Kolona> arl = dao.getListaKolona();
			// Position i in the set's iteration order is taken as the metadata for column i, so
			// this pairing relies on the set iterating in getKolone() order.
			if (arl != null && arl.size() > i) {
				List<Kolona> lista = new ArrayList<Kolona>(arl);
				k = lista.get(i);
			}

			// Defaults are copied into defaultVo only for columns without a foreign-key table. A
			// failing setValue is only logged, and the field is still built.
			try {
				if (k.getDefaultVrijednost() != null && k.getFkTablica() ==
					null) {
					defaultVo.setValue(k.getNaziv(), k.getDefaultVrijednost());
				} else if (k.getDefaultVrijednost() != null &&
						   k.getFkTablica() !=
						   null &&
						   k.getDefaultVrijednost().equals("0")) {
				}
			} catch (Exception e) {
				Logger.log("Izn. kod postavljanja vrijednosti u default vo", e);
			}
			// DATE and TIMESTAMP columns get a date chooser set to the current time; every other
			// type, TIME included, gets a text field with the Ctrl+S/Ctrl+D listener.
			if (k.getTip() == Types.DATE || k.getTip() == Types.TIMESTAMP) {
				JDateChooser jf = new JDateChooser();
				jf.setCalendar(Calendar.getInstance());
				jtf[i] = jf;
			} else {
				jtf[i] = new JTextField("");
				jtf[i].addKeyListener(slusac);
			}
			jtf[i].setMinimumSize(new Dimension(150,20));
            jtf[i].setPreferredSize(new Dimension(200,20));
            jtf[i].setSize(new Dimension(200, 20));
			jtf[i].setMaximumSize(new Dimension(250,20));
			jtf[i].updateUI();
			// Uses the column note as tooltip when it is non-empty, otherwise the label text.
			jtf[i].setToolTipText(k.getNapomena() != null && !k.getNapomena().equals("")
								  ?
								  k.getNapomena()
								  :
								  labela);

			jtf[i].addFocusListener(this);

			// obavezna polja: zuto ako imaju default, narancasto ako nemaju
			if (!k.isNulabilna() && k.getDefaultVrijednost() != null) {
				jtf[i].setBackground(Color.YELLOW);
			} else if (!k.isNulabilna() && k.getDefaultVrijednost() == null) {
				jtf[i].setBackground(Color.ORANGE);
			}

			// A foreign-key column gets a search window bound to its text field, reading from the
			// referenced table.
			if (k != null && k.getFkTablica() != null) {
				// daoobj --> DAO objekt iz kojeg ce se citati
				DAOObjekt daoobj = null;

				try {
					// Example: base "x" and table "t" give "x.t"; with no base the name is just
					// "t".
					String tabl = (k.getFkBaza() != null ? k.getFkBaza() +
								   "." : "") + k.getFkTablica();

					daoobj = DAOFactory.getDAOObjekt(tabl);

					// pretrazivac nad stranom tablicom
					pretrazivaci[i] = new PretrazivanjeProzor(
						this.editor != null ? this.editor : frame,
						daoobj,
						10, 10, 250, 180, jtf[i], true);
					pretrazivaci[i].setMaksimumZaPretrazivanje(18);
					pretrazivaci[i].setMinimumZnakovaZaPretrazivanje(1);
					String pretrazivacKolona = null;
					// The first descriptor of the foreign DAO, in its set's iteration order,
					// becomes the search column, matched with POCINJE_SA. With no descriptor, no
					// criterion is set.
					if (daoobj != null && daoobj.getDescriptori() != null && daoobj.getDescriptori().size()>0) 
					{
						pretrazivacKolona = daoobj.getDescriptori().iterator().next();
					}
					
					if (pretrazivacKolona != null) 
					{
						SearchCriteriaObject so = SearchCriteriaObject.getInstance(pretrazivacKolona,null, Types.VARCHAR,SearchCriteriaObject.POCINJE_SA);
						pretrazivaci[i].setSoKriterij(so); 
					}
				} catch (Exception ex) {
					Logger.log("Iznimka kod postavljanja PretrazivanjeProzor DAOObjektGUIPanel", ex);
				}

			}

			// Every field gets the Enter listener, whatever its type.
			jtf[i].addKeyListener(slusacEntera);

			if (horizontala) {
				jp.add(jtf[i]);
			}
			if (horizontala) {
				add(jp);
			} else {
				add(jtf[i]);
				brojRedova++;
			}

		}

		if (this.dugmeSpremnosti) 
		{
			// The button shares ActionAdapter with nothing else; Alt+D triggers it through the
			// mnemonic.
			spremnostButton = new JButton ("Dodaj");
			spremnostButton.setMnemonic('D');
			add(spremnostButton);
			spremnostButton.addActionListener(new ActionAdapter());
		}
	}
	
		private class ActionAdapter implements ActionListener {
		    public void actionPerformed(ActionEvent e) {
		      buttonKliknut();
		    }
		  }
	
		/**
		 * Listeners are called only after a successful flush of the fields into vo, in
		 * registration order, skipping null entries. A failed flush returns quietly; the empty
		 * fields have already flashed red.
		 */
		public void buttonKliknut()
		{
			if (!azurirajValueObjectSaForme(false))
			{
				return;
			}
	        if (slusateljiSpremnosti != null) {
	            for (int i = 0; i < slusateljiSpremnosti.size(); i++) {
	                SlusacSpremnostiPodataka sl = slusateljiSpremnosti.get(i);
	                    if (sl != null)
	                    {
	                        sl.podaciSpremni(this);
	                    }
	                }
	        }	
		}
	JButton spremnostButton = null;
	
	/**
	 * Without a panel, only the fixed name rules apply, and koloneZaDodati is ignored.
	 */
	public static boolean trebaZaobiciKolonu(String imeKolone) {
		return trebaZaobiciKolonu(imeKolone,null);
	}
	/**
	 * Example: "_id", "Created" and "UPDATED_BY" are hidden unless the panel's koloneZaDodati
	 * holds that exact name. "naziv" is shown.
	 */
	public static boolean trebaZaobiciKolonu(String imeKolone, DAOObjektGUIPanel panel) {
		if (panel != null && panel.koloneZaDodati != null && panel.koloneZaDodati.get(imeKolone) != null)
		{
			return false;
		}
		if (imeKolone.startsWith("_") ||
			imeKolone.equalsIgnoreCase("sifra") ||
			imeKolone.equalsIgnoreCase("indVal") ||
			imeKolone.equalsIgnoreCase("created") ||
			imeKolone.equalsIgnoreCase("updated") ||
			imeKolone.equalsIgnoreCase("created_by") ||
			imeKolone.equalsIgnoreCase("updated_by")) {
			return true;
		}
		return false;
	}

	/**
	 * U slucaju da value object nema sadrzaja
	 */
	private void isprazniFormu() {
		// Empties every visible field, re-enables it and clears any searcher selection; errors
		// clearing a date are logged per column.
		String[] kol = dao.getKolone();
		int komada = kol.length;
		for (int i = 0; i < komada; i++) {
			String kolona = kol[i];
			if (trebaZaobiciKolonu(kolona,this)) {
				continue;
			}
			if (pretrazivaci[i] != null) {
				pretrazivaci[i].setOznaceniIzvornik(null);
			}
			jtf[i].setEnabled(true);
			if (jtf[i] instanceof JTextField) {
				((JTextField) jtf[i]).setText("");
			} else if (jtf[i] instanceof JDateChooser) {
				try {
					JDateChooser jf = (JDateChooser) jtf[i];
					jf.setDate(null);
				} catch (Exception e) {
					Logger.log(
							"Iznimka kod brisanja datumske vrijednosti u polju " +
							kolona +
							" za dao:" +
							(dao != null ? dao.getNaziv() : "null?!?"), e);
				}
			}
		}
	}

	/**
	 * Puni polja forme vrijednostima aktivnog value objekta
	 */
	public void napuniFormu() {
		// Requires a non-null vo, because getType is called on this.vo; every caller in this class
		// checks this first.
		String[] kol = dao.getKolone();
		int komada = kol.length;
		for (int i = 0; i < komada; i++) {
			String kolona = kol[i];

			if (trebaZaobiciKolonu(kolona,this)) {
				continue;
			}
			Object o = this.vo != null ? this.vo.getValue(kolona) : null;

			int tipKolone = this.vo.getType(kolona);

			// A value counts as empty when it is null, "", or a String below 1 in an INTEGER
			// column. For example, "0" clears the field and its searcher selection.
			if (o == null || o.equals("") ||
				(tipKolone == Types.INTEGER && o instanceof String &&
				 Integer.valueOf( (String) o).intValue() < 1)) {
				if (pretrazivaci[i] != null) {
					pretrazivaci[i].setOznaceniIzvornik(null);
				}
				if (jtf[i] instanceof JTextField) {
					((JTextField) jtf[i]).setText("");
				} else if (jtf[i] instanceof JDateChooser) {
					((JDateChooser) jtf[i]).setDate(null);
				}
				continue;
			} else {
				// Only fields that receive a value are re-enabled here.
				jtf[i].setEnabled(true);
			}

			// For a nested ValueObject, the searcher selects by its sifra, or by its id when sifra
			// is null; a plain key is passed on as it is. Automatic insertion is then switched on.
			if (pretrazivaci[i] != null) {
				if (o instanceof ValueObject) {
					ValueObject vo = (ValueObject) o;
					pretrazivaci[i].oznaciElementPoSifri(vo.getSifra() != null ?
						vo.getSifra() : vo.getId());
				} else {
					pretrazivaci[i].oznaciElementPoSifri(o);
				}
				pretrazivaci[i].setAutomatskoInsertiranje(true);
			} else if (tipKolone == Types.TIMESTAMP ||
					   tipKolone == Types.DATE || tipKolone == Types.TIME ||
					   o instanceof java.sql.Date ||
					   o instanceof java.util.Date || o instanceof Calendar) {
				try {
					JDateChooser jf = (JDateChooser) jtf[i];
					// Accepts java.util.Date (java.sql.Date included), Calendar or epoch
					// milliseconds as Long; other objects leave the chooser unchanged.
					if (o instanceof java.util.Date) {
						jf.setDate( (java.util.Date) o);
					} else if (o instanceof Calendar) {
						jf.setCalendar( (Calendar) o);
					} else if (o instanceof Long) {
						jf.setDate(new java.util.Date(((Long) o).longValue()));
					}
				} catch (Exception e) {
					Logger.log(
							"Iznimka kod postavljanja datumske vrijednosti u polje " +
							kolona +
							" za dao:" +
							(dao != null ? dao.getNaziv() : "null?!?"), e);
				}
			} else {
				// Columns whose names contain CIJENA, TROSAK, VRIJEDNOST or IZNOS hold cents.
				// Example: 1999 is shown as "19.99", and an unreadable value shows "-1.0".
				if (kolona.toUpperCase().indexOf("CIJENA") != -1 ||
					kolona.toUpperCase().indexOf("TROSAK") != -1 ||
					kolona.toUpperCase().indexOf("VRIJEDNOST") != -1 ||
					kolona.toUpperCase().indexOf("IZNOS") != -1) {
					double vrijednost = vratiCijenu(o);
					((JTextField) jtf[i]).setText(vrijednost + "");
				} else if (o instanceof Number) {
					Number n = (Number) o;
					if (o instanceof Double || o instanceof Float) {
						((JTextField) jtf[i]).setText(n.doubleValue() + "");
					} else {
						((JTextField) jtf[i]).setText(n.longValue() + "");
					}
				} else if (o instanceof String && jtf[i] instanceof JTextField) {
					((JTextField) jtf[i]).setText(o.toString());
				}
			}

		}

	}

	/**
	 * Postavlja defaultne vrijednosti u prazne obavezne kolone value objekta
	 * @param vo ValueObject
	 * @return boolean
	 */
	public boolean pripremiVo(ValueObject vo) {
		// Walks dao.getListaKolona(). An empty required non-foreign-key column with a default
		// receives that default. The first empty required column otherwise triggers an alert and
		// returns false, foreign-key columns included.
		Set<Kolona> arl = dao.getListaKolona();
		for (Kolona k: arl) 
{			if (k == null)
			{ Logger.log("Kolona je null?");
			}
			if (vo == null)
			{
				Logger.log("Vo je null?");
			}
			Object o = vo.getValue(k.getNaziv());
			if (o == null && !k.isNulabilna() && k.getFkTablica() == null && k.getDefaultVrijednost() != null) 
			{
				Object vr = o;
				if (vr == null && k.getFkTablica() == null) {
					vr = k.getDefaultVrijednost();
				}
				try {
					vo.setValue(k.getNaziv(), vr);
				}
				catch (Exception e)
				{
					Logger.log("Exc. kod vo.setValue()", e);
				}
			}
			else 
			{
				if (o == null &&
					!k.isNulabilna()
					) {
					alert("Niste postavili vrijednost za polje " +
						  nazivKolone(k.getNaziv()) + "!");
					return false;
			   }
			}
		}
		return true;
	}

	/**
	 * Shows a modal warning dialog centred on this panel, only while warnings are enabled.
	 */
	private void alert(String poruka) {
		if (prikazivanjeUpozorenja)
		{
			JOptionPane.showMessageDialog(this, poruka, "Upozorenje!",JOptionPane.WARNING_MESSAGE);

		}
	}

	/**
	 * Prenosi vrijednosti iz polja forme u aktivni value object
	 *
	 * @return boolean true ako su sve vrijednosti uspjesno postavljene
	 */
	private boolean azurirajValueObjectSaForme(boolean ignorirajPrazniNaziv) {
		// tip za trenutni podatak tog obrazca
		// u slucaju INTEGEA --> novi integer
		// u slucaju SRTINGA --> novi string ... :)

		String[] kol = dao.getKolone();
		// Types and Kolona metadata are read by the same index i as the column names, so all three
		// must share one order.
		int[] tip = dao.getTipoviKolona();
		int komada = kol.length;
		boolean rezultat = true;
		// With no active vo, an empty one is created through the DAO, so the method always has a
		// target.
		if (vo == null)
		{
			vo = dao.createEmptyVo(true);
		}
		for (int i = 0; i < komada; i++) {
			String kolona = kol[i];
			if (trebaZaobiciKolonu(kolona,this)) {
				continue;
			}
			String vrijednost = null;
			Object o = null;
			// Text is trimmed, and an empty result becomes null. A date chooser yields a Date
			// object, which leaves vrijednost null.
			if (jtf[i] instanceof JTextField) {
				o = ( (JTextField) jtf[i]).getText().trim();
			} else if (jtf[i] instanceof JDateChooser) {
				o = ( (JDateChooser) jtf[i]).getDate();
			}
			if (o != null && o instanceof String) {
				vrijednost = (String) o;
				if (vrijednost != null && vrijednost.equals("")) {
					vrijednost = null;
				}
			}
			// prazno obavezno polje bez defaulta se kratko oboji crveno
			int tpk = tip[i];
			Kolona k = dao.getKolona(i);
			// An empty required field without a default is flashed red and sets the panel tooltip.
			// It makes the result false unless it is NAZIV and ignorirajPrazniNaziv is true.
			if ( (vrijednost == null || vrijednost.equals("")) &&
					!k.isNulabilna() ) {
				if (k.getDefaultVrijednost() == null)
				{
					final int rb = i;
					SwingUtilities.invokeLater(new Thread ()
					{
						public void run ()
						{
							JComponent polje = jtf[rb];
							Color stara = polje.getBackground();
							// Skipping an already red field keeps a second flash from saving red
							// as the colour to restore.
							if (Color.red.equals(stara)) {
								return; // vec treperi
							}
							polje.setBackground(Color.red);
							// stara boja se vraca za 300 ms, bez zaustavljanja EDT-a
							Timer vrati = new Timer(300, e -> polje.setBackground(stara));
							vrati.setRepeats(false);
							vrati.start();
						}
					});
					setToolTipText("Polje " + k.getNaziv() +
									   " mora biti popunjeno!");
					if (!ignorirajPrazniNaziv || !k.getNaziv().equalsIgnoreCase("NAZIV")) {
					rezultat = false;
					}
				}
			}

			// The default is substituted as text and then parsed by the type switch like typed
			// input.
			if ( (vrijednost == null || vrijednost.equals("")) &&
					!k.isNulabilna() &&
					k.getDefaultVrijednost() != null) {
				vrijednost= k.getDefaultVrijednost();
			}			

			try {
				// A foreign-key column stores the searcher's selected ValueObject; with no
				// selection this writes null.
				if (pretrazivaci[i] != null) {
					ValueObject oznVo = (ValueObject) pretrazivaci[i].
										getOznaceniIzvornik();
					if (vo != null) {
						vo.setValue(kolona, oznVo);
					}

				} else if ((kolona.toUpperCase().indexOf("CIJENA") != -1 ||
							kolona.toUpperCase().indexOf("TROSAK") != -1 ||
							kolona.toUpperCase().indexOf("VRIJEDNOST") != -1
								|| kolona.
							   toUpperCase().indexOf("IZNOS") != -1
							) && (vrijednost != null)) {
					// iznosi se spremaju u centima
					Double vr = vrijednost != null ?
						new Double(vrijednost.
								   replaceAll("\\,", "\\.")) : null;
					// Example: "19,99" becomes 19.99, and Math.round(19.99 * 100) gives 1999,
					// which absorbs the floating-point error of the multiplication.
					long invr = Math.round(vr * 100);
					vo.setValue(kolona, Long.valueOf(invr));
				}
				else
				{
					// A null vrijednost stores null for numeric and text types. A
					// NumberFormatException from parsing is caught below, sets the result to false
					// and lets the other columns continue.
					switch(tpk) 
					{
					case (Types.INTEGER):
						Integer inte = vrijednost != null ? new Integer(vrijednost) : null;
						vo.setValue(kolona,inte);
						break;
					case (Types.SMALLINT):  
					case (Types.TINYINT):
						Short shorty = vrijednost != null ? new Short(vrijednost) : null;
						vo.setValue(kolona,shorty);
						break;
					case (Types.BIGINT):  
							Long lon = vrijednost != null ? new Long(vrijednost) : null;
							vo.setValue(kolona,lon);
							break;
					case (Types.REAL):
						Float vr2 = vrijednost != null ? new Float(vrijednost.replaceAll(",",".")) : null;
						vo.setValue(kolona,vr2);
						break;
					case (Types.FLOAT):  
					case (Types.DOUBLE):  
							Double doub = vrijednost != null ? new Double(vrijednost.replaceAll(",",".")) : null;
							vo.setValue(kolona,doub);
							break;
					
					case (Types.VARCHAR): 
					case (Types.CHAR):
					case (Types.LONGVARCHAR):
						vo.setValue(kolona, vrijednost);
						break;
					// Date columns read the chooser directly, since vrijednost stays null for
					// them.
					case (Types.TIMESTAMP):
					case (Types.DATE):
						if (jtf[i] instanceof JDateChooser) {
							JDateChooser jf = (JDateChooser) jtf[i];
							vo.setValue(kolona, jf.getDate());
						}
						break;
					// Unknown SQL types are printed and stored as the raw string.
					default:
						System.out.println("nepoznat tip kod DAOObjektGUIPanel? TPK:"+tpk+" za kolonu: "+kolona+" vr:"+vrijednost);
						vo.setValue(kolona, vrijednost);
					}			
				}
			} catch (Exception e) {
				Logger.log("Iznimka kod postavljanja vrijednosti u DAOObjektGUIPanel", e);
				rezultat = false;
			}
		}
		return rezultat;
	}

	/**
	 * Konstruktor poziva privatnu metodu jbInit()
	 */
	public DAOObjektGUIPanel(DAOObjektGUIEditor editor) {
		// Every constructor chains to the last one, passing defaults for horizontal layout, frame,
		// DAO and button.
		this(editor, false, null);
	}

	public DAOObjektGUIPanel(DAOObjektGUIEditor editor, boolean horizontala) {
		this(editor, horizontala, null);
	}

	public DAOObjektGUIPanel(DAOObjektGUIEditor editor, boolean horizontala,
							 DAOObjekt daoObjekt) {
		this(editor, horizontala, null, daoObjekt);
	}

	public DAOObjektGUIPanel(DAOObjektGUIEditor editor, boolean horizontala,
							 Window frame, DAOObjekt daoObjekt) {
	   this(editor, horizontala, frame, daoObjekt, false);

	}
	public DAOObjektGUIPanel(DAOObjektGUIEditor editor, boolean horizontala,
							 Window frame, DAOObjekt daoObjekt, boolean dodajDugmeSpremnosti) {

		// Fields are stored before jbInit and before the deferred setDAOObjekt so the rebuild sees
		// the chosen layout and owner.
		this.editor = editor;

		this.horizontala = horizontala;

		this.frame = frame;

		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		if (daoObjekt != null) {
			// The form is built later on the event thread, so jtf and labele are still null when
			// the constructor returns.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setDAOObjekt(daoObjekt, dodajDugmeSpremnosti);
				}
			});
		}

	}


	/**
	 * Vraca cijenu spremljenu u centima kao decimalnu vrijednost,
	 * ili -1 ako se vrijednost ne moze procitati
	 * @param cijena Object
	 * @return double
	 */
	private double vratiCijenu(Object cijena) {
		// Turns a cents value into units, for example 2550L into 25.5 and "1999" into 19.99. An
		// unparsable string returns -1, and a value of exactly -1 is not divided.
		double d = -1;
		if (cijena != null) {
			String str = null;
			if (cijena != null && cijena instanceof Long) {
				Long val = (Long) cijena;
				d = val.doubleValue();
			} else if (cijena != null && cijena instanceof Number) {
				Number n = (Number) cijena;
				d = n.doubleValue();
			} else {
				str = (String) cijena;
				try {
					d = Double.parseDouble(str);
				} catch (NumberFormatException nfe) {
					d = -1;
				}
			}
			// -1 oznacava neuspjelo citanje vrijednosti
			if (d != -1) {
				d /= 100;
			}
		}
		return d;
	}

	private void jbInit() throws Exception {
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * FocusListener for any Components --> TextArea TextField itd.
	 *
	 * @param e FocusEvent
	 */
	public void focusLost(FocusEvent e) {
		// getOznaceniVo first flushes all fields into vo, so flashes and status changes can follow
		// from any focus loss.
		Object izvornik = e.getSource();
		ValueObject vo = getOznaceniVo();
		if (vo != null && jtf != null) {

			int kolonaIzgubljenogFokusa = -1;

			for (int i = 0; i < jtf.length; i++) {
				// Finds the field's column index. Its trimmed text is compared with equals against
				// the stored object, so a stored non-String such as an Integer always counts as
				// changed.
				if (jtf[i] == izvornik) {
					kolonaIzgubljenogFokusa = i;
					if (jtf[i] == null ||
						!( (JTextField) jtf[i]).getText().trim().
						equals(this.vo.getValue(i))) {
						// Marks the object with status 'U' and tells each listener which column,
						// by vo's own column name, changed.
						vo.setStatus('U');

						if (slusaciDAOObjektGUIPanela != null) {

							for (int j = 0;
								 j < slusaciDAOObjektGUIPanela.size(); j++) {
								SlusacDAOObjektGUIPanela sl = slusaciDAOObjektGUIPanela.
									get(j);
								sl.izmjenjenAtributValueObjekta(vo,
									vo.getKolone()[i]);
							}
						}

						break;

					}
				}

			}

			// fokusIzgubljen is sent for every field that loses focus, whether its value changed
			// or not.
			if (kolonaIzgubljenogFokusa != -1) {
				if (this.slusaciDAOObjektGUIPanela != null) {
					for (int i = 0; i < this.slusaciDAOObjektGUIPanela.size();
						 i++) {
						SlusacDAOObjektGUIPanela sl = this.
							slusaciDAOObjektGUIPanela.get(i);
						// vraca naziv kolone koja je izgubila fokus
						sl.fokusIzgubljen(vo.getKolone()[
										  kolonaIzgubljenogFokusa]);
					}
				}
			}
		}

	}

	public Window getFrame() {
		return frame;
	}

	public boolean isHorizontala() {
		return horizontala;
	}

	public int getBrojRedova() {
		return brojRedova;
	}

	public boolean isPrikazivanjeUpozorenja() {
		return prikazivanjeUpozorenja;
	}

	/**
	 * Existing searchers get the new owner window at once. Searchers built later use editor when
	 * present, otherwise this frame.
	 */
	public void setFrame(Window frame) {
		this.frame = frame;
		// pretrazivacima postavljam novi frameNosac
		if (pretrazivaci != null) {
			for (int i = 0; i < pretrazivaci.length; i++) {
				PretrazivanjeProzor p = pretrazivaci[i];
				if (p != null) {
					p.setFrameNosac(frame);
				}
			}
		}
	}

	public void setPrikazivanjeUpozorenja(boolean prikazivanjeUpozorenja) {
		this.prikazivanjeUpozorenja = prikazivanjeUpozorenja;
	}

	/**
	 * Implemented by code that tracks edits; both methods are called from focusLost.
	 */
	public interface SlusacDAOObjektGUIPanela {
		void izmjenjenAtributValueObjekta(ValueObject dv, String atribut);

		void fokusIzgubljen(String nazivKolone);
	}

	/**
	 * Called by buttonKliknut after the form has been written into vo without errors; the listener
	 * reads the data from the panel it receives.
	 */
	public interface SlusacSpremnostiPodataka {
		void podaciSpremni(DAOObjektGUIPanel panel);
	}
} // kraj klase
