package dallera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Locale;

import org.junit.Test;

import dallera.GUIControl.GuiDiProva;

public class AvvioTest
{
	@Test(timeout=60000)
	public void avvioLeggeImpostazioniELinguaECostruisceLaFinestra() throws Throwable
	{
		byte[] cfg=GuiDiProva.conserva(DalleRa.CONFIG_FILE_NAME);
		byte[] pref=GuiDiProva.conserva("Preferences");
		Locale lingua=Language.getInstance().getLocale();
		DalleRa d=null;
		try
		{
			// valore con '=' (si divide al primo), chiave ignota e riga senza separatore
			PrintWriter pw=new PrintWriter(new FileWriter(DalleRa.CONFIG_FILE_NAME));
			pw.println("DB_URL=jdbc:h2:./altro;MODE=MySQL");
			pw.println("CHIAVE_IGNOTA=1");
			pw.println("riga senza separatore");
			pw.println("SPLASHSCREEN_TIMEOUT=10");
			pw.close();
			// primo avvio su una macchina in italiano: Preferences non c'è e viene scritto
			new File("Preferences").delete();
			Language.getInstance().setLanguage(Locale.ITALIAN);
			d=GuiDiProva.avvia();
			assertEquals("jdbc:h2:./altro;MODE=MySQL",DalleRa.cfgMap.get(DalleRa.DB_URL_KEY));
			assertEquals("10",DalleRa.cfgMap.get(DalleRa.SPLASHSCREEN_TIMEOUT_KEY));
			assertEquals(DalleRa.DEFAULT_DB_DRIVER,DalleRa.cfgMap.get(DalleRa.DB_DRIVER_KEY));
			assertFalse(DalleRa.cfgMap.containsKey("CHIAVE_IGNOTA"));
			assertTrue(d.gui.isShowing());
			assertTrue(new File("Preferences").exists());
			GuiDiProva.chiudi();
			// all'avvio seguente la lingua viene da Preferences ("italiano", minuscolo), non da quella in uso
			Language.getInstance().setLanguage(Locale.ENGLISH);
			d=GuiDiProva.avvia();
			assertEquals(Locale.ITALIAN,Language.getInstance().getLocale());
			assertTrue(d.gui.isShowing());
		}
		finally
		{
			GuiDiProva.chiudi();
			GuiDiProva.ripristina(DalleRa.CONFIG_FILE_NAME,cfg);
			GuiDiProva.ripristina("Preferences",pref);
			Language.getInstance().setLanguage(lingua);
		}
	}
}
