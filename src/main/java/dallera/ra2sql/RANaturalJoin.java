/*
 * Translates a relational-algebra natural join of two operands into an SQL INNER JOIN and renders
 * it as HTML or plain text. A null table name marks a subexpression read from a temporary table,
 * and the nullness set by the constructor or setTables decides lastOpStatus. toSQL reads both
 * schemas from DBManager, joins on the field names they share and builds the select list from left
 * fields followed by right-only fields.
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

public class RANaturalJoin extends RAOperator {

	/* CAMPI */
	
	/** Array di dimensioni 2, contenente i nomi delle due tabelle su cui esegue l'operatore */
	private String[] tables = {"",""};

	private boolean lastOpLeft, lastOpRight;
	
	
	
	
	/* COSTRUTTORI */
	public RANaturalJoin(String table1, String table2) {
		super();
		this.type = RAOperator.NATURALJOIN_OP;
		this.argSize = 2;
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
	 * Needs at least two entries and recomputes lastOpStatus from their nullness.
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
				+ "NatJoin"
				+ "</b></font>"
				+ " ";
		}
		else {
			// The ") " stands where a left subexpression's text ends, and the "(" below opens a
			// right one.
			op += ") <font face=\"Courier New\" size=4 color=blue><b>NatJoin</b></font> ";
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
			op += tables[0] + " " + "NatJoin" + " ";
		}
		else {
			op += ") NatJoin ";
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
			// The left subexpression is read from the temporary table for progrId[0]; progrId[1]
			// is read only when the right operand is a subexpression.
			tabLeft = DBManager.getTempTabPrefix() + progrId[0];
		}
		if (this.isLastOpRight()) {
			tabRight = this.tables[1];
		}
		else {
			tabRight = DBManager.getTempTabPrefix() + progrId[1];
		}
		
		try {
			String sqlQuery = "SELECT DISTINCT ";
			TableSchema tsLeft = DBManager.getTableFields(tabLeft);
			TableSchema tsRight = DBManager.getTableFields(tabRight);

			Set fieldsLeft = (LinkedHashSet) tsLeft.getFieldNames();
			Set fieldsRight = (LinkedHashSet) tsRight.getFieldNames();

			// Fresh LinkedHashSets keep the schemas' field order and shield their sets from
			// retainAll and removeAll; for left {a,b,c} and right {a,b,d} shared becomes {a,b} and
			// onlyFieldsRight {d}.
			Set sharedFields = new LinkedHashSet(fieldsLeft);
			Set allFieldsLeft = new LinkedHashSet(fieldsLeft);
			Set onlyFieldsRight = new LinkedHashSet(fieldsRight);

			sharedFields.retainAll(fieldsRight); // --> intersezione fra gli insiemi dei nomi dei campi delle 2 tabelle
			onlyFieldsRight.removeAll(sharedFields); // --> insieme dei campi propri della tabella di destra 

			int sharedFieldsNumber = sharedFields.size();
			int strictSharedFieldsNumber = tsLeft.numberOfSharedFields(tsRight);
			// The name-only count must equal the count TableSchema.numberOfSharedFields computes
			// from both schemas; a difference throws an RAException, as does having no shared
			// field.
			if (sharedFieldsNumber == strictSharedFieldsNumber) {
				if (sharedFieldsNumber == 0) {
					throw new RAException(
							LogManager
									.prepareMsg(
											Language
													.getInstance()
													.getString(
															"Errore_RA_nessun_campo_comune"),
											true));
				}

				/*
				 * Genera un array di condizioni spaziate fra loro da operatori
				 * logici. Array di String di dimensione (campi comuni) * 4 - 1
				 * = 4n - 1
				 */
				String[] conditions;
				// Holds field, "=", field for each shared field with "AND" between them, 4n-1
				// entries; for {a,b} it is [a,=,a,AND,b,=,b], length 7.
				if (sharedFieldsNumber == 1) {
					conditions = new String[3];
				}
				else {
					conditions = new String[(sharedFieldsNumber - 1) * 4 + 3];
				}
				Iterator itrShared = sharedFields.iterator();
				int j = 0;
				while (itrShared.hasNext()) {
					String field = (String) itrShared.next();
					conditions[j] = field; /* camp1 t1 */
					conditions[j + 1] = "="; /* = */
					conditions[j + 2] = field; /* camp1 t2 */
					// Skips the AND after the last field: for n=2 and j=4 the test is 7 > 7,
					// false.
					if (conditions.length > j + 3) {
						conditions[j + 3] = "AND"; /* AND */
					}
					j += 4;
				}

				Iterator itrLeft = allFieldsLeft.iterator();
				while (itrLeft.hasNext()) {
					String field = (String) itrLeft.next();
					// Shared fields are qualified with the left table and aliased to the bare name
					// because both tables have them; other names belong to one table only and stay
					// unqualified.
					if (sharedFields.contains(field)) {// il campo e' uno dei
														// campi comuni alle due
														// tabelle
						sqlQuery += tabLeft + "." + field + " AS " + field
								+ ",";
					}
					else {
						sqlQuery += field + ",";
					}
				}

				Iterator itrRight = onlyFieldsRight.iterator();
				while (itrRight.hasNext()) {
					String field = (String) itrRight.next();
					sqlQuery += field + ",";
				}

				// Removes the trailing comma; the list is never empty here since at least one
				// shared field exists.
				sqlQuery = sqlQuery.substring(0, sqlQuery.length() - 1);
				// end select part

				sqlQuery += " FROM " + tabLeft + " INNER JOIN " + tabRight;
				sqlQuery += " ON (" + tabLeft + "." + conditions[0]
						+ conditions[1] + tabRight + "." + conditions[2];
				if (conditions.length > 3) { // i.e. at least 2 shared fields
					// Each step reads AND, field, "=", field; for L {a,b,c} and R {a,b,d} the
					// result is SELECT DISTINCT L.a AS a,L.b AS b,c,d FROM L INNER JOIN R ON
					// (L.a=R.a AND L.b=R.b).
					for (int i = 3; i < conditions.length; i += 4) {
						sqlQuery += " " + conditions[i] + " " + tabLeft + "."
								+ conditions[i + 1] + conditions[i + 2]
								+ tabRight + "." + conditions[i + 3];
					}
				}
				sqlQuery += ")";

				return sqlQuery;
			}
			else {
				throw new RAException(
						LogManager
								.prepareMsg(
										Language
												.getInstance()
												.getString(
														"Errore_RA_campi_comuni_non_totalmente_corrispondenti"),
										true));
			}
		}
		catch (DBManagerException dbmex) {
			/*
			 * Rilancia la DBManagerException ricevuta da DBManager.getTableFields(...)
			 */
			throw dbmex;
		}
	}

	
}
