/*
 * Translates a relational-algebra projection of one operand onto a list of field names into SELECT
 * DISTINCT over that list, and renders it as HTML or plain text. A null table name marks a
 * subexpression read from a temporary table; the constructor and setTables set lastOpStatus to
 * LAST_OP or NOT_LAST_OP accordingly.
 */
package dallera.ra2sql;

import dallera.Language;
import dallera.LogManager;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;

/**
 * Proietta una relazione su di un determinato insieme di attributi.  Mappa da R
 * a A1, A2, A3,..., An
 * 
 */
public class RAProjection extends RAOperator {

	/* CAMPI */
	
	/** Array di String con i nomi dei campi che delimitano la proiezione */
	private String[] fields;
	
	/** Nome della tabella su cui applica l'operatore */
	private String table;
	
	/* COSTRUTTORI */
	public RAProjection(String[] flds, String table) {
		super();
		this.type = RAOperator.PROJECTION_OP;
		this.argSize = 1;
		// The field list is copied, so later edits to the caller's array do not reach the query;
		// it must hold at least one name because every rendering starts from fields[0].
		this.fields = new String[flds.length];
		try {
			System.arraycopy(flds, 0, this.fields, 0, flds.length);
		}
		catch (ArrayStoreException e) {
			System.out.println("Array con elementi di tipo errato :" + e);
		}
		this.table = table;
	
		if (table == null) {
			this.lastOpStatus = RAOperator.NOT_LAST_OP;
		}
		else {
			// LAST_OP shares the value 0 with LAST_OP_BOTH, so isLastOp returns true and the
			// stored name is used as the source table.
			this.lastOpStatus = RAOperator.LAST_OP;
		}
	}

	
	
	
	/* METODI */
	public String[] getTables() {
		// Keeps the two-slot shape of the binary operators' arrays; slot 1 is always null.
		String[] tabs = new String[2];

		if (this.table != null) {
			tabs[0] = new String(this.table);
			tabs[1] = null;
		}
		else {
			tabs[0] = null;
			tabs[1] = null;
		}
		return tabs;
	}

	public void setTables(String[] tabNames) {
		this.table = tabNames[0];
		
		/* Aggiorna lo stato */
		if (this.table == null) {
			this.lastOpStatus = RAOperator.NOT_LAST_OP;
		}
		else {
			this.lastOpStatus = RAOperator.LAST_OP;
		}
	}

	
	/**
	 * Restituisce l'array dei nomi di campi della proiezione.
	 * 
	 */
	public String[] getFields() {
		String[] flds = new String[fields.length];
		try {
			System.arraycopy(this.fields, 0, flds, 0, this.fields.length);
		}
		catch (ArrayStoreException e) {
			System.out
					.println("Errore nella restituzione dell'array dei campi :"
							+ e);
		}
		return flds;
	}

	public String toString() {
		String op = "<font face=\"Courier New\" size=4 color=blue><b>"+"Proj"+"</b></font> <font face=\"Courier New\" size=2 color=black>"+fields[0];
		if (fields.length > 1) {
			for (int i = 1; i < fields.length; i++) {
				op += ","+fields[i];
			}
		}
		op+="</font> (";
		// Without a table name the "(" stays open for the subexpression's text.
		if (this.isLastOp()) {
			op+="<font face=\"Courier New\" size=3 color=#AA0000><i><b>"
					+ this.table + "</b></i></font>" + ")";
		}
		
		return RAHtml.change(op);
	}

	public String toPlainString() {
		String op = "Proj" + " " + fields[0];
		if (fields.length > 1) {
			for (int i = 1; i < fields.length; i++) {
				op += "," + fields[i];
			}
		}
		op += " (";
		if (this.isLastOp()) {
			op += this.table + ")";
		}
		return op;
	}

	public String toSQL(String[] progrId) throws RAException, DBManagerException {
		String sqlQuery = "SELECT DISTINCT " + fields[0];
		if (fields.length > 1) {
			for (int i = 1; i < fields.length; i++) {
				sqlQuery += "," + fields[i];
			}
		}
		sqlQuery += " FROM ";
		String tab;
		if (isLastOp()) {
			tab = this.table;
		}
		else {
			tab = DBManager.getTempTabPrefix() + progrId[0];
		}

		TableSchema ts = DBManager.getTableFields(tab);
		// For fields {a,b} on table T the query is SELECT DISTINCT a,b FROM T; any listed field
		// absent from the operand's schema throws an RAException.
		if (ts.containsAllFieldsOf(fields)) {
			sqlQuery += tab;
		}
		else {
			throw new RAException(
					LogManager.prepareMsg(
									Language.getInstance().getString(
											"Errore_RA_Proj_campi_mancanti_nell_operando"),
							true));
		}
		return sqlQuery;
	}
	
}
