/*
 * Represents a relational-algebra theta join of two operands and renders it as coloured HTML, as
 * plain text, and as a SQL INNER JOIN whose ON clause is built from the stored conditions. Each
 * operand is either a named table or, when its name is null, a preceding operator's temporary
 * table named from DBManager's prefix plus the matching progrId entry; the constructor and
 * setTables record in lastOpStatus which operands are named. toSQL reads both schemas, builds a
 * select list in which shared column names appear once, turns every condition term into a
 * left-table field compared with a right-table field, and then checks those fields against the
 * schemas.
 */
package dallera.ra2sql;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import dallera.database.DBManagerException;

public class RAThetaJoin extends RAOperator 
{
    /**
     * The length is 3 + 4k, and in each term the value position names a field of the right
     * operand, because toSQL qualifies it with the right table and checks it against the right
     * schema.
     */
    private String [] conditions; // {campo_1, operatore, valore_1, [AND/OR, campo_2, operatore, valore_2, [...,], ...]}
    private String [] tables = {"",""};
    private boolean lastOpLeft, lastOpRight; 
    
  public RAThetaJoin(String table1, String table2, String [] conds)
    {
      super();
      this.type = RAOperator.THETAJOIN_OP;
      this.argSize = 2;
      this.conditions = new String[conds.length];
      try {
          System.arraycopy(conds, 0, conditions, 0, conds.length);
        }
        catch(java.lang.ArrayStoreException e)
        {
    	System.out.println("Array con elementi di tipo errato :"+e );
        }
      
      // The status takes one of four cases, depending on which names are non-null; for example,
      // (null, "T2") gives LAST_OP_RIGHT, so only the left side comes from a prior operator.
      if((table1 == null)&&(table2 == null))    this.lastOpStatus = RAOperator.NOT_LAST_OP;
      else if((table1 == null)&&(table2 != null))this.lastOpStatus = RAOperator.LAST_OP_RIGHT;
      else if((table1 != null)&&(table2 == null))this.lastOpStatus = RAOperator.LAST_OP_LEFT;
      else if((table1 != null)&&(table2 != null))this.lastOpStatus = RAOperator.LAST_OP_BOTH;
      
      tables[0] = table1;
      tables[1] = table2;
    }


    public String [] getTables()
    {
      String tabs[] = new String[2];  
      
      try {
    	  System.arraycopy(tables, 0, tabs, 0, tables.length);
        }
        catch(java.lang.ArrayStoreException e)
        {
    	System.out.println("Errore nella restituzione dell'array delle tabelle :"+e );
        }
      return tabs;
    }


    public void setTables(String[] tabNames)
    {
      // Both entries are read, so tabNames needs at least two elements; the status is recomputed
      // with the same four-way rule as the constructor.
      tables[0] = tabNames[0];
      tables[1] = tabNames[1];
      String table1 = tabNames[0];
      String table2 = tabNames[1];
      
      if((table1 == null)&&(table2 == null))    this.lastOpStatus = RAOperator.NOT_LAST_OP;
      else if((table1 == null)&&(table2 != null))this.lastOpStatus = RAOperator.LAST_OP_RIGHT;
      else if((table1 != null)&&(table2 == null))this.lastOpStatus = RAOperator.LAST_OP_LEFT;
      else if((table1 != null)&&(table2 != null))this.lastOpStatus = RAOperator.LAST_OP_BOTH;
    }


    public String [] getConditions()
    {
       String conds[] = new String[conditions.length];
       try {
    	  System.arraycopy(conditions, 0, conds, 0, conditions.length);
       }
       catch(java.lang.ArrayStoreException e) {
          System.out.println("Errore nella restituzione dell'array delle condizioni :"+e );
       }
       return conds;
    }


   public String toString()
    {
      // A left operand that is an operator makes the text open with ") " to close its nested text,
      // and a right one makes it end with "(" so the nested operand's text follows.
      String op = "";
      //Costruzione dei parametri dellt theta-join
      //1. ")" nel caso ci sia l'operatore a sinistra (altrimenti la tabella)
      if(isLastOpLeft())
        op += "<font face=\"Courier New\" size=3 color=#AA0000><i><b>" + tables[0] + "</b></i></font>" + " " +
              "<font face=\"Courier New\" size=4 color=blue><b>"+"ThetaJoin"+"</b></font>" +
              "<font face=\"Courier New\" size=2 color=black>" + ":[" +
              conditions[0] + RASelection.FilterLTGT(conditions[1]) + conditions[2];
      else
        op += ") <font face=\"Courier New\" size=4 color=blue><b>"+"ThetaJoin"+"</b></font>" +
              "<font face=\"Courier New\" size=2 color=black>" + ":[" +
              conditions[0] + RASelection.FilterLTGT(conditions[1]) + conditions[2];

      //2. codice restante delle condizioni
      if(conditions.length>3)
      {
        for(int i=3;i<conditions.length;i=i+4)
          op +=  " " + conditions[i] + " " + conditions[i+1] + RASelection.FilterLTGT(conditions[i+2]) + conditions[i+3] + "";
      }
      // Closes the bracket opened by ":[" around the condition list.
      op += "] </font>";
      
      // 3. "(" se c'e' l'operatore a destra !!!
      if(isLastOpRight())
        op += "<font face=\"Courier New\" size=3 color=#AA0000><i><b>" + tables[1]+"</b></i></font>";
      else
        op += "(";

      return RAHtml.change(op);
    }


    //Il metodo toString() stringa coi segni '>' e '<' :
    //non consente la stampa su messaggi di error-message-string !!!    
    public String toPlainString()
    {
      String op = "";
      //Costruzione dei parametri dellt theta-join
      //1. ")" nel caso ci sia l'operatore a sinistra (altrimenti la tabella)
      if(isLastOpLeft())
        op += tables[0] + " " + "ThetaJoin" + ":[" + conditions[0] + conditions[1] + conditions[2];
      else
        op += ") ThetaJoin:[" +  conditions[0] + conditions[1] + conditions[2];

      //2. codice restante delle condizioni
      if(conditions.length>3)
      {
        for(int i=3;i<conditions.length;i=i+4)
          op +=  " " + conditions[i] + " " + conditions[i+1] + conditions[i+2] + conditions[i+3] + "";
      }
      op += "] ";
      
      // 3. "(" se c'e' l'operatore a destra !!!
      if(isLastOpRight())
        op += tables[1];
      else
        op += "(";

      return op;
    }




  public String toSQL(String[] progrId)  throws dallera.ra2sql.RAException, dallera.database.DBManagerException 
  {
     // Each operand resolves to its stored table when named, otherwise to the prior operator's
     // temporary table built from progrId[0] or progrId[1].
     String tabLeft, tabRight;

    //Controllo se il parametro sinistro è direttamente la tabella o è il risultato della valutazione di - operatore(i)
    if(isLastOpLeft())
      tabLeft=tables[0];
    else
      tabLeft=dallera.database.DBManager.getTempTabPrefix() + progrId[0]; 
      
    //Controllo se il parametro destro è direttamente la tabella o è il risultato della valutazione di - operatore(i)
    if(isLastOpRight())
      tabRight=tables[1];
    else
      tabRight=dallera.database.DBManager.getTempTabPrefix() + progrId[1]; 

    
    try{
          // recupero le schemi delle due tabelle coinvolte
	  dallera.database.TableSchema tsLeft = dallera.database.DBManager.getTableFields(tabLeft);
          // Both schemas come from the database, and a DBManagerException from either lookup
          // propagates unchanged through the catch below.
          dallera.database.TableSchema tsRight= dallera.database.DBManager.getTableFields(tabRight);
     
          // recupero i campi delle due tabelle coinvolte
          Set<String> fieldsLeft = (LinkedHashSet<String>) tsLeft.getFieldNames();
          Set<String> fieldsRight = (LinkedHashSet<String>) tsRight.getFieldNames();
         
          // inizializzo i set dei campi delle due tabelle coinvolte
          Set<String> sharedFields = new LinkedHashSet<String>(fieldsLeft);
          Set<String> allFieldsLeft = new LinkedHashSet<String>(fieldsLeft); 
          // retainAll keeps the names both schemas share, in left order, and removing those from
          // the right copy leaves the columns only the right has; for example, left (a,b) and
          // right (b,c) give shared {b} and right-only {c}.
          Set<String> onlyFieldsRight = new LinkedHashSet<String>(fieldsRight);
         
          // calcolo lo schema comune delle due tabelle coinvolte
          sharedFields.retainAll(fieldsRight);
          
          // calcolo dello schema della tabella risultante, unione dei due operandi
          onlyFieldsRight.removeAll(sharedFields);  
   
          //Costruzione della query SQL per il theta join
          String sqlQuery = "SELECT DISTINCT ";  
          
          Iterator<String> itrLeft = allFieldsLeft.iterator();
          while (itrLeft.hasNext()) 
          {
            String field = itrLeft.next();
            // A shared name is qualified with the left table and aliased back to the bare name so
            // the column is unambiguous in the join; for example, T1(a,b) with T2(b,c) yields
            // "SELECT DISTINCT a,T1.b AS b,c".
            if(sharedFields.contains(field))
              sqlQuery += tabLeft + "." +field+" AS "+field+",";
            else
              sqlQuery += field+",";
          }
          
          Iterator<String> itrRight = onlyFieldsRight.iterator();
          while (itrRight.hasNext()) 
          {
              String field = itrRight.next();
              sqlQuery += field + ",";
          }
         
        
         // Drops the comma that follows the last column.
         sqlQuery = sqlQuery.substring(0, (sqlQuery.length()-1));
          sqlQuery += " FROM "+tabLeft+" INNER JOIN "+tabRight;
          
          
          // Inizializzazione dell'array delle condizioni
          String[] condFieldsLeft = new String[(conditions.length+1)/4];
          // There is one slot per term, (length+1)/4, so length 3 gives 1 and length 7 gives 2;
          // the left slots hold the compared fields and the right slots hold the value positions.
          String[] condFieldsRight = new String[(conditions.length+1)/4];
         
          
          //Costruzione della condizione 
          if(conditions[0].charAt(0) == '(')
          { 
            // A negated term starts with "(NOT ", five characters, which substring(5) removes; the
            // closing parenthesis sits at the end of the value, so it is stripped for the schema
            // check but kept in the SQL.
            condFieldsLeft[0]=conditions[0].substring(5,conditions[0].length()); 
            condFieldsRight[0]=conditions[2].substring(0,conditions[2].length()-1); 
            sqlQuery += " ON ((NOT "+tabLeft+"."+conditions[0].substring(5,conditions[0].length()) + conditions[1] + tabRight + "." +conditions[2];
          }
          else
          { 
            condFieldsLeft[0]=conditions[0]; 
            condFieldsRight[0]=conditions[2]; 
            // For example, conditions {"a","<","c"} with T1 and T2 give " ON (T1.a<T2.c" before
            // the final ")" is appended.
            sqlQuery += " ON ("+tabLeft+"."+conditions[0] + conditions[1] + tabRight + "." +conditions[2];
          }

          if(conditions.length>3)
          {
            // i walks the connectives at 3, 7, ..., and (i+1)/4 maps each term to slots 1, 2, and
            // so on.
            for(int i= 3;i<conditions.length;i=i+4)
            {
              //caso in cui NOT+campo
              if(conditions[i+1].charAt(0) == '(')
              { 
                condFieldsLeft[(i+1)/4]=conditions[i+1].substring(5,conditions[i+1].length());
                condFieldsRight[(i+1)/4]=conditions[i+3].substring(0,conditions[i+3].length()-1);
                sqlQuery += " " + conditions[i] + " " /*ANDoperator*/ + "(NOT "+tabLeft+"."+conditions[i+1].substring(5,conditions[i+1].length()) + conditions[i+2] + tabRight + "." +conditions[i+3];
              }  
              else
              { 
                condFieldsLeft[(i+1)/4]=conditions[i+1];
                condFieldsRight[(i+1)/4]=conditions[i+3];
                sqlQuery += " " + conditions[i] + " " /*ANDoperator*/ + tabLeft +"."+ conditions[i+1] + conditions[i+2] + tabRight + "." +conditions[i+3];
              } 
            }
          }
          
          sqlQuery += ")";
        
          // The check runs only after the whole query is built; a term whose left field is missing
          // from the left schema, or whose value is not a right-schema field, raises RAException
          // instead of returning SQL.
          if(!(tsLeft.containsAllFieldsOf(condFieldsLeft) && tsRight.containsAllFieldsOf(condFieldsRight))) 
            throw new RAException(dallera.LogManager.prepareMsg(dallera.Language.getInstance().getString("Errore_RA_Theta_campi_mancanti_nell_operando"),true));
          return sqlQuery;
      }
      catch(DBManagerException dbmex)
      {
        throw dbmex;
      }
  }   

}//classe
