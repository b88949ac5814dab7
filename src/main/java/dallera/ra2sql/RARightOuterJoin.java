package dallera.ra2sql;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import dallera.database.DBManagerException;

public class RARightOuterJoin extends RAOperator 
{
    private String [] tables = {"",""};
    private boolean lastOpLeft, lastOpRight; 

    public RARightOuterJoin(String table1, String table2)
    {
      super();
      this.type = RAOperator.RIGHTJOIN_OP;
      this.argSize = 2;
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
        
      } catch (java.lang.ArrayStoreException e) {
          System.out.println("Errore nella restituzione dell'array delle tabelle :"+e );
      }
      return tabs;
    }


    public void setTables(String[] tabNames)
    {
      tables[0] = tabNames[0];
      tables[1] = tabNames[1];
      String table1 = tabNames[0];
      String table2 = tabNames[1];
      
      if((table1 == null)&&(table2 == null))    this.lastOpStatus = RAOperator.NOT_LAST_OP;
      else if((table1 == null)&&(table2 != null))this.lastOpStatus = RAOperator.LAST_OP_RIGHT;
      else if((table1 != null)&&(table2 == null))this.lastOpStatus = RAOperator.LAST_OP_LEFT;
      else if((table1 != null)&&(table2 != null))this.lastOpStatus = RAOperator.LAST_OP_BOTH;
    }


    public String toString() 
    {
      String op = "";
      //Costruzione dei parametri della right outer join
      //1. ")" nel caso ci sia l'operatore a sinistra (altrimenti la tabella)
      if(isLastOpLeft())
        op += "<font face=\"Courier New\" size=3 color=#AA0000><i><b>" + tables[0] + "</b></i></font>" + " " +
              "<font face=\"Courier New\" size=4 color=blue><b>"+"RightOuterJoin"+"</b></font>" + " ";
      else
        op += ") <font face=\"Courier New\" size=4 color=blue><b>"+"RightOuterJoin"+"</b></font> ";

      // 2. "(" se c'e' l'operatore a destra !!!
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
      //Costruzione dei parametri della right outer join
      //1. ")" nel caso ci sia l'operatore a sinistra (altrimenti la tabella)
      if(isLastOpLeft())
        op += tables[0] + " " + "RightOuterJoin" + " ";
      else
        op += ") RightOuterJoin ";

       // 2. "(" se c'e' l'operatore a destra !!!
      if(isLastOpRight())
        op += tables[1];
      else
        op += "(";

      return op;
    }
    

  public String toSQL( String[] progrId)  throws dallera.ra2sql.RAException, dallera.database.DBManagerException 
  {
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
    	  String sqlQuery = "SELECT DISTINCT ";
    	  // recupero le schemi delle due tabelle coinvolte 
          dallera.database.TableSchema tsLeft = dallera.database.DBManager.getTableFields(tabLeft);
          dallera.database.TableSchema tsRight= dallera.database.DBManager.getTableFields(tabRight);
         
          // recupero i campi delle due tabelle coinvolte
          Set<String> fieldsLeft = (LinkedHashSet<String>) tsLeft.getFieldNames();
          Set<String> fieldsRight = (LinkedHashSet<String>) tsRight.getFieldNames();
         
          // inizializzo i set dei campi delle due tabelle coinvolte
          Set<String> sharedFields = new LinkedHashSet<String>(fieldsLeft);
          Set<String> allFieldsLeft = new LinkedHashSet<String>(fieldsLeft); 
          Set<String> onlyFieldsRight = new LinkedHashSet<String>(fieldsRight);
         
          // calcolo lo schema comune 
          sharedFields.retainAll(fieldsRight);
          
          // calcolo dello schema della tabella risultante, come l'unione dei due operandi
          onlyFieldsRight.removeAll(sharedFields);
          
          int sharedFieldsNumber = sharedFields.size();
          int strictSharedFieldsNumber = tsLeft.numberOfSharedFields(tsRight);
          if(sharedFieldsNumber != strictSharedFieldsNumber)
            throw new RAException(dallera.LogManager.prepareMsg(dallera.Language.getInstance().getString("Errore_RA_campi_comuni_non_totalmente_corrispondenti"),true)); 
          if(sharedFieldsNumber == 0)//Non esistono campi comuni tra le relazioni coinvolte    
            throw new RAException(dallera.LogManager.prepareMsg(dallera.Language.getInstance().getString("Errore_RA_nessun_campo_comune"),true));
          
          // Costruzione del formato SQL della condizione calcolata tra i due operandi della right outer join
          String [] conditions;
          if(sharedFieldsNumber == 1)
            conditions = new String[3];
          else
            conditions = new String[ ((sharedFieldsNumber - 1)*4)+3];

          Iterator<String> itrShared = sharedFields.iterator();
          int j = 0;
          while (itrShared.hasNext()) 
          {
            String field = itrShared.next();
            conditions[j] = field;
            conditions[j+1] = "=";
            conditions[j+2] = field;
            if((conditions.length) > (j+3))
              conditions[j+3] = "AND";
            j= j + 4;
          }

          //Costruzione della query SQL per il right join
          Iterator<String> itrLeft = allFieldsLeft.iterator();
          while (itrLeft.hasNext()) 
          {
            String field = itrLeft.next();
            if(sharedFields.contains(field))
              sqlQuery += tabRight + "." +field+" AS "+field+",";
            else
              sqlQuery += field+",";
          }
          
          Iterator<String> itrRight = onlyFieldsRight.iterator();
          while (itrRight.hasNext()) 
          {
              String field = itrRight.next();
              sqlQuery += field + ",";
          }
          sqlQuery = sqlQuery.substring(0, (sqlQuery.length()-1));
          sqlQuery += " FROM "+tabLeft+" RIGHT JOIN "+tabRight;


          //Costruzione della condizione
          //Compara il primo campo (campo_1) in conditions[0]
          sqlQuery += " ON ("+tabLeft+"."+conditions[0] + conditions[1] + tabRight + "."+conditions[2];

          if(conditions.length > 3)
          {
           for(int i= 3;i < conditions.length; i=i+4)
            sqlQuery += " " + conditions[i] + " " /*ANDoperator*/ + tabLeft +"."+ conditions[i+1] + conditions[i+2] + tabRight + "."+conditions[i+3];
          }
          
          sqlQuery += ")";
          return sqlQuery; 

      }
      catch(DBManagerException dbmex)
      { 
        throw dbmex;
      }
  }   



}//classe
