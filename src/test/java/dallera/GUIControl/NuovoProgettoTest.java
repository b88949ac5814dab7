package dallera.GUIControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.DalleRa;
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
}
