package dallera.ra2sql;

import java.sql.ResultSet;

import javax.swing.tree.DefaultTreeModel;

import dallera.GUIControl.CachedResultSetTableModel;
import dallera.GUIControl.OpNode;
import dallera.LogManager;
import dallera.Project;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;

/**
 * RAQuery
 * Contiene dei metodi statici utili a generare delle frasi SQL a partire dall'albero
 * delle operazioni di algebra relazionale.
 */
public final class RAQuery {
	
    /** Modello dell'albero delle operazioni */
    private static DefaultTreeModel tree = null;

    /**
     * Getter dell'attributo tree
     * 
     * @return Modello dell'albero delle operazioni
     */
    public static DefaultTreeModel getTree() {
        return tree;
    }

    /**
     * Setter dell'attributo tree
     * 
     * @param newTree Nuovo modello dell'albero delle operazioni
     */
    public static void setTree(DefaultTreeModel newTree) {
        tree = newTree;
    }
    
    /**
     * Esegue l'istruzione SQL corrispondente al nodo dato, e riporta il
     * ResultSet dei dati.
     * 
     * @param node Nodo contenente una certa operazione di algebra relazionale
     * @return	ResultSet dei dati della query
     */
    public static ResultSet getRSFromNode(OpNode node) throws DBManagerException, RAException {
        // Starts from an empty set of temporary tables so tables left by an earlier run cannot
        // clash with the names created below.
        DBManager.deleteAllTempTables();
        // The whole subtree is materialised into the temporary table with suffix "1", the same
        // suffix the root gets in executeQueryFromNode(node).
        RAQuery.executeQueryFromNode(node, "1");
        // The table is not dropped here because the result is read from it; it stays until the
        // next call that deletes all temporary tables.
        ResultSet rs = DBManager.executeQuery("SELECT * FROM " + DBManager.getTempTabPrefix() + "1");
        return rs;
    }
    
    /**
     * Esegue l'istruzione SQL corrispondente al nodo dato, e riporta
     * l'istruzione algebrica eseguita in formato HTML
     * 
     * @param node Nodo contenente una certa operazione di algebra relazionale
     * @return	Stringa in formato HTML con l'istruzione algebrica
     */
    public static String executeQueryFromNode(OpNode node) throws DBManagerException, RAException {
    	// Cleanup before the run clears leftovers; cleanup after drops the root table "1", because
    	// only the HTML text is returned, not the data.
    	DBManager.deleteAllTempTables();
        // The recursive overload returns an HTML fragment; the "<html>" prefix marks the whole
        // string as HTML.
        String s = "<html>" + executeQueryFromNode(node, "1");
        DBManager.deleteAllTempTables();
        return s;
    }

    /**
     * Esegue l'istruzione SQL corrispondente al nodo dato, e riporta
     * l'istruzione algebrica eseguita in formato HTML
     * 
     * @param node Nodo contenente una certa operazione di algebra relazionale
     * @param tabSuffix stringa di suffisso al nome delle tabelle temporanee che verranno create
     * @return	Stringa in formato HTML con l'istruzione algebrica
     */
    public static String executeQueryFromNode(OpNode node, String tabSuffix) throws DBManagerException, RAException {
    	// Every node writes its result into the temporary table prefix + tabSuffix, which its
    	// parent then reads. Unary children reuse the parent's suffix; binary children get
    	// tabSuffix + "1" (left) and tabSuffix + "2" (right), so siblings never share a table.
    	// Example: root "1", its binary children "11" and "12", and a binary node under "12" gives
    	// "121" and "122". Children's tables are dropped once the parent has read them, so on a
    	// normal return only prefix + tabSuffix is left.
    	RAOperator op = node.getOp();
        int childNumber = op.getArgSize();
        try {
        	if (childNumber == 1)                                                    // Se l'operatore e' unario
            {
                if (op.isLastOp())                                                            // Se l'operatore e' il piu' interno
                {
                    // A leaf reads its operand tables directly, so no temporary table names are
                    // passed.
                    String sqlQuery = op.toSQL(null);
                    System.out.println(sqlQuery);
                    ResultSet rs = DBManager.executeQuery(sqlQuery);     // Eseguo la query al database
                    // The result is stored as a table for the parent and also cached on the
                    // operator, so each node keeps its own partial result.
                    CachedResultSetTableModel crs = DBManager.createTable(rs, DBManager.getTempTabPrefix() + tabSuffix);
                    op.setCRS(crs);
                    DBManager.closeRS(rs);
                    DBManager.flush();
                    return op.toString();                                                    // Restituisco l'operatore
                } else                                                            // Altrimenti
                {
                    // The single child is evaluated first, into the same table name this node must
                    // end up in.
                    String s = executeQueryFromNode((OpNode) node.getChildAt(0), tabSuffix);                // Eseguo la query sull'operatore a sinistra
                    String[] progrId = new String[1];
                    progrId[0] = tabSuffix;
                    // progrId[0] tells toSQL which temporary table holds the operand.
                    String sqlQuery = op.toSQL(progrId);
                    System.out.println(sqlQuery);
                    ResultSet rs = DBManager.executeQuery(sqlQuery);     // Eseguo la query al database
                    // The query reads prefix + tabSuffix, so its output goes to a separate ...TMP
                    // table instead of the table being read.
                    CachedResultSetTableModel crs = DBManager.createTable(rs, DBManager.getTempTabPrefix() + tabSuffix + "TMP");
                    op.setCRS(crs);
                    DBManager.closeRS(rs);
                    DBManager.flush();
                    
                    // Swap: drop the child's result, copy TMP into the freed name, drop TMP.
                    // Afterwards only prefix + tabSuffix remains, holding this node's result.
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffix);
                    DBManager.copyTable(DBManager.getTempTabPrefix() + tabSuffix + "TMP", DBManager.getTempTabPrefix() + tabSuffix);
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffix + "TMP");
                    
                    // op.toString() of a non-leaf leaves its operand parenthesis open, as RARename
                    // does, so the closing one is added after the child's text.
                    return op.toString() + s + "<font face=\"Courier New\" size=4 color=black>)</font>";              // Restituisco l'operatore
                }
            } else                                                                 // Se l'operatore e' binario
            {
                // Both operands are stored tables, so nothing below is evaluated.
                if (op.isLastOp())                                                            // Se entrambi gli operatori
                {                                                                              // sono foglie
                	String sqlQuery = op.toSQL(null);
                    System.out.println(sqlQuery);
                    ResultSet rs = DBManager.executeQuery(sqlQuery);     // Eseguo la query al database
                    CachedResultSetTableModel crs = DBManager.createTable(rs, DBManager.getTempTabPrefix() + tabSuffix);
                    op.setCRS(crs);
                    DBManager.closeRS(rs);
                    DBManager.flush();
                    return op.toString();                                                    // Restituisco l'operatore
                } else
                if (op.isLastOpLeft())                                                        // Se il sinistro
                //e' foglia
                {
                    // Only the right operand needs evaluating, and it is read from child 0, into
                    // tabSuffix + "2".
                    String tabSuffixDx = tabSuffix + "2";
                    String dx = executeQueryFromNode((OpNode) node.getChildAt(0), tabSuffixDx);           // Eseguo la query a destra
                    String[] progrId = new String[2];
                    // The leaf side gets an empty suffix; only the evaluated side points at a
                    // temporary table.
                    progrId[0] = "";
                    progrId[1] = tabSuffixDx;
                    String sqlQuery = op.toSQL(progrId);
                    System.out.println(sqlQuery);
                    ResultSet rs = DBManager.executeQuery(sqlQuery);     // Eseguo la query al database
                    CachedResultSetTableModel crs = DBManager.createTable(rs, DBManager.getTempTabPrefix() + tabSuffix + "TMP");
                    op.setCRS(crs);
                    DBManager.closeRS(rs);
                    DBManager.flush();
                    
                    // In the binary branches no table named prefix + tabSuffix exists yet, so TMP
                    // is copied without dropping a target first.
                    DBManager.copyTable(DBManager.getTempTabPrefix() + tabSuffix + "TMP", DBManager.getTempTabPrefix() + tabSuffix);
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffix + "TMP");
                    
                    // The evaluated operand's table is dropped only after this node's result is in
                    // place.
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffixDx);
                    return op.toString() + dx + "<font face=\"Courier New\" size=4 color=black>)</font>";  // Restituisco l'operatore
                } else if (op.isLastOpRight()) {                                                        // Se il destro e' foglia
                    // Mirror case: the left operand is evaluated from child 0 into tabSuffix +
                    // "1".
                    String tabSuffixSx = tabSuffix + "1";
                    String sx = executeQueryFromNode((OpNode) node.getChildAt(0), tabSuffixSx);           // Eseguo la query a sinistra
                    String[] progrId = new String[2];
                    progrId[0] = tabSuffixSx;
                    progrId[1] = "";
                    String sqlQuery = op.toSQL(progrId);
                    System.out.println(sqlQuery);
                    ResultSet rs = DBManager.executeQuery(sqlQuery);     // Eseguo la query al database
                    CachedResultSetTableModel crs = DBManager.createTable(rs, DBManager.getTempTabPrefix() + tabSuffix + "TMP");
                    op.setCRS(crs);
                    DBManager.closeRS(rs);
                    DBManager.flush();
                    
                    DBManager.copyTable(DBManager.getTempTabPrefix() + tabSuffix + "TMP", DBManager.getTempTabPrefix() + tabSuffix);
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffix + "TMP");
                    
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffixSx);
                    // The opening parenthesis precedes the left operand's text, followed by the
                    // operator.
                    return "<font face=\"Courier New\" size=4 color=black>(</font>" + sx + op.toString();  // Restituisco l'operatore
                } else                                                                         // Se nessuno dei due e' foglia
                {
                    // Both operands are evaluated, left before right, and each keeps its own table
                    // until this node's query has run.
                    String tabSuffixSx = tabSuffix + "1";
                    String tabSuffixDx = tabSuffix + "2";
                    String sx = executeQueryFromNode((OpNode) node.getChildAt(0), tabSuffixSx);           // Eseguo la query a sinistra
                    String dx = executeQueryFromNode((OpNode) node.getChildAt(1), tabSuffixDx);           // Eseguo la query a destra
                    String[] progrId = new String[2];
                    progrId[0] = tabSuffixSx;
                    progrId[1] = tabSuffixDx;
                    String sqlQuery = op.toSQL(progrId);
                    System.out.println(sqlQuery);
                    ResultSet rs = DBManager.executeQuery(sqlQuery);     // Eseguo la query al database
                    CachedResultSetTableModel crs = DBManager.createTable(rs, DBManager.getTempTabPrefix() + tabSuffix + "TMP");
                    op.setCRS(crs);
                    DBManager.closeRS(rs);
                    DBManager.flush();
                    
                    DBManager.copyTable(DBManager.getTempTabPrefix() + tabSuffix + "TMP", DBManager.getTempTabPrefix() + tabSuffix);
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffix + "TMP");
                    
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffixDx);
                    DBManager.deleteTable(DBManager.getTempTabPrefix() + tabSuffixSx);
                    return "<font face=\"Courier New\" size=4 color=black>(</font>" + sx + op.toString() + dx + "<font face=\"Courier New\" size=4 color=black>)</font>";    // Restituisco l'operatore
                }
            }
        } catch (DBManagerException dbmex) {                                    // Se catturo un'eccezione
            // Any failure abandons the whole evaluation, so every temporary table is dropped, not
            // just this node's.
            DBManager.deleteAllTempTables();
            // Only the deepest frame, where the exception has no node yet, attaches its node and
            // appends the operator text to the message. Outer frames rethrow it unchanged, so the
            // report points at the operator that failed.
            if (dbmex.getOpNode() == null)                  // Se non contiene il nodo
            {                                               // dell'operatore
                DBManagerException dbmex2 = new DBManagerException(dbmex.getMessage() + "<br>" + LogManager.getArrow() + LogManager.filterBGColor(node.getOp().toString()));
                dbmex2.setOpNode(node);                     // Cambio la frase
                throw dbmex2;                               // d'errore
            } else {                                        // Altrimenti
                throw dbmex;
            }
        } catch (RAException raex) {
        	// Same handling as for DBManagerException.
        	DBManager.deleteAllTempTables();
            if (raex.getOpNode() == null)                  // Se non contiene il nodo
            {                                               // dell'operatore
            	RAException raex2 = new RAException(raex.getMessage() + "<br>" + LogManager.getArrow() + LogManager.filterBGColor(node.getOp().toString()));
                raex2.setOpNode(node);                     // Cambio la frase
                throw raex2;                               // d'errore
            } else {                                        // Altrimenti
                throw raex;
            }
        }
    }
    
    /**
     * Esegue l'istruzione SQL corrispondente all'intero albero delle operazioni,
     * se connesso al database
     * 
     * @return	Istruzione algebrica in formato HTML dell'intero albero, o null se non connesso
     */
    public static String executeQuery() throws DBManagerException, RAException {
        String queryRA = null;

        // Reads the tree from Project, not from the tree field of this class.
        OpNode root = (OpNode) Project.getTree().getRoot();     // Estraggo la radice dell'albero

        // Without a connection nothing runs and null is returned.
        if (DBManager.connected()) {                                            // Se sono connesso al database
            queryRA = executeQueryFromNode(root);                               // Esegue l'intero albero
        }
        
        return queryRA;
    }

    public static String getRAQueryFromNode(OpNode node)
    {
        // Indentation starts at level 1; the "<html>" prefix marks the result as HTML.
        return "<html>" + getRAQueryFromNode(node, 1);
    }

    /**
     * Genera l'istruzione algebrica corrispondente al nodo dato
     * 
     * @param node Nodo contenente una certa operazione di algebra relazionale
     * @param spaces Numero di spazi per il rispetto dell'indentazione
     * @return	Stringa contenente l'istruzione algebrica
     */
    public static String getRAQueryFromNode(OpNode node, int spaces) {
        // Same traversal as executeQueryFromNode, but it only builds text and needs no database.
        // Indentation grows only below unary operators; binary operands stay on the same level and
        // the same line.
        RAOperator op = node.getOp();
        int childNumber = op.getArgSize();

        if (childNumber == 1)                                                      // Se l'operatore e' unario
        {
            if (op.isLastOp()) {                                                           // Se l'operatore e' il piu' interno
                return op.toString();                                                   // Restituisco l'operatore
            } else                                                           // Altrimenti
            {
                // The child is indented one level deeper than this operator.
                String s = getRAQueryFromNode((OpNode) node.getChildAt(0), spaces + 1);                // Stampo l'operatore a sinistra
                String spacesString = "";
                // Each level adds two "&#32;" entities, e.g. spaces = 2 gives four.
                for (int i = 0; i < spaces; i++) {
                    spacesString += "&#32;&#32;";  // Calcolo l'indentazione
                }
                // Unary non-leaf: operator, line break, indentation, child, closing parenthesis.
                return op.toString() + "<BR>" + spacesString + s + "<font face=\"Courier New\" size=4 color=black>)</font>";                                                   // Restituisco l'operatore
            }
        } else                                                                // Se l'operatore e' binario
        {
            if (op.isLastOp()) {                                                           // Se entrambi gli operatori
                return op.toString();                                                   // Restituisco l'operatore
            } else if (op.isLastOpLeft()) {                                                       // Se il sinistro
                // As in executeQueryFromNode, the evaluated right operand is child 0.
                String dx = getRAQueryFromNode((OpNode) node.getChildAt(0), spaces);                   // Stampo l'operatore a destra
                return op.toString() + dx + "<font face=\"Courier New\" size=4 color=black>)</font>";  // Restituisco l'operatore
            } else                                                              // Se il destro
            {
                if (op.isLastOpRight()) {                                                       // Se il destro
                    String sx = getRAQueryFromNode((OpNode) node.getChildAt(0), spaces);               // Stampo l'operatore a sinistra
                    return "<font face=\"Courier New\" size=4 color=black>(</font>" + sx + op.toString();  // Restituisco l'operatore
                } else                                                          // Se nessuno dei due e' foglia
                {
                    String sx = getRAQueryFromNode((OpNode) node.getChildAt(0), spaces);               // Stampo l'operatore a sinistra
                    String dx = getRAQueryFromNode((OpNode) node.getChildAt(1), spaces);               // Stampo l'operatore a destra
                    return "<font face=\"Courier New\" size=4 color=black>(</font>" + sx + op.toString() + dx + "<font face=\"Courier New\" size=4 color=black>)</font>";    // Restituisco l'operatore
                }
            }
        }

    }

    public static String getPlainRAQueryFromNode(OpNode node)
    {
        return getPlainRAQueryFromNode(node, 1);
    }

    /**
     * Genera l'istruzione algebrica corrispondente al nodo dato
     * 
     * @param node Nodo contenente una certa operazione di algebra relazionale
     * @param spaces Numero di spazi per il rispetto dell'indentazione
     * @return	Stringa contenente l'istruzione algebrica
     */
    public static String getPlainRAQueryFromNode(OpNode node, int spaces) {
        // Plain-text twin of getRAQueryFromNode built from toPlainString. There is no line break,
        // so indentation shows up as extra spaces inline.
        RAOperator op = node.getOp();
        int childNumber = op.getArgSize();

        if (childNumber == 1)                                                      // Se l'operatore e' unario
        {
            if (op.isLastOp())                                                         // Se l'operatore e' il piu' interno
            {
                return op.toPlainString();                                                   // Restituisco l'operatore
            } else                                                           // Altrimenti
            {
                String s = getPlainRAQueryFromNode((OpNode)node.getChildAt(0), spaces + 1);              // Stampo l'operatore a sinistra
                String spacesString = "";
                // Example: spaces = 1 gives one separator space plus two more, so the child starts
                // three spaces after the operator.
                for (int i = 0; i < spaces; i++) {
                    spacesString += "  ";  // Calcolo l'indentazione
                }
                return op.toPlainString() + " " + spacesString + s + ")";                                                   // Restituisco l'operatore
            }
        } else                                                               // Se l'operatore e' binario
        {
            if (op.isLastOp()) {                                                        // Se entrambi gli operatori
                return op.toPlainString();                                                   // Restituisco l'operatore
            } else if (op.isLastOpLeft()) {                                                     // Se il sinistro
                String dx = getPlainRAQueryFromNode((OpNode)node.getChildAt(0), spaces);                    // Stampo l'operatore a destra
                return op.toPlainString() + dx + ")";  // Restituisco l'operatore
            } else                                                            // Se il destro
            {
                if (op.isLastOpRight())                                                      // Se il destro
                {
                    String sx = getPlainRAQueryFromNode((OpNode)node.getChildAt(0), spaces);                // Stampo l'operatore a sinistra
                    return "(" + sx + op.toPlainString();  // Restituisco l'operatore
                } else                                                          // Se nessuno dei due e' foglia
                {
                    String sx = getPlainRAQueryFromNode((OpNode)node.getChildAt(0), spaces);                // Stampo l'operatore a sinistra
                    String dx = getPlainRAQueryFromNode((OpNode)node.getChildAt(1), spaces);                // Stampo l'operatore a destra
                    return "(" + sx + op.toPlainString() + dx + ")";    // Restituisco l'operatore
                }
            }
        }
    }

    /**
     * Genera l'istruzione algebrica corrispondente all'intero albero delle operazioni
     * 
     * @return	Istruzione algebrica corrispondente all'intero albero delle operazioni
     */
    public static String getFullRAQuery() {
        String queryRA = null;

        // Reads the tree from Project; unlike executeQuery it runs no SQL and works without a
        // connection.
        OpNode root = (OpNode) Project.getTree().getRoot();     // Estraggo la radice dell'albero

        
        queryRA = getRAQueryFromNode(root); // Genera l'intero albero
        

        return queryRA;
    }
    
    public static TableSchema getSchemaFromNode(OpNode node) throws DBManagerException, RAException
    {
        // The "SCH1" suffix keeps this run's tables, and its children's "SCH1..." tables, apart
        // from the "1..." tables of a normal run. Other temporary tables are not cleared first.
        RAQuery.executeQueryFromNode(node, "SCH1");
        TableSchema ts = DBManager.getTableFields(DBManager.getTempTabPrefix() + "SCH1");
        // Only the result table is left after a normal run, so dropping it leaves nothing behind;
        // on failure executeQueryFromNode has already dropped all temporary tables.
        DBManager.deleteTable(DBManager.getTempTabPrefix() + "SCH1");
        return ts;
    }
}
