/*
 * Checks that a language picked from the menu item or from the language combo takes effect only at
 * the next start: each choice is confirmed, the program is closed with GuiDiProva.chiudi and
 * restarted, and the locale set at startup is compared. Preferences and the current locale are
 * saved first and restored in finally.
 */
package dallera.GUIControl;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import dallera.DalleRa;
import dallera.Language;

public class LinguaTest
{
	@Test(timeout=60000)
	public void laLinguaSceltaValeDalProssimoAvvio() throws Throwable
	{
		byte[] pref=GuiDiProva.conserva("Preferences");
		Locale lingua=Language.getInstance().getLocale();
		DalleRa d=null;
		try
		{
			// voce di menu Italiano: il prossimo avvio è in italiano
			d=GuiDiProva.avvia();
			GuiDiProva.premi(d.gui.italiano);
			GuiDiProva.rispondi(new Integer(JOptionPane.OK_OPTION));
			GuiDiProva.chiudi();
			d=GuiDiProva.avvia();
			assertEquals(Locale.ITALIAN,Language.getInstance().getLocale());
			// nella casella delle lingue la seconda voce, Inglese: il prossimo avvio è in inglese
			final DalleRa corrente=d;
			// Posted with invokeLater rather than waited for, since the change opens a modal
			// confirmation that rispondi must answer from this thread.
			SwingUtilities.invokeLater(new Runnable() { public void run() { corrente.gui.lingua.setSelectedIndex(1); } });
			GuiDiProva.rispondi(new Integer(JOptionPane.OK_OPTION));
			GuiDiProva.chiudi();
			d=GuiDiProva.avvia();
			assertEquals(Locale.ENGLISH,Language.getInstance().getLocale());
		}
		finally
		{
			GuiDiProva.chiudi();
			GuiDiProva.ripristina("Preferences",pref);
			Language.getInstance().setLanguage(lingua);
		}
	}
}
