package dallera;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

import dallera.GUIControl.FinestreDiProva;

public class LanguageTest
{
	@Test(timeout=60000)
	public void italianoRestaSceltoAgliAvviiSuccessivi() throws Exception
	{
		Locale prima=Locale.getDefault();
		// Preferences dello sviluppatore, nella cartella di lavoro: messo da parte e poi rimesso
		File preferenze=new File("Preferences");
		File copia=new File("Preferences.copia");
		boolean esisteva=preferenze.exists();
		if (esisteva) preferenze.renameTo(copia);
		try {
			// primo avvio su un sistema in italiano: scrive la lingua in Preferences
			Language.getInstance().setLanguage(Locale.ITALIAN);
			DalleRa avvio=new DalleRa(null);
			// avvio successivo: rilegge Preferences e deve tornare all'italiano
			Language.getInstance().setLanguage(Locale.ENGLISH);
			avvio.creaPreferences();
			assertEquals("it",Language.getInstance().getLocale().getLanguage());
		} finally {
			FinestreDiProva.chiudiTutto();
			preferenze.delete();
			if (esisteva) copia.renameTo(preferenze);
			Language.getInstance().setLanguage(prima);
			Locale.setDefault(prima);
		}
	}
}
