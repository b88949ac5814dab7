/*
 * Checks the New Project flow from the main window. The first test builds a project on the
 * students-and-exams test database and expects four table tabs, with CorsiA first and Save
 * enabled. The second drives the NewProject dialog with invalid input and expects each case to be
 * rejected with its message while the dialog stays open. After cancelling, it expects Save to
 * remain disabled because no project was created.
 */
package dallera.GUIControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.DalleRa;
import dallera.Language;
import dallera.database.DBManager;

public class NuovoProgettoTest
{
	@Test(timeout=60000)
	public void nuovoProgettoElencaLeTabelleDelDatabase() throws Exception
	{
		DalleRa d=GuiDiProva.avvia();
		File db=GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI);
		GuiDiProva.creaProgetto(d.gui,db,new File("target/db-prova/progetto"));
		assertEquals(4,d.gui.tabellaDB.getTabCount());
		assertEquals("CorsiA",d.gui.tabellaDB.getTitleAt(0));
		assertTrue(d.gui.salvafile.isEnabled());
		d.gui.dispose();
	}

	@Test(timeout=60000)
	public void nuovoProgettoRifiutaNomeFileEPrefissoNonValidi() throws Throwable
	{
		DalleRa d=GuiDiProva.avvia();
		try
		{
			String db=GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI).getPath();
			GuiDiProva.premi(d.gui.newfile);
			final NewProject np=(NewProject)GuiDiProva.aspetta(NewProject.class);
			GuiDiProva.suEDT(new Runnable() { public void run() { np.check.setSelected(true); } });
			// nome vuoto, nome con carattere vietato, file del database che non c'è, prefisso con carattere vietato
			final String[][] casi={
				{"","TempTab",db,"Il_nome_del_progetto_inserito_è_vuoto_o_non_è_valido"},
				{"a.b","TempTab",db,"Il_nome_del_progetto_inserito_è_vuoto_o_non_è_valido"},
				{"prova","TempTab","target/db-prova/nessuno.mv.db","Il_nome_del_file_del_Data_Base_non_esiste"},
				{"prova","Temp-",db,"Il_prefisso_inserito_è_vuoto_o_non_è_valido"}};
			// Each row holds the project name, the prefix, the database path and the language key
			// of the expected message. The dialog stays open after each rejection, so the same np
			// is reused for every case.
			for (int i=0;i<casi.length;i++)
			{
				final String[] c=casi[i];
				GuiDiProva.suEDT(new Runnable() { public void run() { np.casellaNome.setText(c[0]); np.tipoPrefisso.setText(c[1]); np.casellaFile.setText(c[2]); } });
				GuiDiProva.premi(np.crea);
				// The message box is closed with OK and its text is returned. Only the start is
				// compared, so any detail after the translated message is ignored.
				assertTrue(c[3],GuiDiProva.rispondi(new Integer(JOptionPane.OK_OPTION)).startsWith(Language.getInstance().getString(c[3])));
				assertTrue(np.isShowing());
			}
			// nessun progetto: annullando, il salvataggio resta spento
			GuiDiProva.premi(np.annulla);
			// Polls up to 200 times at 50 ms, about 10 s, for the dialog to close.
			for (int t=0;t<200&&np.isShowing();t++) Thread.sleep(50);
			assertFalse(d.gui.salvafile.isEnabled());
		}
		finally
		{
			// Runs even when an assertion fails, so the next test starts after chiudi.
			GuiDiProva.chiudi();
		}
	}
}
