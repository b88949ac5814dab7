/*
 * Checks DBManager on a small test database. createTable must copy a query result into a new table
 * with the same schema and the same values, NULLs included. After a connection, reconnect must
 * succeed and leave the manager connected.
 */
package dallera.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

import dallera.DBDiProva;

public class DBManagerTest
{
	@Test
	public void createTableCopiaOgniTipoGestito() throws Throwable
	{
		// One column per handled type, nine in all. The second row is entirely NULL so the NULL
		// path of each type is exercised.
		DBDiProva.connetti(new String[]{
			"CREATE TABLE Tipi (i INTEGER, ti TINYINT, si SMALLINT, f FLOAT, d DOUBLE PRECISION, c CHAR(2), v VARCHAR(20), b BOOLEAN, r REAL)",
			"INSERT INTO Tipi VALUES (7, 3, 300, 1.5, 2.25, 'RM', 'l''Aquila', TRUE, 0.5)",
			"INSERT INTO Tipi VALUES (NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)"});
		ResultSet rs=DBManager.executeQuery("SELECT * FROM Tipi");
		// createTable reads from an open ResultSet, which is closed only afterwards.
		DBManager.createTable(rs,"TempTabCopia");
		DBManager.closeRS(rs);

		TableSchema originale=DBManager.getTableFields("Tipi");
		TableSchema copia=DBManager.getTableFields("TempTabCopia");
		// The schema text is printed on failure so a mismatched type can be seen.
		assertTrue(originale.toString(),originale.isEqualTo(copia));

		rs=DBManager.executeQuery("SELECT * FROM TempTabCopia WHERE i=7");
		rs.next();
		assertEquals(7,rs.getInt("i"));
		assertEquals(3,rs.getByte("ti"));
		assertEquals(300,rs.getShort("si"));
		assertEquals(1.5,rs.getDouble("f"),0);
		assertEquals(2.25,rs.getDouble("d"),0);
		// The trim allows for padding of the fixed-width CHAR column.
		assertEquals("RM",rs.getString("c").trim());
		// The doubled apostrophe in the SQL literal is stored as a single one.
		assertEquals("l'Aquila",rs.getString("v"));
		assertTrue(rs.getBoolean("b"));
		assertEquals(0.5f,rs.getFloat("r"),0);
		DBManager.closeRS(rs);

		// i NULL restano NULL, non diventano 0, false o 'null'
		rs=DBManager.executeQuery("SELECT * FROM TempTabCopia WHERE i IS NULL");
		assertTrue(rs.next());
		// All nine columns, checked by position 1 to 9, must be null.
		for (int k=1;k<=9;k++) assertEquals(null,rs.getObject(k));
		DBManager.closeRS(rs);
		DBManager.deleteAllTempTables();
	}

	@Test
	public void siRiconnetteAlFileDellUltimaConnessione() throws Throwable
	{
		DBDiProva.connetti(new String[]{"CREATE TABLE T (i INTEGER)"});
		// The reported file name is the one the test connection used.
		assertEquals("prova.mdb",DBManager.getConnectedFileName());
		assertTrue(DBManager.reconnect());
		assertTrue(DBManager.connected());
	}
}
