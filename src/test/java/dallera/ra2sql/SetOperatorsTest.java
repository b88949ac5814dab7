package dallera.ra2sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.Test;

import dallera.DBDiProva;
import dallera.Language;
import dallera.GUIControl.OpNode;

/**
 * Unione, intersezione e differenza su CorsiA e CorsiB (due righe in comune).
 */
public class SetOperatorsTest
{
	@Test
	public void unioneRestituisceLeRigheGiuste() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		OpNode nodo=new OpNode("unione",new RAUnion("CorsiA","CorsiB"));
		RAQuery.executeQueryFromNode(nodo);
		assertEquals("[[10, Analisi], [11, Fisica], [12, Programmazione], [20, Basi di dati]]",DBDiProva.righe(nodo));

		// stesse colonne in un altro ordine: si uniscono per nome, non per posizione
		DBDiProva.connetti(new String[]{"CREATE TABLE CorsiA (Codice INTEGER, Titolo VARCHAR(40))","INSERT INTO CorsiA VALUES (10,'Analisi')",
			"CREATE TABLE CorsiC (Titolo VARCHAR(40), Codice INTEGER)","INSERT INTO CorsiC VALUES ('Chimica',30)"});
		nodo=new OpNode("unione",new RAUnion("CorsiA","CorsiC"));
		RAQuery.executeQueryFromNode(nodo);
		assertEquals("[[10, Analisi], [30, Chimica]]",DBDiProva.righe(nodo));
	}

	@Test
	public void intersezioneRestituisceLeRigheGiuste() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		OpNode nodo=new OpNode("intersezione",new RAIntersect("CorsiA","CorsiB"));
		RAQuery.executeQueryFromNode(nodo);
		assertEquals("[[11, Fisica], [12, Programmazione]]",DBDiProva.righe(nodo));
	}

	@Test
	public void differenzaRestituisceLeRigheGiuste() throws Throwable
	{
		// CorsiA - Sel Codice>11 (CorsiB): l'operando destro e' il nodo figlio, come dopo il dialogo
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		OpNode nodo=new OpNode("differenza",new RAMinus("CorsiA",null));
		nodo.add(new OpNode("sel",new RASelection(new String[]{"Codice",">","11"},"CorsiB")));
		RAQuery.executeQueryFromNode(nodo);
		assertEquals("[[10, Analisi], [11, Fisica]]",DBDiProva.righe(nodo));
	}

	@Test
	public void schemiDiversiDannoErrore() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		RAOperator[] op={new RAUnion(null,null),new RAIntersect(null,null),new RAMinus(null,null)};
		for (int i=0;i<op.length;i++)
		{
			// i dialoghi creano l'operatore senza tabelle e le impostano poi con setTables
			op[i].setTables(new String[]{"CorsiA","Esami"});
			try
			{
				RAQuery.executeQueryFromNode(new OpNode("insiemistico",op[i]));
				fail("caso "+i);
			}
			catch (RAException e)
			{
				assertTrue("caso "+i,e.getMessage().indexOf(Language.getInstance().getString("Errore_RA_schemi_differenti"))>=0);
			}
		}
	}
}
