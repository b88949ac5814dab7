/*
 * Runs natural, theta, left, right and full outer joins of Studenti and Esami through RAQuery,
 * then compares DBDiProva.righe with expected strings built from the constants below. One test
 * renders the theta join's HTML text and checks which operators remain. The last test gives each
 * join tables that don't match and expects an RAException containing the localized message for the
 * case. Every execution test connects to the database first.
 */
package dallera.ra2sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import javax.swing.JEditorPane;

import org.junit.Test;

import dallera.DBDiProva;
import dallera.Language;
import dallera.GUIControl.OpNode;

/**
 * Join naturale, theta join e join esterni su Studenti ed Esami.
 */
public class JoinTest
{
	/**
	 * Each expected row has four student fields followed by the exam's course and grade. The outer
	 * joins put null where a side has no match.
	 */
	private static final String ANNA_ANALISI="[1, Anna, Roma, 21, Analisi, 24]";
	private static final String ANNA_BASI="[1, Anna, Roma, 21, Basi di dati, 28]";
	private static final String BRUNO="[2, Bruno, Milano, 23, Basi di dati, 30]";
	private static final String CARLA="[3, Carla, Roma, 25, Fisica, 19]";
	/**
	 * Dario, student 4, has no exams, so he appears only in the left and full joins.
	 */
	private static final String DARIO_SENZA_ESAMI="[4, Dario, Napoli, 22, null, null]";
	/**
	 * The exam with Matricola 9 has no student; it appears only in the right and full joins, with
	 * the student fields null and 9 kept.
	 */
	private static final String ESAME_SENZA_STUDENTE="[9, null, null, null, Analisi, 27]";

	@Test
	public void joinNaturaleRestituisceLeRigheGiuste() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		OpNode join=new OpNode("join",new RANaturalJoin("Studenti","Esami"));
		RAQuery.executeQueryFromNode(join);
		// The natural join keeps only students with exams: four rows, with Anna's two exams first.
		assertEquals("["+ANNA_ANALISI+", "+ANNA_BASI+", "+BRUNO+", "+CARLA+"]",DBDiProva.righe(join));
	}

	@Test
	public void thetaJoinConPiuCondizioni() throws Throwable
	{
		// condizioni come le scrive il dialogo: la terza, negata, passa dall'altro ramo del controllo
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		// Three conditions are joined by AND. The negated third one is written with the
		// parenthesis and NOT inside its first and last elements. Eta<Voto keeps Anna (21<24,
		// 21<28) and Bruno (23<30) but drops Carla (25<19 fails).
		String[] cond={"Matricola","=","Matricola","AND","Eta","<","Voto","AND","(NOT Eta","=","Voto)"};
		OpNode join=new OpNode("theta",new RAThetaJoin("Studenti","Esami",cond));
		RAQuery.executeQueryFromNode(join);
		assertEquals("["+ANNA_ANALISI+", "+ANNA_BASI+", "+BRUNO+"]",DBDiProva.righe(join));
	}

	@Test
	public void ilTestoDelThetaJoinMostraGliOperatoriDiConfronto() throws Exception
	{
		// il testo e' HTML: senza escape "<Voto AND ..." e "<>" sparirebbero come marcatori
		String[] cond={"Eta","<","Voto","AND","Matricola","<>","Matricola","OR","Eta","<=","Voto"};
		OpNode join=new OpNode("theta",new RAThetaJoin("Studenti","Esami",cond));
		JEditorPane p=new JEditorPane("text/html",RAQuery.getRAQueryFromNode(join));
		// Whitespace and non-breaking spaces are removed, so only the visible characters are
		// compared and layout doesn't matter.
		String testo=p.getDocument().getText(0,p.getDocument().getLength()).replaceAll("[\\s\u00a0]+","");
		// The operators <, <> and <= must all survive as text.
		assertEquals("StudentiThetaJoin:[Eta<VotoANDMatricola<>MatricolaOREta<=Voto]Esami",testo);
	}

	@Test
	public void joinEsternoSinistroLasciaNullIValoriMancanti() throws Throwable
	{
		// Sel Voto<18 (Studenti LeftJoin Esami): Dario non ha esami, non ha un voto sotto 18
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		OpNode join=new OpNode("left",new RALeftOuterJoin("Studenti","Esami"));
		// With a null table the selection takes its operand from the child node, here the left
		// join.
		OpNode sel=new OpNode("sel",new RASelection(new String[]{"Voto","<","18"},null));
		sel.add(join);
		RAQuery.executeQueryFromNode(sel);
		// The join alone still includes Dario with nulls. The selection is empty because the
		// lowest grade is 19, and Dario's null grade doesn't satisfy Voto<18.
		assertEquals("["+ANNA_ANALISI+", "+ANNA_BASI+", "+BRUNO+", "+CARLA+", "+DARIO_SENZA_ESAMI+"]",DBDiProva.righe(join));
		assertEquals("[]",DBDiProva.righe(sel));
	}

	@Test
	public void joinEsternoDestroRestituisceLeRigheGiuste() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		OpNode join=new OpNode("right",new RARightOuterJoin("Studenti","Esami"));
		RAQuery.executeQueryFromNode(join);
		assertEquals("["+ANNA_ANALISI+", "+ANNA_BASI+", "+BRUNO+", "+CARLA+", "+ESAME_SENZA_STUDENTE+"]",DBDiProva.righe(join));
	}

	@Test
	public void joinEsternoCompletoRestituisceLeRigheGiuste() throws Throwable
	{
		DBDiProva.connetti(DBDiProva.STUDENTI_ESAMI);
		OpNode join=new OpNode("full",new RAFullOuterJoin("Studenti","Esami"));
		RAQuery.executeQueryFromNode(join);
		assertEquals("["+ANNA_ANALISI+", "+ANNA_BASI+", "+BRUNO+", "+CARLA+", "+DARIO_SENZA_ESAMI+", "+ESAME_SENZA_STUDENTE+"]",DBDiProva.righe(join));
	}

	@Test
	public void joinSuCampiNonCorrispondentiDaErrore() throws Throwable
	{
		// Corsi non ha campi in comune con Studenti; Tesi ha Matricola, ma di un altro tipo
		DBDiProva.connetti(new String[]{
			"CREATE TABLE Studenti (Matricola INTEGER, Nome VARCHAR(40))",
			"CREATE TABLE Tesi (Matricola VARCHAR(10), Titolo VARCHAR(40))",
			"CREATE TABLE Corsi (Codice INTEGER, Titolo VARCHAR(40))"});
		// i dialoghi creano l'operatore senza tabelle e le impostano poi con setTables
		String nessuno="Errore_RA_nessun_campo_comune", diversi="Errore_RA_campi_comuni_non_totalmente_corrispondenti";
		// Each case lists the operator, the second table and the message key. For the theta join
		// the key is about missing fields, since Codice is not in Tesi.
		Object[][] casi={
			{new RAThetaJoin(null,null,new String[]{"Matricola","=","Codice"}),"Tesi","Errore_RA_Theta_campi_mancanti_nell_operando"},
			{new RANaturalJoin(null,null),"Corsi",nessuno},{new RANaturalJoin(null,null),"Tesi",diversi},
			{new RALeftOuterJoin(null,null),"Corsi",nessuno},{new RALeftOuterJoin(null,null),"Tesi",diversi},
			{new RARightOuterJoin(null,null),"Corsi",nessuno},{new RARightOuterJoin(null,null),"Tesi",diversi},
			{new RAFullOuterJoin(null,null),"Corsi",nessuno},{new RAFullOuterJoin(null,null),"Tesi",diversi}};
		for (int i=0;i<casi.length;i++)
		{
			RAOperator op=(RAOperator)casi[i][0];
			// The first operand is Studenti in every case.
			op.setTables(new String[]{"Studenti",(String)casi[i][1]});
			try
			{
				RAQuery.executeQueryFromNode(new OpNode("join",op));
				// Reaching this line means no RAException was thrown; the case index identifies
				// the failure.
				fail("caso "+i);
			}
			catch (RAException e)
			{
				// Only containment of the localized text is checked, so the message may carry
				// extra detail.
				assertTrue("caso "+i,e.getMessage().indexOf(Language.getInstance().getString((String)casi[i][2]))>=0);
			}
		}
	}
}
