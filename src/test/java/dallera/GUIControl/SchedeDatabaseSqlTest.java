/*
 * Drives the DataBase and Sql tabs of the main window on a freshly created project over the
 * students-and-exams test database. The first test selects the Esami tab and reads its rows. The
 * second writes queries into the Sql editor through scriviEInvia and checks the result table, the
 * row-count label and the log. It covers a SELECT that succeeds, text refused before it reaches
 * the database, a SELECT the database rejects, and clearing the area.
 */
package dallera.GUIControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.DalleRa;
import dallera.Language;

/**
 * Schede DataBase e Sql della finestra principale su un progetto appena creato.
 */
public class SchedeDatabaseSqlTest
{
	@Test(timeout=60000)
	public void laSchedaDiUnaTabellaNeMostraLeRighe() throws Exception
	{
		DalleRa d=GuiDiProva.avvia();
		final GUI gui=d.gui;
		GuiDiProva.creaProgetto(gui,GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI),new File("target/db-prova/schede"));
		// l'utente apre la scheda DataBase e sceglie la tabella Esami
		GuiDiProva.suEDT(new Runnable() { public void run() { gui.archivio.setSelectedIndex(1); gui.tabellaDB.setSelectedIndex(2); } });
		// The empty task lets the table switch finish before the view is read.
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
		assertEquals("Esami",gui.tabellaDB.getTitleAt(2));
		assertTrue(gui.tabella.isShowing());
		assertEquals(5,gui.tabella.getRowCount());
		assertEquals("Corso",gui.tabella.getColumnName(1));
		assertEquals("Fisica",gui.tabella.getValueAt(3,1));
		d.gui.dispose();
	}

	@Test(timeout=60000)
	public void laSchedaSqlEsegueSoloLeSelect() throws Exception
	{
		DalleRa d=GuiDiProva.avvia();
		final GUI gui=d.gui;
		GuiDiProva.creaProgetto(gui,GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI),new File("target/db-prova/sql"));
		GuiDiProva.premi(gui.inizializza);
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
		// The initialize button fills the editor with an empty SELECT template.
		assertEquals("SELECT (  ) FROM (  )",gui.editorSql.getText());

		// Students older than 21, ordered by name, give three rows with Bruno first.
		scriviEInvia(gui,"SELECT Nome FROM Studenti WHERE Eta > 21 ORDER BY Nome");
		assertEquals(3,gui.tabellaQuery.getRowCount());
		assertEquals("Bruno",gui.tabellaQuery.getValueAt(0,0));
		// The label holds marked-up text, so the count is matched as ">3<".
		assertTrue(gui.labContaRighe.getText().indexOf(">3<")>=0);

		// un testo che non inizia con "SELECT " non va al database: avviso, risultato invariato
		scriviEInvia(gui,"DELETE FROM Studenti");
		// DELETE does not start with "SELECT ", so only a warning appears and the previous three
		// rows stay in place.
		assertEquals(Language.getInstance().getString("Occorre_scrivere_una_query"),GuiDiProva.rispondi(JOptionPane.OK_OPTION));
		assertEquals(3,gui.tabellaQuery.getRowCount());

		// una SELECT che il database rifiuta finisce nel log della scheda
		scriviEInvia(gui,"SELECT * FROM Nessuna");
		// A table that does not exist makes the database reject the query. The SQL error message
		// must then appear in the tab's log.
		String log=gui.logWindow.getDocument().getText(0,gui.logWindow.getDocument().getLength());
		assertTrue(log,log.indexOf(Language.getInstance().getString("Errore_DB_esecuzione_istruzione_SQL_sul_DB"))>=0);

		GuiDiProva.premi(gui.cancellaAreaTesto);
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
		assertEquals("",gui.editorSql.getText());
		// After clearing, the result table shows ten empty rows with null cells, and the count
		// label is empty.
		assertEquals(10,gui.tabellaQuery.getRowCount());
		assertEquals(null,gui.tabellaQuery.getValueAt(0,0));
		assertEquals("",gui.labContaRighe.getText());
		d.gui.dispose();
	}

	/** Scrive il testo nell'editor Sql e preme invia. */
	private static void scriviEInvia(final GUI gui,final String sql) throws Exception
	{
		// Sets the text on the event thread and presses send. The empty task afterwards lets the
		// result reach the table before the caller checks it.
		GuiDiProva.suEDT(new Runnable() { public void run() { gui.editorSql.setText(sql); } });
		GuiDiProva.premi(gui.inviaQuerySql);
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
	}
}
