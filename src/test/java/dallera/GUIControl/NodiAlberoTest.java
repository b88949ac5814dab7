package dallera.GUIControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.tree.TreePath;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.DalleRa;
import dallera.Language;
import dallera.Project;

/**
 * Nodi dell'albero attraverso la finestra principale: inserimento con i dialoghi degli operatori
 * (primo nodo, sopra e sotto un nodo scelto), modifica dai tre punti d'accesso, eliminazione.
 */
public class NodiAlberoTest
{
	private static Language l=Language.getInstance();

	/** Avvia il programma e crea un progetto sul database di prova con in piu' la tabella Premiati. */
	private static GUI progetto() throws Exception
	{
		String[] sql=new String[DBDiProva.STUDENTI_ESAMI.length+2];
		System.arraycopy(DBDiProva.STUDENTI_ESAMI,0,sql,0,DBDiProva.STUDENTI_ESAMI.length);
		sql[sql.length-2]="CREATE TABLE Premiati (Studente VARCHAR(40))";
		sql[sql.length-1]="INSERT INTO Premiati VALUES ('Anna')";
		DalleRa d=GuiDiProva.avvia();
		File db=GuiDiProva.creaDatabase(sql);
		GuiDiProva.creaProgetto(d.gui,db,new File("target/db-prova/nodi"+System.nanoTime()));
		return d.gui;
	}

	/** Seleziona il nodo nell'albero, come un clic dell'utente. */
	private static void scegli(final GUI gui,final OpNode nodo) throws Exception
	{
		GuiDiProva.suEDT(new Runnable() { public void run() { gui.albero.setSelectionPath(new TreePath(nodo.getPath())); } });
	}

	/** Radice dell'albero mostrato. */
	private static OpNode radice(GUI gui)
	{
		return (OpNode)gui.albero.getModel().getRoot();
	}

	private static OpNode figlio(OpNode n,int i)
	{
		return (OpNode)n.getChildAt(i);
	}

	/** Testo algebrico mostrato, senza marcatori e senza spazi. */
	private static String testo(GUI gui) throws Exception
	{
		String s=gui.queryWindow.getDocument().getText(0,gui.queryWindow.getDocument().getLength());
		return s.replaceAll("[\\s\u00a0]+","");
	}

	private static void proiezione(String campo) throws Exception
	{
		ProjectionOperatorDialog d=(ProjectionOperatorDialog)GuiDiProva.aspetta(ProjectionOperatorDialog.class);
		clic(GuiDiProva.pulsante(d,campo));
		GuiDiProva.conferma(d);
	}

	private static void ridenominazione(String campo,String nuovo) throws Exception
	{
		RenameOperatorDialog d=(RenameOperatorDialog)GuiDiProva.aspetta(RenameOperatorDialog.class);
		rinomina(d,campo,nuovo);
		GuiDiProva.conferma(d);
	}

	/** Spunta il campo nel dialogo di ridenominazione (se non lo e') e ne scrive il nuovo nome. */
	private static void rinomina(final RenameOperatorDialog d,final String campo,final String nuovo) throws Exception
	{
		GuiDiProva.suEDT(new Runnable() { public void run() {
			for (int i=0;i<d.boxList.size();i++)
			{
				RenameOperatorDialog.Riga r=(RenameOperatorDialog.Riga)d.boxList.get(i);
				if (!r.campo.campoBox.getText().equals(campo)) continue;
				if (!r.campo.campoBox.isSelected()) r.campo.campoBox.doClick();
				r.nuovoNome.setText(nuovo);
			}
		} });
	}

	/** Compila il dialogo del join (tabelle null dove l'operando e' un nodo) e conferma. */
	private static void join(final String sx,final String dx,String tipo) throws Exception
	{
		Window w=null;
		for (int t=0;t<200&&w==null;t++)
		{
			Window[] ws=Window.getWindows();
			for (int i=0;i<ws.length;i++) if (ws[i] instanceof JDialog&&ws[i].isShowing()&&GuiDiProva.cerca((Container)ws[i],JoinOperatorDialog.RadioButtonOpSet.class)!=null) w=ws[i];
			if (w==null) Thread.sleep(50);
		}
		final JoinOperatorDialog d=((JoinOperatorDialog.RadioButtonOpSet)GuiDiProva.cerca((Container)w,JoinOperatorDialog.RadioButtonOpSet.class)).outer;
		GuiDiProva.suEDT(new Runnable() { public void run() {
			if (sx!=null) d.campoSinistra.tabComboSx.setSelectedItem(sx);
			if (dx!=null) d.campoDestra.tabComboDx.setSelectedItem(dx);
		} });
		clic(GuiDiProva.pulsante(w,l.getString(tipo)));
		GuiDiProva.conferma(w);
	}

	/** Compila il dialogo insiemistico (tabelle null dove l'operando e' un nodo) e conferma. */
	private static void insiemistica(final String sx,final String dx,String tipo) throws Exception
	{
		final SetOperatorDialog d=(SetOperatorDialog)GuiDiProva.aspetta(SetOperatorDialog.class);
		GuiDiProva.suEDT(new Runnable() { public void run() {
			if (sx!=null) ((JComboBox)GuiDiProva.cerca(d.riga1,JComboBox.class)).setSelectedItem(sx);
			if (dx!=null) ((JComboBox)GuiDiProva.cerca(d.riga2,JComboBox.class)).setSelectedItem(dx);
		} });
		clic(GuiDiProva.pulsante(d,l.getString(tipo)));
		GuiDiProva.conferma(d);
	}

	private static void clic(final AbstractButton b) throws Exception
	{
		GuiDiProva.suEDT(new Runnable() { public void run() { b.doClick(); } });
	}

	/** Annulla il dialogo dell'operatore confermando la domanda. */
	private static void annulla(Window d) throws Exception
	{
		GuiDiProva.premi(GuiDiProva.pulsante(d,l.getString("Annulla")));
		GuiDiProva.rispondi(Integer.valueOf(JOptionPane.OK_OPTION));
		finiti();
	}

	/** Aspetta che il thread degli eventi abbia finito quello che il programma gli ha dato. */
	private static void finiti() throws Exception
	{
		GuiDiProva.suEDT(new Runnable() { public void run() { } });
	}

	@Test(timeout=120000)
	public void inserisceUnOperatoreDiOgniDialogoPrimoSopraESotto() throws Exception
	{
		GUI gui=progetto();
		// primo nodo: selezione sugli studenti di Roma
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.selezione("Studenti","Citta","=","'Roma'");
		OpNode sel=radice(gui);
		assertTrue(Project.isLoaded());
		assertEquals(0,sel.getOp().getType());
		assertEquals(2,gui.tabelleNodi.getRowCount());
		assertEquals("SelCitta='Roma'(Studenti)",testo(gui));
		// proiezione sopra la selezione: il programma chiede la posizione
		scegli(gui,sel);
		GuiDiProva.premi(gui.proiezione);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sopra"));
		proiezione("Nome");
		assertEquals("ProjNome(SelCitta='Roma'(Studenti))",testo(gui));
		assertEquals(1,radice(gui).getOp().getType());
		assertSame(sel,figlio(radice(gui),0));
		assertEquals(2,gui.tabelleNodi.getRowCount());
		assertEquals(1,gui.tabelleNodi.getColumnCount());
		// ridenominazione sopra la proiezione, che ha gia' il suo operando: va sopra senza chiedere
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.ridenomina);
		ridenominazione("Nome","Studente");
		assertEquals("RenStudente<-Nome(ProjNome(SelCitta='Roma'(Studenti)))",testo(gui));
		assertEquals(2,radice(gui).getOp().getType());
		assertEquals("Studente",gui.tabelleNodi.getColumnName(0));
		// join sotto la selezione: prende il posto della tabella Studenti
		scegli(gui,sel);
		GuiDiProva.premi(gui.join);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sotto"));
		join("Studenti","Esami","Join_Naturale");
		assertEquals("StudentiNatJoinEsami",testo(gui));
		OpNode j=figlio(sel,0);
		assertEquals(6,j.getOp().getType());
		assertNull(sel.getOp().getTables()[0]);
		assertEquals(4,gui.tabelleNodi.getRowCount());
		assertEquals(2,radice(gui).getOp().getCRS().getRowCount());
		// differenza sopra la radice, collegata a sinistra, con la tabella Premiati a destra
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.set);
		System.out.println("RISPOSTA "+GuiDiProva.rispondi(l.getString("sinistra")));
		insiemistica(null,"Premiati","Differenza");
		assertEquals("(RenStudente<-Nome(ProjNome(SelCitta='Roma'(StudentiNatJoinEsami))))-Premiati",testo(gui));
		assertEquals(5,radice(gui).getOp().getType());
		assertEquals(1,gui.tabelleNodi.getRowCount());
		assertEquals("Carla",gui.tabelleNodi.getValueAt(0,0));
		gui.dispose();
	}

	@Test(timeout=120000)
	public void laSelezioneConNotSopraUnNodoTieneLeCondizioniNellEtichetta() throws Exception
	{
		GUI gui=progetto();
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.selezione("Studenti","Citta","=","'Roma'");
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sopra"));
		final SelectionOperatorDialog d=(SelectionOperatorDialog)GuiDiProva.aspetta(SelectionOperatorDialog.class);
		clic(d.riga.check);
		GuiDiProva.selezione(null,"Eta","=","22");
		// solo l'ultima parentesi, quella dell'operando, si abbrevia in "(..."
		assertEquals("Sel(NOTEta=22)(...",radice(gui).getUserObject().toString().replaceAll("<[^>]*>|\\s",""));
		gui.dispose();
	}

	/**
	 * Passa il puntatore sulla prima parentesi aperta del testo algebrico mostrato: deve
	 * evidenziarsi la parentesi chiusa corrispondente.
	 */
	private static void evidenziaParentesi(final GUI gui) throws Exception
	{
		String s=gui.queryWindow.getDocument().getText(0,gui.queryWindow.getDocument().getLength());
		final int aperta=s.indexOf('(');
		int chiusa=aperta;
		for (int livello=1;livello>0;)
		{
			chiusa++;
			if (s.charAt(chiusa)=='(') livello++;
			if (s.charAt(chiusa)==')') livello--;
		}
		GuiDiProva.suEDT(new Runnable() { public void run() {
			try {
				Rectangle r=gui.queryWindow.modelToView(aperta);
				gui.queryWindow.dispatchEvent(new MouseEvent(gui.queryWindow,MouseEvent.MOUSE_MOVED,System.currentTimeMillis(),0,r.x+2,r.y+r.height/2,0,false));
			}
			catch (BadLocationException e) { throw new RuntimeException(e); }
		} });
		assertEquals(s,chiusa,gui.queryWindow.getSelectionStart());
		assertEquals(s,chiusa+1,gui.queryWindow.getSelectionEnd());
	}

	@Test(timeout=120000)
	public void leParentesiSiEvidenzianoDopoInserimentiEdEliminazione() throws Exception
	{
		GUI gui=progetto();
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.selezione("Studenti","Citta","=","'Roma'");
		OpNode sel=radice(gui);
		// un nodo binario sopra, uno unario sotto, poi l'eliminazione di quello di mezzo
		scegli(gui,sel);
		GuiDiProva.premi(gui.join);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sopra"));
		System.out.println("RISPOSTA "+GuiDiProva.rispondi(l.getString("sinistra")));
		join(null,"Esami","Join_Naturale");
		evidenziaParentesi(gui);
		scegli(gui,sel);
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sotto"));
		GuiDiProva.selezione("Studenti","Eta",">","20");
		evidenziaParentesi(gui);
		scegli(gui,sel);
		GuiDiProva.premi(gui.deleteQuery);
		finiti();
		evidenziaParentesi(gui);
		gui.dispose();
	}

	@Test(timeout=120000)
	public void modificaUnNodoDaPulsanteMenuEDoppioClic() throws Exception
	{
		final GUI gui=progetto();
		GuiDiProva.premi(gui.join);
		join("Studenti","Esami","Join_Naturale");
		OpNode j=radice(gui);
		assertEquals(4,gui.tabelleNodi.getRowCount());
		scegli(gui,j);
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sopra"));
		GuiDiProva.selezione(null,"Citta","=","'Roma'");
		assertEquals(3,gui.tabelleNodi.getRowCount());
		// pulsante della barra: la selezione modificata prende il posto della vecchia e tiene il join
		OpNode sel=radice(gui);
		scegli(gui,sel);
		GuiDiProva.premi(gui.modificaNodo);
		GuiDiProva.selezione(null,"Citta","=","'Napoli'");
		assertEquals("SelCitta='Napoli'(StudentiNatJoinEsami)",testo(gui));
		assertNotSame(sel,radice(gui));
		assertSame(j,figlio(radice(gui),0));
		assertEquals(0,gui.tabelleNodi.getRowCount());
		// voce di menu: il join diventa esterno sinistro e l'albero si riesegue dalla radice
		scegli(gui,j);
		GuiDiProva.premi(gui.modificaOp);
		join(null,null,"Join_Esterno_Sinistro");
		assertEquals("StudentiLeftOuterJoinEsami",testo(gui));
		j=figlio(radice(gui),0);
		assertEquals(8,j.getOp().getType());
		assertEquals(5,gui.tabelleNodi.getRowCount());
		assertEquals(1,radice(gui).getOp().getCRS().getRowCount());
		// doppio clic sulla selezione
		sel=radice(gui);
		final Rectangle r=gui.albero.getPathBounds(new TreePath(sel.getPath()));
		GuiDiProva.suEDT(new Runnable() { public void run() {
			gui.albero.dispatchEvent(new MouseEvent(gui.albero,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),0,r.x+5,r.y+5,1,false,MouseEvent.BUTTON1));
			gui.albero.dispatchEvent(new MouseEvent(gui.albero,MouseEvent.MOUSE_RELEASED,System.currentTimeMillis(),0,r.x+5,r.y+5,1,false,MouseEvent.BUTTON1));
		} });
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			gui.albero.dispatchEvent(new MouseEvent(gui.albero,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,r.x+5,r.y+5,2,false,MouseEvent.BUTTON1));
		} });
		GuiDiProva.selezione(null,"Citta","=","'Roma'");
		assertEquals("SelCitta='Roma'(StudentiLeftOuterJoinEsami)",testo(gui));
		assertNotSame(sel,radice(gui));
		assertSame(j,figlio(radice(gui),0));
		assertEquals(3,gui.tabelleNodi.getRowCount());
		gui.dispose();
	}

	@Test(timeout=120000)
	public void eliminaUnNodo() throws Exception
	{
		GUI gui=progetto();
		GuiDiProva.premi(gui.set);
		insiemistica("CorsiA","CorsiB","Unione");
		assertEquals(4,gui.tabelleNodi.getRowCount());
		// due selezioni sotto l'unione, a sinistra e a destra
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sotto"));
		GuiDiProva.selezione("CorsiA","Codice",">","10");
		System.out.println("RISPOSTA "+GuiDiProva.rispondi(l.getString("sinistra")));
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sotto"));
		GuiDiProva.selezione("CorsiB","Codice",">","11");
		OpNode selB=figlio(radice(gui),1);
		assertEquals(3,radice(gui).getOp().getCRS().getRowCount());
		// radice binaria con due nodi figli: si sceglie quale resta
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.deleteQuery);
		GuiDiProva.rispondi(l.getString("destro"));
		finiti();
		assertEquals("SelCodice>11(CorsiB)",testo(gui));
		assertSame(selB,radice(gui));
		assertEquals(2,gui.tabelleNodi.getRowCount());
		// la foglia sotto una proiezione: la sua tabella passa al padre
		scegli(gui,selB);
		GuiDiProva.premi(gui.proiezione);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sopra"));
		proiezione("Titolo");
		scegli(gui,selB);
		GuiDiProva.premi(gui.eliminaOp);
		finiti();
		assertEquals("ProjTitolo(CorsiB)",testo(gui));
		assertEquals("CorsiB",radice(gui).getOp().getTables()[0]);
		assertEquals(0,radice(gui).getChildCount());
		assertEquals(3,gui.tabelleNodi.getRowCount());
		// la radice con sole tabelle: il progetto si svuota
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.deleteQuery);
		finiti();
		assertFalse(Project.isLoaded());
		assertNull(radice(gui).getOp());
		assertFalse(gui.deleteQuery.isEnabled());
		assertEquals("",testo(gui));
		gui.dispose();
	}

	@Test(timeout=120000)
	public void annullareONonScegliereUnNodoLasciaLAlberoComEra() throws Exception
	{
		final GUI gui=progetto();
		// primo nodo annullato: il progetto resta senza albero
		GuiDiProva.premi(gui.proiezione);
		Window d=GuiDiProva.aspetta(ProjectionOperatorDialog.class);
		annulla(d);
		assertFalse(Project.isLoaded());
		assertNull(radice(gui).getOp());
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.selezione("Studenti","Citta","=","'Roma'");
		OpNode sel=radice(gui);
		// senza un nodo scelto modifica ed eliminazione lo chiedono
		GuiDiProva.suEDT(new Runnable() { public void run() { gui.albero.clearSelection(); } });
		GuiDiProva.premi(gui.modificaNodo);
		assertEquals(l.getString("Occorre_selezionare_un_nodo_per_modificarlo"),GuiDiProva.rispondi(Integer.valueOf(JOptionPane.OK_OPTION)));
		GuiDiProva.premi(gui.deleteQuery);
		assertEquals(l.getString("Occorre_selezionare_un_nodo_per_eliminarlo"),GuiDiProva.rispondi(Integer.valueOf(JOptionPane.OK_OPTION)));
		finiti();
		assertSame(sel,radice(gui));
		// modifica annullata: il nodo resta con il suo operatore
		scegli(gui,sel);
		GuiDiProva.premi(gui.modificaNodo);
		d=GuiDiProva.aspetta(SelectionOperatorDialog.class);
		annulla(d);
		assertSame(sel.getOp(),radice(gui).getOp());
		assertEquals(2,gui.tabelleNodi.getRowCount());
		assertTrue(Project.isLoaded());
		gui.dispose();
	}

	@Test(timeout=120000)
	public void sopraUnSottoalberoCheFallisceIDialoghiNonSiAprono() throws Exception
	{
		final GUI gui=progetto();
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.selezione("Studenti","Citta","=","'Roma'");
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.proiezione);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sopra"));
		proiezione("Nome");
		final OpNode proj=radice(gui);
		// Roma senza apici e' letto come nome di colonna: la selezione sotto la proiezione fallisce
		scegli(gui,figlio(proj,0));
		GuiDiProva.premi(gui.modificaNodo);
		GuiDiProva.selezione(null,"Citta","=","Roma");
		assertTrue(gui.semaforo.isRosso());
		// i campi non si ricavano: modifica della proiezione e ridenominazione sopra non aprono
		// il dialogo, senza eccezioni, e l'albero resta com'era
		scegli(gui,proj);
		GuiDiProva.suEDT(new Runnable() { public void run() { gui.modificaNodo.doClick(); } });
		GuiDiProva.suEDT(new Runnable() { public void run() { gui.ridenomina.doClick(); } });
		assertSame(proj,radice(gui));
		assertEquals(1,proj.getOp().getType());
		gui.dispose();
	}

	@Test(timeout=120000)
	public void conUnaSolaTabellaInsiemisticaEJoinSottoUnNodoSiApronoSuDiEssa() throws Exception
	{
		DalleRa d=GuiDiProva.avvia();
		File db=GuiDiProva.creaDatabase(new String[]{"CREATE TABLE CorsiA (Codice INTEGER, Titolo VARCHAR(40))","INSERT INTO CorsiA VALUES (10,'Analisi'),(11,'Fisica')"});
		GuiDiProva.creaProgetto(d.gui,db,new File("target/db-prova/una"+System.nanoTime()));
		GUI gui=d.gui;
		GuiDiProva.premi(gui.selezione);
		GuiDiProva.selezione("CorsiA","Codice",">","10");
		scegli(gui,radice(gui));
		GuiDiProva.premi(gui.set);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sotto"));
		insiemistica(null,null,"Unione");
		assertEquals("CorsiAUCorsiA",testo(gui));
		scegli(gui,figlio(radice(gui),0));
		GuiDiProva.premi(gui.join);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sotto"));
		JoinOperatorDialog.CampoJoinSx sx=(JoinOperatorDialog.CampoJoinSx)GuiDiProva.attendi(JoinOperatorDialog.CampoJoinSx.class);
		assertEquals("CorsiA",sx.outer.campoSinistra.tabComboSx.getSelectedItem());
		assertEquals("CorsiA",sx.outer.campoDestra.tabComboDx.getSelectedItem());
		annulla(SwingUtilities.getWindowAncestor(sx));
		gui.dispose();
	}

	@Test(timeout=120000)
	public void ridenominazioneEInsiemisticaRifiutanoNomiESchemiSbagliati() throws Exception
	{
		GUI gui=progetto();
		GuiDiProva.premi(gui.ridenomina);
		RenameOperatorDialog r=(RenameOperatorDialog)GuiDiProva.aspetta(RenameOperatorDialog.class);
		// CorsiA (Codice, Titolo): due campi con lo stesso nuovo nome, poi un nome di un campo non rinominato
		rinomina(r,"Codice","X");
		rinomina(r,"Titolo","X");
		GuiDiProva.premi(GuiDiProva.pulsante(r,l.getString("Conferma")));
		assertEquals(l.getString("Non_\u00e8_possibile_rinominare_due_campi_assegnando_loro_uno_stesso_nome"),GuiDiProva.rispondi(Integer.valueOf(JOptionPane.OK_OPTION)));
		clic(GuiDiProva.pulsante(r,"Titolo"));
		rinomina(r,"Codice","Titolo");
		GuiDiProva.premi(GuiDiProva.pulsante(r,l.getString("Conferma")));
		assertEquals(l.getString("Uno_dei_nuovi_nomi_inseriti_\u00e8_gi\u00e0_presente_nella_lista_dei_campi_disponibili"),GuiDiProva.rispondi(Integer.valueOf(JOptionPane.OK_OPTION)));
		// scambiare i due nomi invece e' lecito
		rinomina(r,"Titolo","Codice");
		GuiDiProva.conferma(r);
		assertEquals("Titolo",gui.tabelleNodi.getColumnName(0));
		assertEquals("10",gui.tabelleNodi.getValueAt(0,0));
		// insiemistica tra il risultato (Titolo intero, Codice testo) e CorsiA: schemi diversi, Correggi lascia il dialogo aperto
		OpNode ren=radice(gui);
		scegli(gui,ren);
		GuiDiProva.premi(gui.set);
		GuiDiProva.rispondi(l.getString("Nuovo_nodo_sopra"));
		System.out.println("RISPOSTA "+GuiDiProva.rispondi(l.getString("sinistra")));
		SetOperatorDialog s=(SetOperatorDialog)GuiDiProva.aspetta(SetOperatorDialog.class);
		GuiDiProva.premi(GuiDiProva.pulsante(s,l.getString("Conferma")));
		assertEquals(l.getString("I_2_schemi_risultano_differenti_!"),GuiDiProva.rispondi(l.getString("Correggi")));
		assertTrue(s.isShowing());
		annulla(s);
		assertSame(ren,radice(gui));
		gui.dispose();
	}
}
