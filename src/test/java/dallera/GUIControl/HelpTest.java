package dallera.GUIControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class HelpTest
{
	/** Pagine nominate dal codice (GUI, Ascoltatori e dialoghi). */
	private static final String[] PAGINE={"help/index.html","help/help12.html","help/help13.html","help/help14.html",
		"help/help15.html","help/help16.html","help/help17.html","help/help21.html","help/help22.html","help/help24.html",
		"help/help41.html","help/help42.html","tutorial/index.html"};

	@Test
	public void ogniPaginaDiGuidaSiCaricaInUnEditorPane() throws Exception
	{
		for (int i=0;i<PAGINE.length;i++)
		{
			File f=new File(PAGINE[i]);
			assertTrue(PAGINE[i],f.exists());
			JEditorPane pane=new JEditorPane();
			pane.setContentType("text/html");
			pane.read(f.toURI().toURL().openStream(),pane.getDocument());
			assertTrue(PAGINE[i],pane.getDocument().getLength()>100);
		}
	}

	@Test(timeout=60000)
	public void laGuidaChiestaDaUnDialogoModaleAppartieneAlDialogo() throws Exception
	{
		final GUI[] gui=new GUI[1];
		final JDialog dialogo=new JDialog();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { gui[0]=new GUI(); } });
		dialogo.setModal(true);
		SwingUtilities.invokeLater(new Runnable() { public void run() { dialogo.setVisible(true); } });
		while (!dialogo.isShowing()) Thread.sleep(50);
		// F1 nel dialogo: la guida deve avere come proprietario il dialogo modale, che altrimenti la blocca
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { gui[0].showHelp(null,dialogo,"help13.html"); } });
		assertSame(dialogo,gui[0].finestraHelp.getOwner());
		assertTrue(gui[0].finestraHelp.isShowing());
		assertFalse(gui[0].helpTopics.isEnabled());
		// chiuso il dialogo, la guida si chiude con esso e la voce Guida torna attiva
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { dialogo.dispose(); } });
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		assertTrue(gui[0].helpTopics.isEnabled());
		assertEquals(false,gui[0].finestraHelp.isShowing());
		gui[0].dispose();
	}

	@Test(timeout=60000)
	public void ilClicDestroApreIMenuDiAiutoAncheAllaPressione() throws Exception
	{
		final GUI gui=GuiDiProva.avvia().gui;
		// su X11 il menu si apre alla pressione del tasto destro, non al rilascio
		premiDestro(gui.albero);
		assertTrue(gui.popUpMenu.isVisible());
		premiDestro(gui.queryWindow);
		assertTrue(gui.popUpMenuQuery.isVisible());
		// l'editor Sql sta nella sua scheda, che va mostrata
		GuiDiProva.suEDT(new Runnable() { public void run() {
			for (int i=0;i<gui.archivio.getTabCount();i++) if (SwingUtilities.isDescendingFrom(gui.editorSql,gui.archivio.getComponentAt(i))) gui.archivio.setSelectedIndex(i);
		} });
		premiDestro(gui.editorSql);
		assertTrue(gui.popUpMenu1.isVisible());
		gui.dispose();
	}

	/** Pressione del tasto destro che la piattaforma segna come richiesta del menu. */
	private static void premiDestro(final Component c) throws Exception
	{
		GuiDiProva.suEDT(new Runnable() { public void run() {
			c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),InputEvent.BUTTON3_DOWN_MASK,10,10,1,true,MouseEvent.BUTTON3));
		} });
	}
}
