/*
 * Tests the project file round trip: saving, Save As, reopening from the menu, and starting with a
 * project path as the only argument. Most tests first build a project with progettoConUnNodo,
 * which adds one projection node through the dialog. The tests then save it with salva, which
 * waits for the .vra file. Reopened trees are compared through their plain relational algebra text
 * from RAQuery. Every test calls chiudi in finally, so a failure does not carry the open program
 * into the next test.
 */
package dallera.GUIControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.DalleRa;
import dallera.Language;
import dallera.Project;
import dallera.ProjectFile;
import dallera.database.DBManager;
import dallera.ra2sql.RAQuery;

/**
 * Apertura e salvataggio: il progetto ha un solo nodo, la proiezione su Codice della
 * prima tabella (CorsiA, 3 righe), inserito con la finestra Proiezione.
 */
public class ProgettoTest
{
	/** Nuovo progetto sul database indicato con il nodo di proiezione; restituisce il file .vra. */
	private static File progettoConUnNodo(GUI gui,File db) throws Exception
	{
		// The project path is the database path without ".mv.db". For example,
		// target/db-prova/x.mv.db gives target/db-prova/x, and the method returns
		// target/db-prova/x.vra.
		File vra=new File(db.getPath().replace(".mv.db",""));
		GuiDiProva.creaProgetto(gui,db,vra);
		GuiDiProva.premi(gui.proiezione);
		final ProjectionOperatorDialog pd=(ProjectionOperatorDialog)GuiDiProva.aspetta(ProjectionOperatorDialog.class);
		// Ticks the checkbox found in the dialog's content, which gives the projection on Codice
		// described in the class comment.
		GuiDiProva.suEDT(new Runnable() { public void run() { ((JCheckBox)GuiDiProva.cerca(pd.getContentPane(),JCheckBox.class)).doClick(); } });
		GuiDiProva.premi(pd.conferma);
		// Confirming opens a message box that must be closed with OK before the node is added.
		GuiDiProva.rispondi(new Integer(JOptionPane.OK_OPTION));
		// Waits up to about 10 s for Project.isLoaded. The empty task on the event thread then
		// lets queued Swing events run before the tree is read.
		for (int t=0;t<200&&!Project.isLoaded();t++) Thread.sleep(50);
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
		return new File(vra.getPath()+".vra");
	}

	/** Preme Salva e aspetta il file scritto. */
	private static void salva(GUI gui,File vra) throws Exception
	{
		GuiDiProva.premi(gui.salvafile);
		// The file may appear only after premi returns, so this polls for it for up to about 10 s.
		for (int t=0;t<200&&!vra.exists();t++) Thread.sleep(50);
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
	}

	private static OpNode radice()
	{
		return (OpNode)Project.getTree().getRoot();
	}

	@Test(timeout=60000)
	public void apriRileggeLAlberoRiconnetteIlDatabaseERiesegue() throws Throwable
	{
		DalleRa d=GuiDiProva.avvia();
		try
		{
			File vra=progettoConUnNodo(d.gui,GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI));
			salva(d.gui,vra);
			// Records the tree text before closing, for comparison with the reopened tree.
			String albero=RAQuery.getPlainRAQueryFromNode(radice());
			// nuovo avvio, poi File > Apri
			GuiDiProva.chiudi();
			d=GuiDiProva.avvia();
			GuiDiProva.premi(d.gui.openProject);
			GuiDiProva.scegliFile(vra);
			for (int t=0;t<200&&!Project.isLoaded();t++) Thread.sleep(50);
			GuiDiProva.suEDT(new Runnable() { public void run() { } });
			// The test expects the same tree, a reconnected database with its four tabs, and the
			// root re-run to give CorsiA's three rows.
			assertEquals(albero,RAQuery.getPlainRAQueryFromNode((OpNode)d.gui.albero.getModel().getRoot()));
			assertTrue(DBManager.connected());
			assertEquals(4,d.gui.tabellaDB.getTabCount());
			assertEquals(3,radice().getOp().getCRS().getRowCount());
		}
		finally
		{
			GuiDiProva.chiudi();
		}
	}

	@Test(timeout=60000)
	public void progettoDatoAllAvvioTrovaIlDatabaseSpostatoNellaCartellaDiLavoro() throws Throwable
	{
		DalleRa d=GuiDiProva.avvia();
		File db=GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI);
		// il progetto nomina una copia del file del database in una cartella che poi sparisce; la
		// copia va nella cartella di lavoro (con H2 la connessione usa l'URL, che resta sull'originale)
		File prima=new File(db.getParent()+"/vecchia"+System.nanoTime(),db.getName());
		File dopo=new File(db.getName());
		try
		{
			prima.getParentFile().mkdirs();
			Files.copy(db.toPath(),prima.toPath());
			final File vra=progettoConUnNodo(d.gui,prima);
			salva(d.gui,vra);
			GuiDiProva.chiudi();
			// After the move, the database path stored in the project no longer exists.
			Files.move(prima.toPath(),dopo.toPath());
			// avvio con il progetto come unico argomento: alla domanda se aggiornarlo si risponde Sì
			Thread avvio=new Thread(new Runnable() { public void run() { new DalleRa(vra.getPath()); } });
			avvio.start();
			GuiDiProva.rispondi(new Integer(JOptionPane.YES_OPTION));
			avvio.join();
			// The project now points at the absolute path of the copy in the working directory.
			assertEquals(dopo.getAbsolutePath(),Project.getDBFileName());
			assertTrue(DBManager.connected());
			assertEquals(3,radice().getOp().getCRS().getRowCount());
		}
		finally
		{
			GuiDiProva.chiudi();
			// Removes the moved copy from the working directory.
			dopo.delete();
		}
	}

	@Test(timeout=60000)
	public void salvaConNomeScriveUnProgettoCheSiRiapreConLoStessoAlbero() throws Throwable
	{
		DalleRa d=GuiDiProva.avvia();
		try
		{
			File vra=progettoConUnNodo(d.gui,GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI));
			File copia=new File(vra.getPath().replace(".vra","-copia.vra"));
			GuiDiProva.premi(d.gui.saveAsProject);
			GuiDiProva.scegliFile(new File(copia.getPath().replace(".vra","")));
			for (int t=0;t<200&&!copia.exists();t++) Thread.sleep(50);
			GuiDiProva.suEDT(new Runnable() { public void run() { } });
			assertEquals(copia.getAbsolutePath(),Project.getFileName());
			// Reads the copy back with ProjectFile.load, apart from the GUI, and checks both the
			// tree and the database path.
			ProjectFile letto=ProjectFile.load(copia.getPath());
			assertEquals(RAQuery.getPlainRAQueryFromNode(radice()),RAQuery.getPlainRAQueryFromNode((OpNode)letto.getTree().getRoot()));
			assertEquals(Project.getDBFileName(),letto.getDBFileName());
		}
		finally
		{
			GuiDiProva.chiudi();
		}
	}

	@Test(timeout=60000)
	public void unSalvataggioNonRiuscitoSiSegnalaEIlProgettoResta() throws Throwable
	{
		DalleRa d=GuiDiProva.avvia();
		try
		{
			File vra=progettoConUnNodo(d.gui,GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI));
			// la cartella del progetto non c'e' piu'
			String perso=new File(vra.getParent()+"/sparita"+System.nanoTime(),vra.getName()).getPath();
			Project.setFileName(perso);
			GuiDiProva.premi(d.gui.salvafile);
			assertEquals(perso,GuiDiProva.rispondi(new Integer(JOptionPane.OK_OPTION)));
			// File > Nuovo, Si' al salvataggio: non riesce, e non si passa al nuovo progetto
			GuiDiProva.premi(d.gui.newfile);
			// Answering Yes to save before a new project hits the same failure. No NewProject
			// window may then be showing.
			GuiDiProva.rispondi(new Integer(JOptionPane.YES_OPTION));
			assertEquals(perso,GuiDiProva.rispondi(new Integer(JOptionPane.OK_OPTION)));
			Window[] w=Window.getWindows();
			for (int i=0;i<w.length;i++) assertFalse(w[i] instanceof NewProject&&w[i].isShowing());
		}
		finally
		{
			GuiDiProva.chiudi();
		}
	}

	@Test(timeout=60000)
	public void unProgettoSenzaInterrogazioniNonSiSalva() throws Throwable
	{
		DalleRa d=GuiDiProva.avvia();
		try
		{
			File db=GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI);
			File vra=new File(db.getPath().replace(".mv.db",""));
			GuiDiProva.creaProgetto(d.gui,db,vra);
			// A project with no nodes gets the same warning from both Save and Save As, and no
			// .vra file is written.
			String avviso=Language.getInstance().getString("Impossibile_salvare_un_progetto_senza_query_definite_!");
			GuiDiProva.premi(d.gui.salvafile);
			assertEquals(avviso,GuiDiProva.rispondi(new Integer(JOptionPane.OK_OPTION)));
			GuiDiProva.premi(d.gui.saveAsProject);
			assertEquals(avviso,GuiDiProva.rispondi(new Integer(JOptionPane.OK_OPTION)));
			assertFalse(new File(vra.getPath()+".vra").exists());
		}
		finally
		{
			GuiDiProva.chiudi();
		}
	}
}
