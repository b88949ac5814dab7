package dallera.ra2sql;

import java.io.Serializable;

import dallera.GUIControl.CachedResultSetTableModel;
import dallera.database.DBManagerException;

/**
 * Questa classe rappresenta una generica operazione dell'algebra relazionale. E
 * da questa classe che si vanno a derivare tutte le altre operazioni.
 * 
 */
public abstract class RAOperator implements Serializable {

	/** Indica che l'operatore e' senza operandi o ad un solo operando
	 e deve essere utilizzato quando l'operando e' l'ultimo della stringa */
	public static final int LAST_OP = 0;
	/**
	 * The left and right variants say which operand of a binary operator is a table name rather
	 * than another operator's result.
	 */
	public static final int LAST_OP_LEFT = 1;
	public static final int LAST_OP_RIGHT = 2;
	/**
	 * Shares the value 0 with LAST_OP. A unary operator whose operand is a table therefore also
	 * answers true to isLastOp, isLastOpLeft and isLastOpRight.
	 */
	public static final int LAST_OP_BOTH =  0;
	/** Indica che l'operatore ha due operandi di cui nessuno e' l'ultimo della
	 stringa */
	public static final int NOT_LAST_OP = 3;
	
	
	/** Tipo di operatore di selezione */
	public static final int SELECTION_OP = 0;
	/** Tipo di operatore di proiezione */
	public static final int PROJECTION_OP = 1;
	/** Tipo di operatore di ridenominazione */
	public static final int RENAME_OP = 2;
	/** Tipo di operatore di unione */
	public static final int UNION_OP = 3;
	/** Tipo di operatore di intersezione */
	public static final int INTERSECT_OP = 4;
	/** Tipo di operatore di differenza */
	public static final int MINUS_OP = 5;
	/** Tipo di operatore di natural-join */
	public static final int NATURALJOIN_OP = 6;
	/** Tipo di operatore di join */
	public static final int THETAJOIN_OP = 7;
	/** Tipo di operatore di left outer join */
	public static final int LEFTJOIN_OP = 8;
	/** Tipo di operatore di right outer join */
	public static final int RIGHTJOIN_OP = 9;
	/** Tipo di operatore di full outer join */
	public static final int FULLJOIN_OP = 10;
	
	/** Tipo dell'operazione */
	protected int type;
	
	/** Numero di operandi massimo */
	protected int argSize;
	
	/**
	 * Transient, so it is not serialized. It is null after deserialization until setCRS is called
	 * again.
	 */
	protected transient CachedResultSetTableModel crs;
	
	/** Indica quali operandi dell'operatore sono l'ultimo della stringa */
	protected int lastOpStatus;

	
	
	
	/* METODI */
	
	/**
	 * Restituisce una rappresentazione della stringa operatore secondo un
	 * codice HTML.
	 */
	public abstract String toString();
	/**
	 * Same text as toString but without the HTML markup.
	 */
	public abstract String toPlainString();

	/**
	 * Restituisce la query SQL.
	 * @param progrId Identificatore da aggiungere al nome delle tabelle temporanee.
	 * @throws RAException
	 * @throws DBManagerException
	 */
	public abstract String toSQL(String[] progrId) throws RAException, DBManagerException;

	/**
	 * Restituisce i nomi delle tabelle coinvolte nell'operazione.
	 * @return L'array delle tabelle.
	 */
	public abstract String[] getTables();
	
	/**
	 * Inizializza i nomi delle tabelle coinvolte nell'operazione.
	 * @param tabNames L'array dei nomi delle tabelle.
	 */
	public abstract void setTables(String[] tabNames);
	
	/**
	 * Restituisce il tipo di operatore.
	 *
	 */
	public int getType() {
		return this.type;
	}
	
	/**
	 * Restituisce il numero di operandi che puo' contenere l'operatore.
	 *
	 */
	public int getArgSize() {
		return this.argSize;
	}
	
	public void setArgSize(int size) {
		this.argSize = size;
	}
	
	public CachedResultSetTableModel getCRS() {
		return this.crs;
	}
	public void setCRS(CachedResultSetTableModel crs) {
		this.crs = crs;
	}
	
	/**
	 * Restituisce vero se l'operatore è l'ultimo della sequenza altrimenti restituisce falso.
	 * 
	 */
	public boolean isLastOp() {
		// True for LAST_OP_BOTH and, because of the shared value, for LAST_OP. In both cases every
		// operand is a table name.
		if (this.lastOpStatus == RAOperator.LAST_OP_BOTH) {
			return true;
		}
		return false;
	}

	/**
	 * Restituisce vero se l'operatore in questione ha come operando sinistro un nome di tabella,
	 * ossia ha operando sinistro che rappresenta l'ultimo operatore della sequenza.
	 * 
	 */
	public boolean isLastOpLeft() {
		// Binary operators set LAST_OP_LEFT, LAST_OP_RIGHT, LAST_OP_BOTH or NOT_LAST_OP. Any other
		// status makes both this and isLastOpRight false.
		if (this.lastOpStatus == RAOperator.LAST_OP_LEFT || this.lastOpStatus == RAOperator.LAST_OP_BOTH) {
			return true;
		}
		return false;
	}
	
	/**
	 * Restituisce vero se l'operatore in questione ha come operando destro un nome di tabella,
	 * ossia ha operando destro che rappresenta l'ultimo operatore della sequenza.
	 * 
	 */
	public boolean isLastOpRight() {
		if (this.lastOpStatus == RAOperator.LAST_OP_RIGHT || this.lastOpStatus == RAOperator.LAST_OP_BOTH) {
			return true;
		}
		return false;
	}

	/**
	 * Restituisce lo stato di ultimo operatore.
	 * 
	 */
	public int getLastOpStatus() {
		return lastOpStatus;
	}

	/**
	 * Setta lo stato di ultimo operatore.
	 * 
	 * @param status Il nuovo stato
	 */
	public void setLastOpStatus(int status) {
		this.lastOpStatus = status;
	}	
	
}
