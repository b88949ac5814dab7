package dallera.ra2sql;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import dallera.Language;
import dallera.LogManager;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;

/**
 * Binary full outer join on every same-named field, built as a LEFT JOIN and a RIGHT JOIN merged
 * with UNION.
 */
public class RAFullOuterJoin extends RAOperator {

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
	 * Constructor
	 */
	public RAFullOuterJoin(String l, String r) {
		tables = new String[2];
		tables[0] = "";
		tables[1] = "";

		type = RAOperator.FULLJOIN_OP;
		argSize = 2;

		// lastOpStatus records which names are null: 0 none, 1 only right, 2 only left, 3 both.
		// setTables keeps the same encoding.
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
		// Returns a copy, so callers cannot change the stored names through it.
		String tabs[] = new String[2];

		try {
			System.arraycopy(tables, 0, tabs, 0, tables.length);
		} catch (ArrayStoreException e) {
			System.out.println(
				"Errore nella restituzione dell'array delle tabelle " + ":" + e
			);
		}

		return(tabs);
	}

	/**
	 * tabNames must hold at least two entries. The status is recomputed from the new names.
	 */
	public void setTables(final String[] tabNames) {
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

		// The text is a fragment. An operand that is not a named table shows only as the bracket
		// on its side.
		if (isLastOpLeft()) {
			op += RAHtml.TAB_OPEN + tables[0] + RAHtml.TAB_CLOSE + " " +
				  RAHtml.OP_OPEN + "FullOuterJoin" + RAHtml.OP_CLOSE + " ";
		} else {
			op += ") " + RAHtml.OP_OPEN + "FullOuterJoin" + RAHtml.OP_CLOSE + " ";
		}

		if (isLastOpRight()) {
			op += RAHtml.TAB_OPEN + tables[1] + RAHtml.TAB_CLOSE;
		} else {
			op += "(";
		}

		op = RAHtml.change(op);

		return(op);
	}

	@Override
	public String toPlainString() {
		String op = "";

		if (isLastOpLeft()) {
			op += tables[0] + " " + "FullOuterJoin" + " ";

		} else {
			op += ") " + "FullOuterJoin" + " ";
		}

		if (isLastOpRight()) {
			op += tables[1];

		} else {
			op += "(";
		}

		return(op);
	}

	/**
	 * The mysql query to do a full outer join
	 @param progId A counter to make 
	 			  unique each temp table name
	 */
	@Override
	public String toSQL(final String[] progId) throws RAException,
														  DBManagerException {
		String tl = "",
		   	   tr = "";

		if (isLastOpLeft()) {
			tl = tables[0];

		} else {
			// A non-table operand is read from a temporary table: progId[0] names the left one,
			// progId[1] the right one.
			tl = DBManager.getTempTabPrefix () + progId[0];
		}

		if (isLastOpRight()) {
			tr = tables[1];

		} else {
			tr = DBManager.getTempTabPrefix () + progId[1];
		}

		try {
			String opLeft = "SELECT DISTINCT ";
			String opRight = "SELECT DISTINCT ";

			TableSchema tsl = DBManager.getTableFields(tl);
			TableSchema tsr = DBManager.getTableFields(tr);

			// The casts need getFieldNames to return a LinkedHashSet. Its insertion order fixes
			// the column order of the result.
			Set<String> fieldsl = (LinkedHashSet<String>) tsl.getFieldNames();
			Set<String> fieldsr = (LinkedHashSet<String>) tsr.getFieldNames();
			Set<String> comflds = new LinkedHashSet<String>(fieldsl);
			Set<String> allfldsl = new LinkedHashSet<String>(fieldsl);
			Set<String> uniflds = new LinkedHashSet<String>(fieldsr);

			// comflds contiene solo i campi comuni alle due tabelle
			comflds.retainAll(fieldsr);
			// uniflds contiene solo i campi presenti esclusivamente
			// nella seconda tabella
			uniflds.removeAll(comflds);

			int strictCommonFieldsNumber = comflds.size();
			// Controlla che gli schemi delle due tabelle abbiano
			// almeno un campo uguale, altrimenti e' un'eccezione
			int size = tsl.numberOfSharedFields (tsr);

			// Rejects the pair when the name-based common count disagrees with
			// numberOfSharedFields. It also rejects it when no field is shared, since the ON
			// clause needs at least one equality.
			if (strictCommonFieldsNumber != size) {
				String msg = Language.getInstance().getString (
																"Errore_RA_campi_comuni_non_totalmente_corrispondenti");
				msg = LogManager.prepareMsg(msg, true);
				throw new RAException(msg);

			} else if (strictCommonFieldsNumber == 0) {
				String msg = Language.getInstance().getString(
															"Errore_RA_nessun_campo_comune");
				msg = LogManager.prepareMsg(msg, true);
				throw new RAException(msg);
			}

			String[] cond = null;
			int condcount = 0;

			// cond holds field, "=", field for each common field, with "AND" between groups: 3 +
			// 4(n-1) entries. For example, n=2 gives [a,=,a,AND,b,=,b]. Both branches compute the
			// same length.
			if (strictCommonFieldsNumber == 1) {
				cond = new String[3];
			} else {
				cond = new String[((strictCommonFieldsNumber - 1) * 4) + 3];
			}

			Iterator<String> itr = comflds.iterator();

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

				// Shared columns are qualified with the table of their own half, tl or tr. Other
				// columns are left unqualified.
				if (comflds.contains(field)) {
					opLeft += tl + "." + field + " AS " + field + ",";
					opRight += tr + "." + field + " AS " + field + ",";

				} else {
					opLeft += field + ",";
					opRight += field + ",";
				}
			}

			itr = uniflds.iterator();

			while (itr.hasNext()) {
				String field = itr.next();
				opLeft += field + ",";
				opRight += field + ",";
			}

			// Drops the final comma. At least one common field guarantees that a column was
			// appended.
			opLeft = opLeft.substring (0, opLeft.length() - 1);
			opRight = opRight.substring (0, opRight.length() - 1);

			opLeft += " FROM " + tl + " LEFT JOIN " + tr;
			opRight += " FROM " + tl + " RIGHT JOIN " + tr;

			opLeft += " ON (" + tl + "." + cond[0] + cond[1] + tr + "." + cond [2];
			opRight += " ON (" + tl + "." + cond[0] + cond[1] + tr + "." + cond [2];

			if (cond.length > 3) {
				for (int c = 3; c < cond.length; c += 4) {
					opLeft += " " + cond[c] + " " + tl + "." + cond[c + 1] + cond[c + 2] + tr + "." + cond[c + 3];
					opRight += " " + cond[c] + " " + tl + "." + cond[c + 1] + cond[c + 2] + tr + "." + cond[c + 3];
				}
			}

			opLeft += ")";
			opRight += ")";

			// UNION removes duplicate rows, so rows matched in both halves appear once. For
			// example, l(id,name) and r(id,city) give SELECT DISTINCT l.id AS id,name,city FROM l
			// LEFT JOIN r ON (l.id=r.id), then UNION, then the same query with RIGHT JOIN.
			String op = opLeft + " UNION " + opRight;

			return op;

		} catch (DBManagerException dbmex) {
			throw dbmex;
		}
	}
}
