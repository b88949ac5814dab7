/*
 * Models a relational-algebra intersection of two operands and renders it as an HTML label, a
 * plain label and a SQL query. An operand whose stored name is non-null is used by that name;
 * otherwise toSQL uses a temporary table named by the DBManager prefix plus the matching progId
 * entry. The constructor and setTables record in lastOpStatus which names are non-null, and all
 * three renderers choose between name and placeholder through isLastOpLeft and isLastOpRight.
 * toSQL reads both schemas from the database and rejects operands whose schemas differ.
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

public class RAIntersect extends RAOperator {

	/**
	 * Names of the two operand tables
	 */
	private String[] tables;
	
	/**
	 * Temporary table 'left' is the last table to be created (true/false)
	 */
	private boolean lastOpLeft;

	/**
	 * Temporary table 'right' is the last table to be created (true/false)
	 */
	private boolean lastOpRight;

	/**
	 * lastOpStatus follows the nulls: neither name gives NOT_LAST_OP, only r gives LAST_OP_RIGHT,
	 * only l gives LAST_OP_LEFT, both give LAST_OP_BOTH.
	 */
	public RAIntersect (String l, String r) {
		tables = new String[2];
		tables[0] = "";
		tables[1] = "";

		type = RAOperator.INTERSECT_OP;
		argSize = 2;
		
		if (l == null && r == null) {
			lastOpStatus = RAOperator.NOT_LAST_OP;
			
		} else if (l == null && r != null) {
			lastOpStatus = RAOperator.LAST_OP_RIGHT;
			
		} else if (l != null && r == null) {
			lastOpStatus = RAOperator.LAST_OP_LEFT;
			
		} else if (l != null && r != null) {
			lastOpStatus = RAOperator.LAST_OP_BOTH;
		}  

		tables[0] = l;
		tables[1] = r;
	}

	/**
	 * Gets a copy of the names of the two operand tables
	 * @return An array with tables name
	 */
	public String[] getTables() {
		// A fresh array is returned, so callers that change it do not change this operator's
		// names.
		String tabs[] = new String[2];
		
		try {
			System.arraycopy (tables, 0, tabs, 0, tables.length);
		} catch (ArrayStoreException e) {
			System.out.println 
				("Errore nella restituzione dell'array delle tabelle " + ":" + e);
		}
		
		return (tabs);
	}

	/**
	 * Only the first two entries are read, so a shorter array throws; lastOpStatus is recomputed
	 * by the constructor's rules, keeping it in step with the new names.
	 */
	public void setTables (final String[] tabNames) {
		this.tables[0] = tabNames[0];
		this.tables[1] = tabNames[1];

		String l = tabNames[0];
		String r = tabNames[1];
		
		if (l == null && r == null) {
			lastOpStatus = RAOperator.NOT_LAST_OP;
			
		} else if (l == null && r != null) {
			lastOpStatus = RAOperator.LAST_OP_RIGHT;
			
		} else if (l != null && r == null) {
			lastOpStatus = RAOperator.LAST_OP_LEFT;
			
		} else if (l != null && r != null) {
			lastOpStatus = RAOperator.LAST_OP_BOTH;		
		}
	}
	
	/**
	 * The string describing the operator
	 */
	@Override
	public String toString() {
		String op = "";
		
		// Where an operand is not a named table, ")" stands in for the left one and "(" for the
		// right one; change then wraps them in font tags.
		if (isLastOpLeft()) {
			op += RAHtml.TAB_OPEN + tables[0] + RAHtml.TAB_CLOSE + " " +
				  RAHtml.OP_OPEN + "\u2229" + RAHtml.OP_CLOSE + " ";
		} else {
			op += ") " + RAHtml.OP_OPEN + "\u2229" + RAHtml.OP_CLOSE + " ";
		}
		
		if (isLastOpRight()) {
			op += RAHtml.TAB_OPEN + tables[1] + RAHtml.TAB_CLOSE;
		} else {
			op += "(";
		}
		
		op = RAHtml.change (op);
		
		return (op);
	}

	@Override
	public String toPlainString() {
		String op = "";
		
		if (isLastOpLeft()) {
			op += tables[0] + " " + "\u2229" + " ";
			
		} else {
			op += ") " + "\u2229" + " ";			
		}
		
		if (isLastOpRight()) {
			op += tables[1];
			
		} else {
			op += "(";
		}		
		
		return (op);
	}
	
	/**
	 * The mysql query to do an intersection 
	 * @param progId A counter to make 
	 		  unique each temp table name
	 */
	@Override
	public String toSQL (final String[] progId) throws 
								RAException, DBManagerException {
		String tl = "", 
			   tr = "";
		
		// With progId {"3","4"} and neither operand named, the operands become the prefix plus "3"
		// and the prefix plus "4".
		if (isLastOpLeft()) {
			tl = tables[0];
		
		} else {
			tl = DBManager.getTempTabPrefix () + progId[0];
		}
		
		if (isLastOpRight()) {
			tr = tables[1];
		
		} else {
			tr = DBManager.getTempTabPrefix () + progId[1];	
		}
		
		try {
			// The query keeps a row of tl when tr has a row equal to it on every column, which is
			// intersection by matching rows.
			String sqlQuery = "SELECT DISTINCT * FROM " + 
							  tl + " WHERE EXISTS (SELECT DISTINCT * FROM " + 
							  tr + " WHERE (";		
			
			TableSchema tsl = DBManager.getTableFields (tl);
			TableSchema tsr = DBManager.getTableFields (tr);
			
			// Se gli schemi delle tabelle non sono identici
			// e' un' eccezione
			if (!tsl.isEqualToExceptOrder (tsr)) {
				String msg = Language.getInstance().getString (
																"Errore_RA_schemi_differenti");
				msg = LogManager.prepareMsg(msg, true);
				throw new RAException(msg);			
			}		
	
			Set<String> fields = (LinkedHashSet<String>) tsl.getFieldNames();
			Iterator<String> itr = fields.iterator();
			
			
			// With columns a and b this appends "tl.a=tr.a AND tl.b=tr.b AND ".
			while (itr.hasNext()) {
				String field = itr.next();
				
				sqlQuery += tl + "." + field + "=" + 
							tr + "." + field + " AND ";				
			}
			
			// Drops the trailing " AND " left by the last column.
			sqlQuery = sqlQuery.substring (0, sqlQuery.length() - (" AND ").length());
													
			// Closes the condition's parenthesis and the EXISTS subquery's parenthesis.
			sqlQuery += "))";
			
			return (sqlQuery);
				
		} catch (DBManagerException dbmex) {
			throw dbmex;
		}
	}	
}
