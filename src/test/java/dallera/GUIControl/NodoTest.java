package dallera.GUIControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.Language;
import dallera.Project;
import dallera.database.DBManager;

/**
 * Un nodo dell'albero: sceglierlo ne mostra il risultato, lo si salva come tabella, un nodo che
 * fallisce accende il semaforo rosso.
 */
public class NodoTest
{
	/** Avvia il programma con un progetto sulle tabelle di prova. */
	private static GUI progetto(String nome) throws Exception
	{
		GUI gui=GuiDiProva.avvia().gui;
		GuiDiProva.creaProgetto(gui,GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI),new File("target/db-prova/"+nome));
		return gui;
	}

	/** Testo semplice (senza marcatori HTML) di un pannello di testo. */
	private static String testo(JEditorPane p) throws Exception
	{
		return p.getDocument().getText(0,p.getDocument().getLength());
	}

	@Test(timeout=60000)
	public void ilNodoSceltoMostraRigheConteggioETestoAlgebrico() throws Exception
	{
		final GUI gui=progetto("nodi");
		// CorsiA (prima tabella): Sel Codice>10, poi sopra Sel Titolo='Fisica'
		GuiDiProva.inserisciSelezione(gui,null,"Codice",">","10");
		GuiDiProva.inserisciSelezione(gui,Language.getInstance().getString("Nuovo_nodo_sopra"),"Titolo","=","'Fisica'");
		final OpNode radice=(OpNode)Project.getTree().getRoot();
		final OpNode figlio=(OpNode)radice.getChildAt(0);

		GuiDiProva.suEDT(new Runnable() { public void run() { gui.albero.setSelectionPath(new TreePath(figlio.getPath())); } });
		assertEquals(2,gui.tabelleNodi.getRowCount());
		assertEquals("Programmazione",gui.tabelleNodi.getValueAt(1,1));
		assertTrue(gui.labContaRigheTab.getText().indexOf(">2<")>=0);
		String algebra=testo(gui.queryWindow);
		assertTrue(algebra,algebra.indexOf("Codice>10")>=0&&algebra.indexOf("CorsiA")>=0&&algebra.indexOf("Fisica")<0);

		GuiDiProva.suEDT(new Runnable() { public void run() { gui.albero.setSelectionPath(new TreePath(radice.getPath())); } });
		assertEquals(1,gui.tabelleNodi.getRowCount());
		assertEquals("Fisica",gui.tabelleNodi.getValueAt(0,1));
		assertTrue(gui.labContaRigheTab.getText().indexOf(">1<")>=0);
		algebra=testo(gui.queryWindow);
		assertTrue(algebra,algebra.indexOf("Titolo='Fisica'")>=0&&algebra.indexOf("Codice>10")>=0);
		gui.dispose();
	}

	@Test(timeout=60000)
	public void ilRisultatoDelNodoSiSalvaComeTabella() throws Throwable
	{
		final GUI gui=progetto("salva");
		GuiDiProva.inserisciSelezione(gui,null,"Codice",">","10");
		final TreePath nodo=gui.albero.getSelectionPath();

		// senza un nodo scelto il programma lo chiede
		GuiDiProva.suEDT(new Runnable() { public void run() { gui.albero.clearSelection(); } });
		GuiDiProva.premi(gui.saveAsTable);
		assertEquals(Language.getInstance().getString("Occorre_selezionare_un_nodo_per_salvarlo_come_tabella"),GuiDiProva.rispondi(JOptionPane.OK_OPTION));

		GuiDiProva.suEDT(new Runnable() { public void run() { gui.albero.setSelectionPath(nodo); } });
		GuiDiProva.premi(gui.saveAsTable);
		final SaveResultTableDialog s=(SaveResultTableDialog)GuiDiProva.aspetta(SaveResultTableDialog.class);
		// un nome con un carattere vietato e' rifiutato e il dialogo resta aperto
		GuiDiProva.suEDT(new Runnable() { public void run() { s.casellaTableName.setText("Corsi-scelti"); } });
		GuiDiProva.premi(s.crea);
		String avviso=GuiDiProva.rispondi(JOptionPane.OK_OPTION);
		assertTrue(avviso,avviso.startsWith(Language.getInstance().getString("Il_nome_della_tabella_inserito_\u00e8_vuoto_o_non_\u00e8_valido")));
		assertTrue(s.isShowing());
		assertFalse(DBManager.getTables().contains("Corsi-scelti"));
		// anche le parentesi, che il nome della tabella nella SELECT della sua scheda non regge
		GuiDiProva.suEDT(new Runnable() { public void run() { s.casellaTableName.setText("Ris(1)"); } });
		GuiDiProva.premi(s.crea);
		avviso=GuiDiProva.rispondi(JOptionPane.OK_OPTION);
		assertTrue(avviso,avviso.startsWith(Language.getInstance().getString("Il_nome_della_tabella_inserito_\u00e8_vuoto_o_non_\u00e8_valido")));
		assertFalse(DBManager.getTables().contains("Ris(1)"));

		GuiDiProva.suEDT(new Runnable() { public void run() { s.casellaTableName.setText("CorsiScelti"); } });
		GuiDiProva.premi(s.crea);
		for (int t=0;t<200&&s.isShowing();t++) Thread.sleep(50);
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
		assertTrue(DBManager.getTables().contains("CorsiScelti"));
		final int ultima=gui.tabellaDB.getTabCount()-1;
		assertEquals("CorsiScelti",gui.tabellaDB.getTitleAt(ultima));
		// la nuova scheda mostra le righe del nodo
		GuiDiProva.suEDT(new Runnable() { public void run() { gui.tabellaDB.setSelectedIndex(ultima); } });
		assertEquals(2,gui.tabella.getRowCount());
		assertEquals("Fisica",gui.tabella.getValueAt(0,1));

		// un nome gia' nel database: la creazione fallisce e le tabelle temporanee non restano
		GuiDiProva.premi(gui.saveAsTable);
		final SaveResultTableDialog s2=(SaveResultTableDialog)GuiDiProva.aspetta(SaveResultTableDialog.class);
		GuiDiProva.suEDT(new Runnable() { public void run() { s2.casellaTableName.setText("CorsiScelti"); } });
		GuiDiProva.premi(s2.crea);
		for (int t=0;t<200&&s2.isShowing();t++) Thread.sleep(50);
		Iterator tabelle=DBManager.getTables().iterator();
		while (tabelle.hasNext()) assertFalse(((String)tabelle.next()).startsWith(Project.getDBTemptabPrefix()));
		gui.dispose();
	}

	@Test(timeout=60000)
	public void unNodoCheFallisceAccendeIlRossoEIlSemaforoSelezionaLUltimoMessaggio() throws Exception
	{
		final GUI gui=progetto("errore");
		// abc senza apici e' letto come nome di colonna: il database rifiuta la SELECT del nodo
		GuiDiProva.inserisciSelezione(gui,null,"Codice","=","abc");
		assertTrue(gui.semaforo.isRosso());
		assertSame(gui.semaforo.getSemaforoRosso(),gui.semaforo.getIcon());
		String errore=Language.getInstance().getString("Errore_DB_esecuzione_istruzione_SQL_sul_DB");
		String connesso=Language.getInstance().getString("Il_programma_\u00e8_connesso_al_Database");
		String log=testo(gui.dialogWindow);
		assertTrue(log,log.indexOf(connesso)>=0&&log.indexOf(errore)>log.indexOf(connesso));

		GuiDiProva.premi(gui.semaforo);
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
		String scelto=gui.dialogWindow.getSelectedText();
		assertTrue(scelto,scelto.startsWith("@")&&scelto.indexOf(errore)>=0&&scelto.indexOf(connesso)<0);
		gui.dispose();
	}
}
