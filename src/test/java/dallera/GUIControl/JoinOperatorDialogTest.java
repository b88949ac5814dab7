package dallera.GUIControl;

import static dallera.GUIControl.GuiDiProva.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dallera.DBDiProva;
import dallera.Language;
import dallera.ra2sql.RAThetaJoin;

public class JoinOperatorDialogTest
{
	private static final String[] CONDIZIONI={"Matricola","=","Matricola","AND","Nome","=","Corso"};

	private GUI gui;
	private JoinOperatorDialog dialogo;
	private Window finestra;

	@Before
	public void prepara() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		gui=new GUI();
		// modifica, come fa il programma, del theta join Studenti-Esami con due condizioni
		final OpNode nodo=new OpNode("join",new RAThetaJoin("Studenti","Esami",CONDIZIONI));
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			new JoinOperatorDialog(nodo,new OpNode(null,null),true,false,true,true,gui);
		}});
		// la finestra mostrata non e' il JoinOperatorDialog, che si raggiunge dai suoi pannelli
		JoinOperatorDialog.CampoJoinSx sinistro=(JoinOperatorDialog.CampoJoinSx)attendi(JoinOperatorDialog.CampoJoinSx.class);
		dialogo=sinistro.outer;
		finestra=SwingUtilities.getWindowAncestor(sinistro);
	}

	@After
	public void fine() throws Throwable
	{
		chiudi();
	}

	/** Preme Conferma, risponde OK e restituisce le condizioni messe nel nuovo nodo. */
	private String[] conferma() throws Exception
	{
		premi(pulsante(finestra,Language.getInstance().getString("Conferma")));
		rispondi(Integer.valueOf(JOptionPane.OK_OPTION));
		assertNotNull("nodo non aggiornato",dialogo.newNode.getOp());
		return ((RAThetaJoin)dialogo.newNode.getOp()).getConditions();
	}

	/** La prima riga di condizione della finestra. */
	private JoinOperatorDialog.Riga primaRiga()
	{
		return (JoinOperatorDialog.Riga)trova(finestra,JoinOperatorDialog.Riga.class).get(0);
	}

	@Test(timeout=30000)
	public void thetaJoinSceltoDiNuovoTieneTutteLeCondizioni() throws Exception
	{
		premi(pulsante(finestra,Language.getInstance().getString("Theta_Join")));
		// anche sulle righe ricostruite solo l'ultima puo' aggiungere una condizione
		premi(primaRiga().aggiungi);
		assertArrayEquals(CONDIZIONI,conferma());
	}

	@Test(timeout=30000)
	public void aggiungiSullaPrimaRigaRicostruitaNonAgisce() throws Exception
	{
		premi(primaRiga().aggiungi);
		assertArrayEquals(CONDIZIONI,conferma());
	}

	/** Sceglie la tabella nella combo, poi "<>" nella riga che ne nasce. */
	private void diversoDopoCambio(final JComboBox tabelle,final String tabella) throws Exception
	{
		suEDT(new Runnable() { public void run() { tabelle.setSelectedItem(tabella); }});
		final JComboBox confronto=primaRiga().operatori.opCombo;
		suEDT(new Runnable() { public void run() { confronto.setSelectedItem("<>"); }});
		assertEquals("<>",confronto.getSelectedItem());
	}

	@Test(timeout=30000)
	public void righeDopoCambioTabellaOffronoDiverso() throws Exception
	{
		diversoDopoCambio(dialogo.campoSinistra.tabComboSx,"CorsiA");
		diversoDopoCambio(dialogo.campoDestra.tabComboDx,"CorsiB");
		assertEquals("<>",conferma()[1]);
	}
}
