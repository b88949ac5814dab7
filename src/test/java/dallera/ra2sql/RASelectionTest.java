/*
 * Runs RASelection on Studenti and reads the result rows from getCRS().getDataVector(), where
 * column 1 holds the name.
 */
package dallera.ra2sql;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.GUIControl.OpNode;

public class RASelectionTest
{
	@Test
	public void selezioneRestituisceLeRigheGiuste() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		// Carla (Roma, 25) is the only row kept; Anna is from Roma but 21 is not above 22.
		String[] cond={"Citta","=","'Roma'","AND","Eta",">","22"};
		OpNode nodo=new OpNode("sel",new RASelection(cond,"Studenti"));
		RAQuery.executeQueryFromNode(nodo);
		Vector righe=nodo.getOp().getCRS().getDataVector();
		assertEquals(1,righe.size());
		assertEquals("Carla",((Vector)righe.get(0)).get(1));
	}

	@Test
	public void selezioneConNotRestituisceLeRigheGiuste() throws Throwable
	{
		// il dialogo memorizza una condizione negata come {"(NOT campo", operatore, "valore)"}
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		// Bruno (Milano, 23) passes both conditions. Dario (Napoli, 22) fails NOT Eta<23, and Anna
		// and Carla are from Roma.
		String[] cond={"(NOT Citta","=","'Roma')","AND","(NOT Eta","<","23)"};
		OpNode nodo=new OpNode("sel",new RASelection(cond,"Studenti"));
		RAQuery.executeQueryFromNode(nodo);
		Vector righe=nodo.getOp().getCRS().getDataVector();
		assertEquals(1,righe.size());
		assertEquals("Bruno",((Vector)righe.get(0)).get(1));
	}
}
