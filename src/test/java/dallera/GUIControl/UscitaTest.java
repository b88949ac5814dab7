package dallera.GUIControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.DalleRa;
import dallera.Project;
import dallera.database.DBManager;

public class UscitaTest
{
	@Test(timeout=60000)
	public void uscitaTogliLeTabelleTemporaneeEScriveLeImpostazioni() throws Throwable
	{
		byte[] cfg=GuiDiProva.conserva(DalleRa.CONFIG_FILE_NAME);
		DalleRa d=GuiDiProva.avvia();
		try
		{
			File db=GuiDiProva.creaDatabase(DBDiProva.STUDENTI_ESAMI);
			GuiDiProva.creaProgetto(d.gui,db,new File(db.getPath().replace(".mv.db","")));
			// tabella temporanea come la lascia un'esecuzione interrotta da un errore
			DBManager.createTable(DBManager.executeQuery("SELECT * FROM CorsiA"),Project.getDBTemptabPrefix()+"1");
			// File > Esci con Annulla: il programma resta aperto
			GuiDiProva.premi(d.gui.exit);
			GuiDiProva.rispondi(new Integer(JOptionPane.CANCEL_OPTION));
			assertTrue(d.gui.isShowing());
			assertTrue(DBManager.connected());
			// quel che fa l'uscita (menu e chiusura della finestra) prima di System.exit
			DBManager.disconnect();
			DalleRa.saveConfigSettings();
			// la tabella temporanea è tolta: il database si riconnette con lo stesso prefisso
			DBManager.connect(Project.getDBDriver(),db,Project.getDBUrl(),Project.getDBTemptabPrefix());
			assertEquals(4,DBManager.getTables().size());
			// le impostazioni scritte si rileggono: c'è il database usato per ultimo
			DalleRa.cfgMap.put(DalleRa.LAST_USED_DB_FILE_KEY,"");
			DalleRa.loadConfigSettings();
			assertEquals(db.getPath(),DalleRa.cfgMap.get(DalleRa.LAST_USED_DB_FILE_KEY));
		}
		finally
		{
			GuiDiProva.chiudi();
			GuiDiProva.ripristina(DalleRa.CONFIG_FILE_NAME,cfg);
		}
	}
}
