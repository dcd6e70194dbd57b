package com.selvovia.util;

import com.selvovia.dao.DAOObjekt;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Prozor za unos jednog retka: DAOObjektGUIPanel s dugmetom 'Dodaj'
 */
public class DAOObjektGUIEditor extends JDialog {

	private static final long serialVersionUID = 1L;

	private DAOObjektGUIPanel panel;

	public DAOObjektGUIEditor(Window nosac, DAOObjekt dao) {
		super(nosac, dao.getNaziv());
		panel = new DAOObjektGUIPanel(this, false, this, dao, true);
		add(panel);
		// panel slaze polja kasnije na EDT-u, pa tek onda pakiranje
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pack();
			}
		});
	}

	public DAOObjektGUIPanel getPanel() {
		return panel;
	}
}
