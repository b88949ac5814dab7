package dallera.ra2sql;

import java.util.Iterator;

import dallera.Language;
import dallera.LogManager;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;

public class RAUnion extends RAOperator {

	private String[] tables = {"",""};
	private boolean lastOpLeft, lastOpRight;
		
	public RAUnion(String table1, String table2) {
		type = RAOperator.UNION_OP;
		argSize = 2;
		// Stato dell'operazione in base a quali operandi sono tabelle (null = risultato di un'altra operazione)
		if (table1 == null && table2 == null) lastOpStatus = RAOperator.NOT_LAST_OP;
		else if (table1 == null && table2 != null) lastOpStatus = RAOperator.LAST_OP_RIGHT;
		else if (table1 != null && table2 == null) lastOpStatus = RAOperator.LAST_OP_LEFT;
		else if (table1 != null && table2 != null) lastOpStatus = RAOperator.LAST_OP_BOTH;
		tables[0] = table1;
		tables[1] = table2;
	}
	
	 
	public String[] getTables() {
		// Returns a copy, so callers cannot change this operator's tables through the result.
		String[] tabs = new String[2];
		try {
			System.arraycopy(this.tables,0,tabs,0,tables.length);
		} catch (ArrayStoreException e) {
			System.out.println("Errore nella restituzione dell'array delle tabelle :"+e);
		}
		return(tabs);
	}
	
	/**
	 * Only indexes 0 and 1 are read, so tabNames needs at least two entries.
	 */
	public void setTables(String[] tabNames) {
		this.tables[0] = tabNames[0];
		this.tables[1] = tabNames[1];
		
		String table1 = tabNames[0];
		String table2 = tabNames[1];
		// Same status codes as the constructor: 0 both tables, 1 right nested, 2 left nested, 3
		// both nested.
		if (table1 == null && table2 == null) lastOpStatus = RAOperator.NOT_LAST_OP;
		else if (table1 == null && table2 != null) lastOpStatus = RAOperator.LAST_OP_RIGHT;
		else if (table1 != null && table2 == null) lastOpStatus = RAOperator.LAST_OP_LEFT;
		else if (table1 != null && table2 != null) lastOpStatus = RAOperator.LAST_OP_BOTH;
	}
	
	public String toString() {
		String op = "";
		if(isLastOpLeft()) {
			op+="<font face=\"Courier New\" size=3 color=#AA0000><i><b>"+tables[0]+"</b></i></font>"+" "
			   +"<font face=\"Courier New\" size=4 color=blue><b>"+"U"+"</b></font>"+" ";
		} else {
			// A nested operand is shown only as a parenthesis; its own text is not added here.
			op+=") <font face=\"Courier New\" size=4 color=blue><b>U</b></font> ";
		}
		if(isLastOpRight()) {
			op+="<font face=\"Courier New\" size=3 color=#AA0000><i><b>"+tables[1]+"</b></i></font>";
		}
		else {
			op+="(";
		}
		return RAHtml.change(op);
	}
	
	public String toPlainString() {
		String op = "";
		if(isLastOpLeft()) {
			op+=tables[0]+" "+"U"+" ";
		} else {
			op+=") U ";
		}
		if(isLastOpRight()) {
			op+=tables[1];
		}
		else {
			op+="(";
		}
		return op;
	}
	
	
	public String toSQL(String[] progrId) throws RAException, DBManagerException {
		//Tabella su cui applicare la union sinistra
		String tabLeft;
		// A side that is not a table reads the temporary table holding the nested result, named by
		// prefix plus progrId[0] on the left, progrId[1] on the right.
		if (isLastOpLeft()) tabLeft = tables[0];
		else tabLeft = DBManager.getTempTabPrefix()+progrId[0];
		// Tabella su cui applicare la union destra
		String tabRight;
		if (isLastOpRight()) tabRight = tables[1];
		else tabRight = DBManager.getTempTabPrefix()+progrId[1];
		//Costruisco la stringa SQL per la query U
		String sqlQuery = "SELECT DISTINCT * FROM "+tabLeft+" UNION "+
			"SELECT DISTINCT ";
		//Controllo sulla compatibilità delle unioni...
		//ottengo la tabella che costituisce l'operando sinistro della union
		TableSchema tsl = DBManager.getTableFields(tabLeft);
		//ottengo la tabella che costituisce l'operando destro della union
		TableSchema tsr = DBManager.getTableFields(tabRight);
		// Schemas must match ignoring column order; otherwise RAException is thrown and the built
		// query is never returned.
		if (!tsl.isEqualToExceptOrder(tsr))
			throw new RAException(LogManager.prepareMsg(Language.getInstance().getString("Errore_RA_schemi_differenti"), true));
		// La UNION accoppia le colonne per posizione: a destra i campi si elencano nell'ordine del sinistro.
		Iterator itr = tsl.getFieldNames().iterator();
		while (itr.hasNext()) sqlQuery += (String) itr.next() + (itr.hasNext() ? "," : "");
		sqlQuery += " FROM "+tabRight;
			
		return sqlQuery;
	}	
	
}
