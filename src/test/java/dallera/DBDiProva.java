package dallera;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import dallera.GUIControl.OpNode;
import dallera.database.DBManager;

/**
 * Database H2 in memoria creato dai test, a cui viene connesso DBManager come fa il programma.
 */
public class DBDiProva
{
	private static int progressivo=0;

	/**
	 * Crea un nuovo database con le istruzioni SQL indicate e vi connette DBManager (prefisso TempTab).
	 */
	public static String connetti(String[] istruzioni) throws Throwable
	{
		String url="jdbc:h2:mem:prova"+(progressivo++)+";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;OLD_INFORMATION_SCHEMA=TRUE";
		Connection c=DriverManager.getConnection(url);
		Statement st=c.createStatement();
		for (int i=0;i<istruzioni.length;i++) st.execute(istruzioni[i]);
		st.close();
		c.close();
		DBManager.connect("org.h2.Driver",new File("prova.mdb"),url,"TempTab");
		return url;
	}

	/** Tabelle Studenti ed Esami del database di esempio. */
	public static final String[] STUDENTI_ESAMI={
		"CREATE TABLE Studenti (Matricola INTEGER, Nome VARCHAR(40), Citta VARCHAR(40), Eta INTEGER)",
		"INSERT INTO Studenti VALUES (1,'Anna','Roma',21),(2,'Bruno','Milano',23),(3,'Carla','Roma',25),(4,'Dario','Napoli',22)",
		"CREATE TABLE Esami (Matricola INTEGER, Corso VARCHAR(40), Voto INTEGER)",
		"INSERT INTO Esami VALUES (1,'Basi di dati',28),(1,'Analisi',24),(2,'Basi di dati',30),(3,'Fisica',19),(9,'Analisi',27)",
		"CREATE TABLE CorsiA (Codice INTEGER, Titolo VARCHAR(40))",
		"INSERT INTO CorsiA VALUES (10,'Analisi'),(11,'Fisica'),(12,'Programmazione')",
		"CREATE TABLE CorsiB (Codice INTEGER, Titolo VARCHAR(40))",
		"INSERT INTO CorsiB VALUES (11,'Fisica'),(12,'Programmazione'),(20,'Basi di dati')"
	};

	/** Righe del risultato del nodo, ordinate, come testo. */
	public static String righe(OpNode nodo)
	{
		Vector righe=new Vector();
		Iterator it=nodo.getOp().getCRS().getDataVector().iterator();
		while (it.hasNext()) righe.add(it.next().toString());
		Collections.sort(righe);
		return righe.toString();
	}
}
