/*
 * Models a relational-algebra left outer join of two operands and renders it as an HTML label, a
 * plain label and a SQL query. Each operand is the stored name when that name is non-null, or
 * otherwise a temporary table named by the DBManager prefix plus the matching progId entry;
 * lastOpStatus, set by the constructor and setTables, drives that choice through isLastOpLeft and
 * isLastOpRight. toSQL reads both schemas, joins on every column name the tables share and lists
 * each column once. It throws an RAException when no name is shared or when the shared names do
 * not match numberOfSharedFields.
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

public class RALeftOuterJoin extends RAOperator {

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
	 * lastOpStatus reflects which of l and r are non-null, with the same four cases as setTables.
	 */
	public RALeftOuterJoin (String l, String r) {
		tables = new String[2];
		tables[0] = "";
		tables[1] = "";

		type = RAOperator.LEFTJOIN_OP;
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
		// A fresh array is returned, so changing it leaves this operator's names unchanged.
		String tabs[] = new String[2];
		try {
			System.arraycopy (tables, 0, tabs, 0, tables.length);
		} catch (ArrayStoreException e) {
			System.out.println ("Errore nella restituzione dell'array delle tabelle " + ":" + e);
		}
		return (tabs);
	}

	/**
	 * Reads only tabNames[0] and tabNames[1] and recomputes lastOpStatus, so the status matches
	 * the names just stored.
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
		
		// When an operand is not a named table, ")" and "(" take its place, and change wraps them
		// in font tags.
		if (isLastOpLeft()) {
			op += RAHtml.TAB_OPEN + tables[0] + RAHtml.TAB_CLOSE + " " +
				  RAHtml.OP_OPEN + "LeftOuterJoin" + RAHtml.OP_CLOSE + " ";
		} else {
			op += ") " + RAHtml.OP_OPEN + "LeftOuterJoin" + RAHtml.OP_CLOSE + " ";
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
			op += tables[0] + " " + "LeftOuterJoin" + " ";
			
		} else {
			op += ") " + "LeftOuterJoin" + " ";			
		}
		
		if (isLastOpRight()) {
			op += tables[1];
			
		} else {
			op += "(";
		}		
		
		return (op);
	}
	
	/**
	 * The mysql query to do a left outer join
	 * @param progId
	 */	
	@Override
	public String toSQL (final String[] progId) throws 
												 RAException, DBManagerException {
		String tl = "", 
			   tr = "";
		
		if (isLastOpLeft()) {
			tl = tables[0];
		
		} else {
			// The temporary name is the DBManager prefix plus progId[0], and progId[1] for the
			// right operand.
			tl = DBManager.getTempTabPrefix () + progId[0];
		}
		
		if (isLastOpRight()) {
			tr = tables[1];
		
		} else {
			tr = DBManager.getTempTabPrefix () + progId[1];	
		} 
		
		try {
			String sqlQuery = "SELECT DISTINCT ";
			
			TableSchema tsl = DBManager.getTableFields (tl);
			TableSchema tsr = DBManager.getTableFields (tr);
			
			Set<String> fieldsl = (LinkedHashSet<String>) tsl.getFieldNames();
			Set<String> fieldsr = (LinkedHashSet<String>) tsr.getFieldNames();	
			// Copies are made so that retainAll and removeAll below leave the schema's own sets
			// untouched, and LinkedHashSet keeps column order.
			Set<String> comflds = new LinkedHashSet<String> (fieldsl);			
			Set<String> allfldsl = new LinkedHashSet<String> (fieldsl);
			Set<String> uniflds = new LinkedHashSet<String> (fieldsr);
						
			// comflds contiene solo i campi comuni alle due tabelle
			comflds.retainAll (fieldsr);
			// uniflds contiene solo i campi presenti esclusivamente
			// nella seconda tabella
			uniflds.removeAll (comflds);
					
			// If the tables share more names than schema fields reported by numberOfSharedFields,
			// or none at all, a localized RAException is thrown before any SQL is built.
			int strictCommonFieldsNumber = comflds.size();				
			// Controlla che gli schemi delle due tabelle abbiano 
			// almeno un campo uguale, altrimenti e' un'eccezione
			int size = tsl.numberOfSharedFields (tsr);
			
			if (strictCommonFieldsNumber != size) {
				String msg = Language.getInstance().getString (
						"Errore_RA_campi_comuni_non_totalmente_corrispondenti");				
				msg = LogManager.prepareMsg(msg, true);
				throw new RAException(msg);	
				
			} else if (strictCommonFieldsNumber == 0) {
				String msg = Language.getInstance().getString (
						"Errore_RA_nessun_campo_comune");				
				msg = LogManager.prepareMsg(msg, true);
				throw new RAException(msg);	
			}
		
			String[] cond = null;
			int condcount = 0;
			
			// The array holds n triples field, "=", field joined by n-1 "AND" entries, 4n-1 slots
			// in all; n=1 gives 3 by either branch.
			if (strictCommonFieldsNumber == 1) {
				cond = new String[3];
			} else {										
				cond = new String[((strictCommonFieldsNumber - 1) * 4) + 3];
			}
						
			Iterator<String> itr = comflds.iterator();
			
			// With shared fields a and b, cond becomes [a, =, a, AND, b, =, b]; AND goes at slot 3
			// only, since slot 7 is past the end.
			while (itr.hasNext()) {
				String field = itr.next();
				cond[condcount] = field;
				cond[condcount + 1] = "=";
				cond[condcount + 2] = field;
				
				if (cond.length > condcount + 3) {
					cond[condcount + 3] = "AND";
				}
				
				condcount += 4;				
			}

			itr = allfldsl.iterator();
			
			while (itr.hasNext()) {
				String field = itr.next();
				
				// Shared columns are qualified with tl and given an alias, because a bare name
				// would be ambiguous across the two tables; left-only and right-only names exist
				// in one table and need no qualifier.
				if (comflds.contains (field)) {
					sqlQuery += tl + "." + field + " AS " + field + ","; 
				} else {
					sqlQuery += field + ",";				
				}
			}
			
			// Columns only in tr follow the columns of tl, so each column name appears once in the
			// result.
			itr = uniflds.iterator();
			
			while (itr.hasNext()) {
				String field = itr.next();
				sqlQuery += field + ",";				
			}
			
			// Removes the trailing comma after the last column.
			sqlQuery = sqlQuery.substring (0, sqlQuery.length() - 1);
			sqlQuery += " FROM " + tl + " LEFT JOIN " + tr;
			// For tl(id,name) and tr(id,city) the result is "SELECT DISTINCT tl.id AS id,name,city
			// FROM tl LEFT JOIN tr ON (tl.id=tr.id)".
			sqlQuery += " ON (" + tl + "." + cond[0] + cond[1] + tr + "." + cond [2];
				
			if (cond.length > 3) {			
				// Each step of 4 starts at an AND slot, so c+1 to c+3 is the next field, "=",
				// field triple.
				for (int c = 3; c < cond.length; c += 4) {
					sqlQuery += " " + cond[c] + " " + tl + "." + cond[c + 1] + cond[c + 2] + 
							tr + "." + cond[c + 3];			
				}
			}		
					
			sqlQuery += ")";

			return sqlQuery;
				
		} catch (DBManagerException dbmex) {
			throw dbmex;
		} 
	}	
}
