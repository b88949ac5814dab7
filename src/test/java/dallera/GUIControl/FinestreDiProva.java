package dallera.GUIControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Routine comuni ai test delle finestre degli operatori: le finestre modali si aprono e si
 * comandano nel thread degli eventi, mentre il test le cerca fra quelle visibili.
 */
public class FinestreDiProva
{
	/** Esegue il codice nel thread degli eventi senza attenderlo (una finestra modale lo blocca). */
	public static void avvia(Runnable codice)
	{
		SwingUtilities.invokeLater(codice);
	}

	/** Attende che il thread degli eventi abbia eseguito quanto gli e' stato chiesto finora. */
	public static void attendiEventi() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
	}

	/** Esegue il codice nel thread degli eventi e ne attende la fine. */
	public static void esegui(Runnable codice) throws Exception
	{
		SwingUtilities.invokeAndWait(codice);
	}

	/** Preme il bottone nel thread degli eventi; se apre una conferma modale non resta bloccato. */
	public static void premi(final AbstractButton bottone) throws Exception
	{
		avvia(new Runnable() { public void run() { bottone.doClick(); } });
		attendiEventi();
	}

	/** I componenti della classe data contenuti in c, c compreso, nell'ordine in cui compaiono. */
	public static Vector trova(Component c, Class classe)
	{
		Vector trovati=new Vector();
		if (classe.isInstance(c)) trovati.add(c);
		if (c instanceof Container) {
			Component[] figli=((Container)c).getComponents();
			for (int i=0;i<figli.length;i++) trovati.addAll(trova(figli[i],classe));
		}
		return trovati;
	}

	/** Il bottone con il testo dato contenuto in c. */
	public static AbstractButton bottone(Component c, String testo)
	{
		Vector bottoni=trova(c,AbstractButton.class);
		for (int i=0;i<bottoni.size();i++)
			if (testo.equals(((AbstractButton)bottoni.get(i)).getText())) return (AbstractButton)bottoni.get(i);
		throw new AssertionError("manca il bottone "+testo);
	}

	/** Attende, per al piu' 10 secondi, una finestra visibile con un componente della classe data e lo restituisce. */
	public static Component attendi(Class classe) throws Exception
	{
		for (int t=0;t<100;t++) {
			attendiEventi();
			Window[] finestre=Window.getWindows();
			for (int i=0;i<finestre.length;i++) {
				if (!finestre[i].isShowing()) continue;
				Vector trovati=trova(finestre[i],classe);
				if (!trovati.isEmpty()) return (Component)trovati.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nessuna finestra con "+classe.getName());
	}

	/** Risponde alla conferma aperta con il suo primo bottone (OK). */
	public static void confermaOk() throws Exception
	{
		premi((AbstractButton)trova(attendi(JOptionPane.class),JButton.class).get(0));
	}

	/** Chiude tutte le finestre, anche quelle lasciate aperte da un test fallito. */
	public static void chiudiTutto() throws Exception
	{
		esegui(new Runnable() { public void run() {
			Window[] finestre=Window.getWindows();
			for (int i=0;i<finestre.length;i++) finestre[i].dispose();
		}});
	}
}
