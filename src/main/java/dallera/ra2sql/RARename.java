package dallera.ra2sql;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import dallera.Language;
import dallera.LogManager;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;

/**
 * RARename.java
 * Estende la classe che rappresenta l'operatore di algebra relazionale. Contiene
 * i dati e i metodi di utilita' per la ridenominazione.
 */
public class RARename extends RAOperator {

    /** Array di stringhe contenenti i campi da rinominare */
    private String[] fields;
    
    /** Nome della tabella di cui si rinominano i campi */
    private String table;

    /**
     * Costruttore della classe.
     * 
     * @param flds Array di stringhe contenenti i campi da rinominare
     * @param table Nome della tabella di cui si rinominano i campi
     */
    public RARename(String[] flds, String table) {
        type = RAOperator.RENAME_OP;                                            // Inizializzo type
        // A rename always has exactly one operand.
        argSize = 1;                                                            // Inizializzo argSize

        // Copied so later changes to the caller's array do not change this operator. The layout is
        // pairs: even index = new name, odd index = old name, e.g. {"A","x","B","y"} renames x to
        // A and y to B. At least one pair is expected, since fields[0] and fields[1] are read
        // unconditionally.
        fields = new String[flds.length];                                       // Inizializzo e copio
        try {                                                                   // l'array di stringhe
            System.arraycopy(flds, 0, fields, 0, flds.length);                  // dei campi
        } catch (ArrayStoreException e) {
            System.out.println("Array con elementi di tipo errato :" + e);
        }

        this.table = table;                                                     // Nome della tabella

        // A null table means the operand is the result of another operation; the status depends
        // only on whether a name is known.
        if (table == null) {                                                    // TABELLA SCONOSCIUTA
            lastOpStatus = RAOperator.NOT_LAST_OP;
        } else {                                                                // TABELLA CONOSCIUTA
            lastOpStatus = RAOperator.LAST_OP;
        }
    }

    /**
     * Restituisce l'array di stringhe contenenti i nomi delle tabelle su cui
     * esegue l'operazione.
     * 
     * @return	String[] con i nomi delle tabelle
     */
    public String[] getTables() {
        // Always two entries; the second is null because rename has a single operand.
        String[] tabs = new String[2];

        if (table != null) {
            tabs[0] = new String(table);
            tabs[1] = null;
        } else {
            tabs[0] = null;
            tabs[1] = null;
        }

        return tabs;
    }

    /**
     * Imposta i nomi delle tabelle su cui va ad operare. (Può essere anche una
     * tabella fittizia, se e' il risultato di una sotto-operazione).
     * 
     * @param tabNames	Array di stringhe contenente i nomi delle tabelle
     */
    public void setTables(String[] tabNames) {
        // Only the first name is used; the status is recomputed the same way as in the
        // constructor.
        table = tabNames[0];
        if (table == null) {
            lastOpStatus = RAOperator.NOT_LAST_OP;
        } else {
            lastOpStatus = RAOperator.LAST_OP;
        }
    }

    /**
     * Restituisce l'array con i campi da rinominare.
     * 
     * @return	Array di stringhe con i campi da rinominare
     */
    public String[] getFields() {
        // Returns a copy, so callers cannot change the stored pairs.
        String[] flds = new String[fields.length];

        try {
            System.arraycopy(fields, 0, flds, 0, fields.length);
        } catch (ArrayStoreException e) {
            System.out.println("Errore nella restituzione dell'array dei campi :" + e);
        }
        return flds;
    }

    /**
     * Genera la stringa contenente la rappresentazione testuale dell'operazione.
     * 
     * @return	String contenente la rappresentazione testuale dell'operazione.
     */
    public String toString() {
        String op = "<font face=\"Courier New\" size=4 color=blue><b>Ren</b></font> ";

        // New names are printed first, then "&lt;-", then old names, e.g. {"A","x","B","y"} gives
        // Ren A,B&lt;-x,y. The escaped "&lt;" stops the arrow being read as a tag.
        op += "<font face=\"Courier New\" size=2 color=black>" + fields[0];
        if (fields.length > 2) {
            for (int i = 2; i < fields.length; i += 2) {
                op += "," + fields[i];
            }
        }
        op += "&lt;-";
        op += fields[1];
        if (fields.length > 2) {
            for (int i = 3; i < fields.length; i += 2) {
                op += "," + fields[i];
            }
        }
        
        op += "</font> (";                    // Parentesi operandi

        // The operand parenthesis is closed here only for a leaf; otherwise RAQuery closes it
        // after the child's text.
        if (isLastOp()) {
            op += "<font face=\"Courier New\" size=3 color=#AA0000><i><b>" + table + "</b></i></font>" + ")";         // Operandi
        }
        
        return RAHtml.change(op);
    }
    
    /**
     * Genera la stringa contenente la rappresentazione testuale dell'operazione.
     * 
     * @return	String contenente la rappresentazione testuale dell'operazione.
     */
    public String toPlainString() {
        String op = "Ren ";

        // Same layout as toString without markup, e.g. "Ren A,B<-x,y (".
        op += fields[0];
        if (fields.length > 2) {
            for (int i = 2; i < fields.length; i += 2) {
                op += "," + fields[i];
            }
        }
        op += "<-";
        op += fields[1];
        if (fields.length > 2) {
            for (int i = 3; i < fields.length; i += 2) {
                op += "," + fields[i];
            }
        }
        op += " (";                                  // Parentesi operandi
        if (isLastOp()) {
            op += table + ")";         // Operandi
        }
       
        return op;
    }

    /**
     * Genera la stringa contenente l'istruzione SQL corrispondente.
     * Per rinominare un campo in SQL si usa "AS".
     * 
     * @return	String contenente l'istruzione SQL corrispondente.
     */
    public String toSQL(String[] progrId) throws RAException, DBManagerException {
        String sqlQuery = "SELECT ";
        /* Creo la mappa che lega i nomi dei campi al nome che assumeranno dopo
         * l'istruzione SELECT in SQL.
         */
        Map fieldsMap = new LinkedHashMap();
        // The map is keyed by old name, with the new name as value, and keeps insertion order. If
        // the same old name appears twice, the later pair wins.
        fieldsMap.put(fields[1], fields[0]);
        if (fields.length > 2) {
            // Expects an even length; an odd one makes fields[i + 1] run past the end.
            for (int i = 2; i < fields.length; i += 2) {
                fieldsMap.put(fields[i + 1], fields[i]);
            }
        }
        String tab;
        if (isLastOp()) {
            tab = table;
        } else {
            // For a non-leaf, the operand is the temporary table RAQuery filled for this node's
            // suffix.
            tab = DBManager.getTempTabPrefix() + progrId[0];
        }

        try {

            TableSchema ts = DBManager.getTableFields(tab);
            Set tabFields = (LinkedHashSet) ts.getFieldNames();
            // Every old name must be a column of the operand, or the rename is rejected.
            Object[] oldRenamedFieldsObjects = fieldsMap.keySet().toArray();
            String[] oldRenamedFields = new String[fieldsMap.size()];
            for (int x = 0; x < fieldsMap.size(); x++) {
                oldRenamedFields[x] = (String) oldRenamedFieldsObjects[x];
            }
            /* Genera una RAException se mancano dei campi nell'operando della
             * ridenominazione.
             */
            if (!ts.containsAllFieldsOf(oldRenamedFields)) {
                throw new RAException(LogManager.prepareMsg(Language.getInstance().getString("Errore_RA_Ren_campi_mancanti_nell_operando"), true));
            }
            /* Genera una RAException se le nuove ridenominazioni di almeno uno
             * dei campi e' errata.
             */
            
            LinkedList newRenamedFields = new LinkedList(fieldsMap.values());
            for (Iterator iterator = newRenamedFields.iterator(); iterator.hasNext();) {
                String f = (String) iterator.next();
                
                // A new name must start with a letter and contain only letters and digits, so it
                // can appear unquoted after AS. The null check has to come before matches.
                if (f == null || f.length() == 0 || !f.matches("[a-zA-Z][0-9a-zA-Z]*")) {
                    throw new RAException(LogManager.prepareMsg(Language.getInstance().getString("Errore_RA_Ren_nuovi_campi_errati"), true));
                }
            }
            

            // DISTINCT keeps the result a set, as relational algebra requires.
            sqlQuery = "SELECT DISTINCT ";

            /* Aggiungo alla query ogni campo all'interno del linked hash set dei nomi dei
             * campi.
             * Se il nome del campo figura interno alla mappa della
             * ridenominazione, faccio comparire il suo nome ridenominato
             * accanto al nome originario e separati da AS.
             */
            for (Iterator itrf = tabFields.iterator(); itrf.hasNext();) {
                // Columns keep the operand's order; only mapped ones get an AS, and the rest pass
                // through unchanged.
                String field = (String) itrf.next();
                if (fieldsMap.containsKey(field)) {
                    sqlQuery += field + " AS " + fieldsMap.get(field) + ",";
                } else {
                    sqlQuery += field + ",";      // Lista campi
                }
            }

            /* Rimuovo la virgola presente all'ultimo campo
             * prima di inserire l'istruzione FROM.
             */
            sqlQuery = sqlQuery.substring(0, sqlQuery.length() - 1);
            // The trailing comma was cut just before this; that assumes the operand has at least
            // one column.
            sqlQuery += " FROM " + tab;

            return sqlQuery;
        } catch (DBManagerException dbmex) {
            throw dbmex;
        }
    }
}
