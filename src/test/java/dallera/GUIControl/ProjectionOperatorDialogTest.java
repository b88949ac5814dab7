package dallera.GUIControl;

import static dallera.GUIControl.GuiDiProva.*;
import static org.junit.Assert.assertArrayEquals;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import dallera.DBDiProva;
import dallera.Language;
import dallera.ra2sql.RANaturalJoin;
import dallera.ra2sql.RAProjection;

public class ProjectionOperatorDialogTest
{
	@After
	public void fine() throws Throwable
	{
		chiudi();
	}

	@Test(timeout=30000)
	public void proiezioneSopraUnJoinOffreICampiDelJoin() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		final GUI gui=new GUI();
		final OpNode join=new OpNode("join",new RANaturalJoin("Studenti","Esami"));
		// inserimento sopra il join, come fa il programma quando il nodo ha gia' i suoi operandi
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			new ProjectionOperatorDialog(join,new OpNode(null,null),false,true,true,gui);
		}});
		ProjectionOperatorDialog finestra=(ProjectionOperatorDialog)attendi(ProjectionOperatorDialog.class);
		// Voto e' un campo di Esami: la finestra lo offre solo se mostra lo schema del join
		premi(pulsante(finestra,"Voto"));
		premi(pulsante(finestra,Language.getInstance().getString("Conferma")));
		rispondi(Integer.valueOf(JOptionPane.OK_OPTION));
		assertArrayEquals(new String[]{"Voto"},((RAProjection)finestra.newNode.getOp()).getFields());
	}
}
