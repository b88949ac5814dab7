/*
 * Runs projection and renaming on tables and under another operator, then compares DBDiProva.righe
 * with expected strings. The last test gives each operator a field its operand lacks and expects
 * an RAException carrying the matching localized message.
 */
package dallera.ra2sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.Test;

import dallera.DBDiProva;
import dallera.Language;
import dallera.GUIControl.OpNode;

/**
 * Proiezione e ridenominazione, sulle tabelle e sotto un altro operatore.
 */
public class UnaryOperatorsTest
{
	@Test
	public void proiezioneTogliDoppioniAncheSuCampiChar() throws Throwable
	{
		// i valori CHAR vanno tra apici nella tabella del risultato, con l'apice interno raddoppiato
		DBDiProva.connetti(new String[]{
			"CREATE TABLE Aule (Nome CHAR(6), Edificio VARCHAR(10), Posti INTEGER)",
			"INSERT INTO Aule VALUES ('Aula 1','A',100),('Aula 1','B',100),('D''Elia','A',40)"});
		OpNode proj=new OpNode("proj",new RAProjection(new String[]{"Nome","Posti"},"Aule"));
		RAQuery.executeQueryFromNode(proj);
		// Projecting on Nome and Posti merges the two Aula 1 rows into one. D'Elia keeps its
		// single apostrophe.
		assertEquals("[[Aula 1, 100], [D'Elia, 40]]",DBDiProva.righe(proj));
	}

	@Test
	public void ridenominazioneCambiaINomiDeiCampi() throws Throwable
	{
		// Proj Mat,Paese (Ren Mat,Paese<-Matricola,Citta (Studenti)), come la costruiscono i dialoghi
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		// The array is in pairs of new name then old name: Mat from Matricola, Paese from Citta.
		OpNode ren=new OpNode("ren",new RARename(new String[]{"Mat","Matricola","Paese","Citta"},"Studenti"));
		// The schema comes from the node without executing the query, and renamed fields keep
		// their positions.
		assertEquals("[Mat, Nome, Paese, Eta]",RAQuery.getSchemaFromNode(ren).getFieldNames().toString());
		// With a null table the projection reads from its child, the rename node.
		OpNode proj=new OpNode("proj",new RAProjection(new String[]{"Mat","Paese"},null));
		proj.add(ren);
		RAQuery.executeQueryFromNode(proj);
		// Renaming changes only names; the rename node's rows carry the same values as Studenti.
		assertEquals("[[1, Anna, Roma, 21], [2, Bruno, Milano, 23], [3, Carla, Roma, 25], [4, Dario, Napoli, 22]]",DBDiProva.righe(ren));
		assertEquals("[[1, Roma], [2, Milano], [3, Roma], [4, Napoli]]",DBDiProva.righe(proj));
	}

	@Test
	public void campoMancanteNellOperandoDaErrore() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		// Voto is not a field of Studenti, so both the projection and the rename must fail.
		OpNode[] nodi={
			new OpNode("proj",new RAProjection(new String[]{"Nome","Voto"},"Studenti")),
			new OpNode("ren",new RARename(new String[]{"Mat","Matricola","Esito","Voto"},"Studenti"))};
		String[] chiavi={"Errore_RA_Proj_campi_mancanti_nell_operando","Errore_RA_Ren_campi_mancanti_nell_operando"};
		for (int i=0;i<nodi.length;i++)
		{
			try
			{
				RAQuery.executeQueryFromNode(nodi[i]);
				fail(chiavi[i]);
			}
			catch (RAException e)
			{
				// The actual message is used as the failure text.
				assertTrue(e.getMessage(),e.getMessage().indexOf(Language.getInstance().getString(chiavi[i]))>=0);
			}
		}
	}
}
