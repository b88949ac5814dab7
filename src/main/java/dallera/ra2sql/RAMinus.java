/*
 * Translates a relational-algebra difference of two operands into an SQL query and renders it as
 * HTML or plain text. Each operand is a table name or, when null, a subexpression whose result
 * sits in a temporary table named by the DBManager prefix plus an id passed to toSQL. The nullness
 * of the two names, set by the constructor or setTables, fixes lastOpStatus, which toString,
 * toPlainString and toSQL read through isLastOpLeft and isLastOpRight.
 */
package dallera.ra2sql;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import dallera.Language;
import dallera.LogManager;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;

public class RAMinus extends RAOperator {

	/* CAMPI */
	
	/** Array di dimensioni 2, contenente i nomi delle due tabelle su cui esegue l'operatore */
	private String[] tables = {"",""};

	private boolean lastOpLeft, lastOpRight;

	

	/* COSTRUTTORI */
	public RAMinus(String table1, String table2) {
		super();
		this.type = RAOperator.MINUS_OP;
		this.argSize = 2;
		// A null name marks a subexpression operand; for example ("R", null) gives LAST_OP_LEFT,
		// so only the left side is used as a table name and the right side comes from a temporary
		// table.
		if (table1 == null && table2 == null) {
			this.lastOpStatus = RAOperator.NOT_LAST_OP;
		}
		else if (table1 == null && table2 != null) {
			this.lastOpStatus = RAOperator.LAST_OP_RIGHT;
		}
		else if (table1 != null && table2 == null) {
			this.lastOpStatus = RAOperator.LAST_OP_LEFT;
		}
		else if (table1 != null && table2 != null) {
			this.lastOpStatus = RAOperator.LAST_OP_BOTH;
		}
		this.tables[0] = table1;
		this.tables[1] = table2;
	}
	

	/* METODI */
	public String[] getTables() {
		String[] tabs = new String[2];
		try {
			System.arraycopy(this.tables, 0, tabs, 0, this.tables.length);
		}
		catch (ArrayStoreException e) {
			System.out
					.println("Errore nella restituzione dell'array delle tabelle :"
							+ e);
		}
		return tabs;
	}

	/**
	 * Needs at least two entries, and recomputes lastOpStatus with the constructor's rule so the
	 * status matches the new names.
	 */
	public void setTables(String[] tabNames) {
		this.tables[0] = tabNames[0];
		this.tables[1] = tabNames[1];
		
		/* Aggiorna lo stato */
		String table1 = tabNames[0];
		String table2 = tabNames[1];
		if (table1 == null && table2 == null) {
			this.lastOpStatus = RAOperator.NOT_LAST_OP;
		}
		else if (table1 == null && table2 != null) {
			this.lastOpStatus = RAOperator.LAST_OP_RIGHT;
		}
		else if (table1 != null && table2 == null) {
			this.lastOpStatus = RAOperator.LAST_OP_LEFT;
		}
		else if (table1 != null && table2 != null) {
			this.lastOpStatus = RAOperator.LAST_OP_BOTH;
		}
	}
	
	
	
	public String toString() {
		String op = "";
		if (this.isLastOpLeft()) {
			op += "<font face=\"Courier New\" size=3 color=#AA0000><i><b>"
				+ tables[0]
				+ "</b></i></font>"
				+ " "
				+ "<font face=\"Courier New\" size=4 color=blue><b>"
				+ "-"
				+ "</b></font>"
				+ " ";
		}
		else {
			// A left subexpression shows up only as the ") " closing its text, and a right one
			// only as the "(" opening it.
			op += ") <font face=\"Courier New\" size=4 color=blue><b>-</b></font> ";
		}
		if (this.isLastOpRight()) {
			op += "<font face=\"Courier New\" size=3 color=#AA0000><i><b>"
				+ tables[1] + "</b></i></font>";
		}
		else {
			op += "(";
		}
		
		return RAHtml.change(op);
	}
	
	public String toPlainString() {
		String op = "";
		if (this.isLastOpLeft()) {
			op += tables[0] + " " + "-" + " ";
		}
		else {
			op += ") - ";
		}
		if (this.isLastOpRight()) {
			op += tables[1];
		}
		else {
			op += "(";
		}
		return op;
	}

	public String toSQL(String[] progrId) throws RAException, DBManagerException {
		String tabLeft, tabRight;
		if (this.isLastOpLeft()) {
			tabLeft = this.tables[0];
		}
		else {
			// The left subexpression's result is read from the temporary table for progrId[0];
			// progrId[1] is read only when the right operand is a subexpression.
			tabLeft = DBManager.getTempTabPrefix() + progrId[0];
		}
		if (this.isLastOpRight()) {
			tabRight = this.tables[1];
		}
		else {
			tabRight = DBManager.getTempTabPrefix() + progrId[1];
		}
		
		try {
			// For columns a and b of tables L and R this yields SELECT DISTINCT * FROM L WHERE NOT
			// EXISTS (SELECT DISTINCT * FROM R WHERE (L.a=R.a AND L.b=R.b)), which keeps the rows
			// of L that have no equal row in R.
			String sqlQuery = "SELECT DISTINCT * FROM " + tabLeft
					+ " WHERE NOT EXISTS (SELECT DISTINCT * FROM " + tabRight
					+ " WHERE (";
			TableSchema tsl = DBManager.getTableFields(tabLeft);
			TableSchema tsr = DBManager.getTableFields(tabRight);

			// Both schemas must hold the same fields in any order, else an RAException is thrown;
			// the column list comes from the left schema and must be a LinkedHashSet or the cast
			// fails.
			if (tsl.isEqualToExceptOrder(tsr)) {
				Set fields = (LinkedHashSet) tsl.getFieldNames();
				Iterator itr = fields.iterator();
				while (itr.hasNext()) {
					String field = (String) itr.next();
					sqlQuery += tabLeft + "." + field + "=" + tabRight + "."
							+ field + " AND ";
				}
				// Drops the final " AND ", five characters, that the loop leaves behind.
				sqlQuery = sqlQuery.substring(0, sqlQuery.length() - 5);
				sqlQuery += "))";
				return sqlQuery;
			}
			else {
				throw new RAException(
						LogManager
								.prepareMsg(
										Language.getInstance()
												.getString(
														"Errore_RA_schemi_differenti"),
										true));
			}
		}
		catch (DBManagerException dbmex) {
			/* Rilancia la DBManagerException ricevuta da DBManager.getTableFields(...) */
			throw dbmex;
		}
	}
	
}
