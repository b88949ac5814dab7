package dallera.GUIControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import dallera.DalleRa;
import dallera.Language;
import dallera.Project;
import dallera.database.DBManager;

/**
 * Routine comuni ai test che guidano la GUI sotto un display (Xvfb in CI): avvio del programma,
 * database H2 su file, creazione di un progetto con la finestra Nuovo progetto, risposta ai dialoghi.
 */
public class GuiDiProva
{
	private static int progressivo=0;

	/** Avvia il programma come DalleRa.main senza progetto: impostazioni, lingua, finestra principale. */
	public static DalleRa avvia() throws Exception
	{
		return new DalleRa(null);
	}

	/**
	 * Crea un database H2 su file in target/ con le istruzioni indicate e lo imposta come URL
	 * della configurazione (DB_URL), come farebbe l'utente in dallera.cfg. Restituisce il file .mv.db.
	 */
	public static File creaDatabase(String[] istruzioni) throws Exception
	{
		String nome="target/db-prova/gui"+System.nanoTime()+"_"+(progressivo++);
		String url="jdbc:h2:./"+nome+";DATABASE_TO_UPPER=FALSE;OLD_INFORMATION_SCHEMA=TRUE";
		Connection c=DriverManager.getConnection(url);
		Statement st=c.createStatement();
		for (int i=0;i<istruzioni.length;i++) st.execute(istruzioni[i]);
		st.close();
		c.close();
		DalleRa.cfgMap.put(DalleRa.DB_URL_KEY,url);
		return new File(nome+".mv.db");
	}

	/**
	 * Chiude tutte le finestre (anche i dialoghi lasciati aperti da un test fallito) e riporta lo
	 * stato statico a quello di un nuovo avvio: database scollegato, nessun progetto.
	 */
	public static void chiudi() throws Throwable
	{
		suEDT(new Runnable() { public void run() { Window[] w=Window.getWindows(); for (int i=0;i<w.length;i++) w[i].dispose(); } });
		DBManager.disconnect();
		Project.clearAll();
	}

	/** Contenuto del file della cartella di lavoro (dallera.cfg, Preferences), null se non c'è. */
	public static byte[] conserva(String nome) throws Exception
	{
		File f=new File(nome);
		return f.exists()?Files.readAllBytes(f.toPath()):null;
	}

	/** Rimette il contenuto letto da conserva, o cancella il file se prima non c'era. */
	public static void ripristina(String nome,byte[] contenuto) throws Exception
	{
		if (contenuto!=null) Files.write(new File(nome).toPath(),contenuto);
		else new File(nome).delete();
	}

	/** Esegue sul thread degli eventi e aspetta la fine. */
	public static void suEDT(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** Preme un pulsante o una voce di menu e aspetta gli eventi; un dialogo modale che si apre non lo blocca. */
	public static void premi(final AbstractButton b) throws Exception
	{
		SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
		suEDT(new Runnable() { public void run() { } });
	}

	/** I componenti della classe data contenuti in c, c compreso, nell'ordine in cui compaiono. */
	public static Vector trova(Component c,Class classe)
	{
		Vector trovati=new Vector();
		if (classe.isInstance(c)) trovati.add(c);
		if (c instanceof Container)
		{
			Component[] figli=((Container)c).getComponents();
			for (int i=0;i<figli.length;i++) trovati.addAll(trova(figli[i],classe));
		}
		return trovati;
	}

	/** Aspetta (al massimo 10 s) una finestra visibile che sia o contenga un componente della classe data e lo restituisce. */
	public static Component attendi(Class classe) throws Exception
	{
		for (int t=0;t<200;t++)
		{
			suEDT(new Runnable() { public void run() { } });
			Window[] w=Window.getWindows();
			for (int i=0;i<w.length;i++)
			{
				if (!w[i].isShowing()) continue;
				Vector trovati=trova(w[i],classe);
				if (!trovati.isEmpty()) return (Component)trovati.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nessuna finestra con "+classe.getName());
	}

	/** Aspetta una finestra visibile della classe indicata. */
	public static Window aspetta(Class classe) throws Exception
	{
		return (Window)attendi(classe);
	}

	/** Risponde al JOptionPane visibile con il valore indicato (es. JOptionPane.YES_OPTION) e ne restituisce il testo. */
	public static String rispondi(final Object valore) throws Exception
	{
		final JOptionPane op=(JOptionPane)attendi(JOptionPane.class);
		final String testo=String.valueOf(op.getMessage());
		suEDT(new Runnable() { public void run() { op.setValue(valore); } });
		Thread.sleep(100);
		return testo;
	}

	/** Sceglie il file indicato nel JFileChooser modale visibile. */
	public static void scegliFile(final File file) throws Exception
	{
		final JFileChooser chooser=(JFileChooser)attendi(JFileChooser.class);
		suEDT(new Runnable() { public void run() { chooser.setSelectedFile(file); chooser.approveSelection(); } });
	}

	/** Cerca nel contenitore il primo componente della classe indicata, il contenitore escluso. */
	public static Component cerca(Container c,Class classe)
	{
		Vector trovati=trova(c,classe);
		trovati.remove(c);
		return trovati.isEmpty()?null:(Component)trovati.get(0);
	}

	/**
	 * Crea un progetto con File > Nuovo progetto sul database indicato, salvandolo come vra
	 * (senza estensione, la aggiunge il programma).
	 */
	public static void creaProgetto(GUI gui,final File db,File vra) throws Exception
	{
		premi(gui.newfile);
		final NewProject np=(NewProject)aspetta(NewProject.class);
		suEDT(new Runnable() { public void run() { np.casellaNome.setText("prova"); np.casellaFile.setText(db.getPath()); } });
		premi(np.crea);
		scegliFile(vra);
		for (int t=0;t<200&&np.isShowing();t++) Thread.sleep(50);
		suEDT(new Runnable() { public void run() { } });
	}

	/**
	 * Inserisce un nodo di selezione con il pulsante Selezione: se l'albero c'e' gia' risponde alla
	 * domanda sulla posizione (testo del pulsante, es. Nuovo_nodo_sopra) rispetto al nodo selezionato,
	 * poi riempie la condizione (campo, operatore, valore) e conferma.
	 */
	public static void inserisciSelezione(GUI gui,Object posizione,String campo,String operatore,String valore) throws Exception
	{
		premi(gui.selezione);
		if (posizione!=null) rispondi(posizione);
		selezione(null,campo,operatore,valore);
	}

	/** Cerca nel contenitore il pulsante (o casella, o scelta) con il testo indicato. */
	public static AbstractButton pulsante(Container c,String testo)
	{
		Vector bottoni=trova(c,AbstractButton.class);
		for (int i=0;i<bottoni.size();i++) if (testo.equals(((AbstractButton)bottoni.get(i)).getText())) return (AbstractButton)bottoni.get(i);
		throw new AssertionError("manca il pulsante "+testo);
	}

	/** Preme Conferma nel dialogo di un operatore, risponde OK e aspetta che il programma abbia finito con il nodo. */
	public static void conferma(Window dialogo) throws Exception
	{
		premi(pulsante(dialogo,Language.getInstance().getString("Conferma")));
		rispondi(Integer.valueOf(JOptionPane.OK_OPTION));
		for (int t=0;t<200&&dialogo.isShowing();t++) Thread.sleep(50);
		suEDT(new Runnable() { public void run() { } });
	}

	/**
	 * Compila il dialogo di selezione aperto con una condizione e conferma; la tabella si sceglie
	 * solo se il dialogo ne offre l'elenco (altrimenti null).
	 */
	public static void selezione(final String tabella,final String campo,final String op,final String valore) throws Exception
	{
		final SelectionOperatorDialog d=(SelectionOperatorDialog)aspetta(SelectionOperatorDialog.class);
		suEDT(new Runnable() { public void run() {
			if (tabella!=null) ((JComboBox)cerca(d.getContentPane(),JComboBox.class)).setSelectedItem(tabella);
			d.riga.fields.opCombo.setSelectedItem(campo);
			d.riga.confronto.opCombo.setSelectedItem(op);
			d.riga.val.setText(valore);
		} });
		conferma(d);
	}
}
