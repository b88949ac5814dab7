/*
 * Tests the selection dialog through Swing by editing a selection on Studenti, confirming it, and
 * comparing the condition array in the dialog's new node. Before each test the sample database is
 * connected and a GUI is built; after each test chiudi runs. modifica must come first, because it
 * opens the dialog and stores it in finestra. The test then drives the rows and buttons, and
 * conferma reads the result. Conditions form one flat array of field, operator and value triples,
 * joined by AND or OR.
 */
package dallera.GUIControl;

import static dallera.GUIControl.GuiDiProva.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dallera.DBDiProva;
import dallera.Language;
import dallera.ra2sql.RASelection;

public class SelectionOperatorDialogTest
{
	private GUI gui;
	/**
	 * Set by modifica and read by conferma and the tests, so it is null until a dialog has been
	 * opened.
	 */
	private SelectionOperatorDialog finestra;

	@Before
	public void prepara() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		gui=new GUI();
	}

	@After
	public void fine() throws Throwable
	{
		chiudi();
	}

	/** Apre in modifica, come fa il programma, una selezione su Studenti con le condizioni date. */
	private void modifica(String[] condizioni) throws Exception
	{
		// The node to edit holds the given conditions over table Studenti. The second OpNode
		// passed to the dialog has neither name nor operator.
		final OpNode nodo=new OpNode("sel",new RASelection(condizioni,"Studenti"));
		// The dialog is built on the event dispatch thread, as Swing components should be. The
		// test thread does not build it but waits for it below.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			new SelectionOperatorDialog(nodo,new OpNode(null,null),true,false,true,gui);
		}});
		finestra=(SelectionOperatorDialog)attendi(SelectionOperatorDialog.class);
	}

	/** Preme Conferma, risponde OK e restituisce le condizioni messe nel nuovo nodo. */
	private String[] conferma() throws Exception
	{
		premi(pulsante(finestra,Language.getInstance().getString("Conferma")));
		rispondi(Integer.valueOf(JOptionPane.OK_OPTION));
		// newNode is read only after Conferma has been pressed and the OK answer given.
		return ((RASelection)finestra.newNode.getOp()).getConditions();
	}

	@Test(timeout=30000)
	public void valoreConParentesiResta() throws Exception
	{
		// A value containing parentheses must come back unchanged as the third element.
		modifica(new String[]{"Nome","=","UPPER('b')"});
		assertArrayEquals(new String[]{"Nome","=","UPPER('b')"},conferma());
	}

	@Test(timeout=30000)
	public void aggiungiSullaPrimaRigaLegaLaNuovaAllUltima() throws Exception
	{
		modifica(new String[]{"Citta","=","'Roma'","OR","Eta",">","22"});
		Vector righe=trova(finestra,SelectionOperatorDialog.Riga.class);
		// Adds on the first row while the second row is still the last one; the new row must be
		// linked after the last row, not after the first.
		premi(((SelectionOperatorDialog.Riga)righe.get(0)).aggiungi);
		// la seconda riga, non piu' ultima, mostra AND/OR e non aggiunge piu'
		SelectionOperatorDialog.Riga seconda=(SelectionOperatorDialog.Riga)righe.get(1);
		assertTrue(seconda.opLogici.isVisible());
		assertFalse(seconda.aggiungi.isEnabled());
		// Choosing OR on the second row sets the link to the new third row, which shows up as the
		// OR before Matricola.
		premi(pulsante(seconda.opLogici,"OR"));
		final SelectionOperatorDialog.Riga nuova=(SelectionOperatorDialog.Riga)trova(finestra,SelectionOperatorDialog.Riga.class).get(2);
		suEDT(new Runnable() { public void run() { nuova.val.setText("1"); }});
		// The original seven elements stay in place and the new condition follows them, with the
		// field and operator the new row starts with and the value 1 that was typed.
		assertArrayEquals(new String[]{"Citta","=","'Roma'","OR","Eta",">","22","OR","Matricola","=","1"},conferma());
	}
}
