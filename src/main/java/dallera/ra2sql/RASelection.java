/*
 * Represents a relational-algebra selection over one operand and renders it three ways: as
 * coloured HTML, as plain text for messages, and as a SQL SELECT with a WHERE clause. The operand
 * is either a named table or, when the table is null, the temporary table of a preceding operator,
 * named from DBManager's prefix plus progrId[0]. Conditions are kept as a flat array of field,
 * operator and value triples joined by connective tokens, and every rendering walks that array in
 * steps of four.
 */
package dallera.ra2sql;

public class RASelection extends RAOperator 
{
    /**
     * The array length is always 3 + 4k; for example {"a","<","5","AND","b","=","2"} has length 7
     * and holds two terms, with connectives at indexes 3, 7, and so on.
     */
    private String conditions[]; // {campo_1, operatore, valore_1, [AND/OR, campo_2, operatore, valore_2, [...,], ...]}
    private String table;

    public RASelection(String [] conds, String table)
    {
      super();
      this.type = RAOperator.SELECTION_OP;
      this.argSize = 1;
      // The conditions are copied, so later changes to the caller's array do not reach this
      // operator; getConditions likewise returns a copy.
      conditions = new String[conds.length];
      try {
          System.arraycopy(conds, 0, conditions, 0, conds.length);
        }
      catch(java.lang.ArrayStoreException e)
        {
    	System.out.println("Array con elementi di tipo errato :"+e );
        }
  	this.table = table;
  	
  	// A null table marks the operand as another operator's result, which toSQL then reads from a
  	// temporary table and the renderers leave as an open parenthesis.
  	if(table == null) this.lastOpStatus = RAOperator.NOT_LAST_OP;
        else this.lastOpStatus = RAOperator.LAST_OP;
    }


    public String [] getTables()
    {
      // Two slots match the shape used by the binary operators; the second slot is null in both
      // branches.
      String tabs[] = new String[2];
     
      //l'array restituito presenta al piu' un solo elemento valorizzato:
      // la tabella operando
      if(table!=null)
      {
        tabs[0] = new String(table); 
        tabs[1] = null;
      }
      else
      {
        tabs[0] = null;
        tabs[1] = null;
      }
      return tabs;
    }


    public void setTables(String[] tabNames)
    {
      // Only the first entry is read, so a one-element array is enough, and the operand status is
      // recomputed as in the constructor.
      table = tabNames[0];
  	
      if(table == null) this.lastOpStatus = RAOperator.NOT_LAST_OP;
      else this.lastOpStatus = RAOperator.LAST_OP;
   }

   
    public String [] getConditions()
    {
       String conds[] = new String[conditions.length];
       try {
         System.arraycopy(conditions, 0, conds, 0, conditions.length);
       }
       catch(java.lang.ArrayStoreException e)
        {
    	System.out.println("Errore nella restituzione dell'array delle condizioni :"+e );
        } 
      return conds;
   }

 static String FilterLTGT(String s)
 {
  // Turns the comparison operators into HTML entities so they display as text rather than tags;
  // any other token, including "=", passes through unchanged.
  if (s.equals("<>"))
   return "&lt;&gt;";
  else if (s.equals("<"))
   return "&lt;";
  else if (s.equals(">"))
   return "&gt;";
  else if (s.equals("<="))
   return "&lt;=";
  else if (s.equals(">="))
   return "&gt;=";
  else 
   return s;
 }

            
   public String toString()
    {
     String op = "";
     String [] src = conditions;

     op = "<font face=\"Courier New\" size=4 color=blue><b>Sel</b></font> ";
     op += "<font face=\"Courier New\" size=2 color=black>" +
           src[0] + FilterLTGT(src[1]) + src[2];
     // Each further term starts at a connective index (3, 7, 11, ...), so positions i+1 to i+3
     // hold its field, operator and value.
     if(src.length>3)
     {
      for(int i=3;i<src.length;i=i+4)
      {
       op +=  " " + src[i] + " " + src[i+1] + FilterLTGT(src[i+2]) + src[i+3] + "";
      }
     } 
     op += "</font> (";
    
     // When the operand is another operator, the parenthesis is left open for the nested
     // operator's text.
     if(isLastOp())
     {    
       op += "<font face=\"Courier New\" size=3 color=#AA0000><i><b>"+table+"</b></i></font>";
       op += ")";
     }
   
    return RAHtml.change(op);
    }
    
    public String toPlainString()
    {
     String op = "";
     String [] src = conditions;

     op = "Sel ";
     op += src[0] + src[1] + src[2];
     if(src.length>3)
     {
      for(int i=3;i<src.length;i=i+4)
      {
       op +=  " " + src[i] + " " + src[i+1] + src[i+2] + src[i+3] + "";
      }
     } 
     op += " (";
    
     if(isLastOp())
     {    
       op += table;
       op += ")";
     }
   
    return op;
    }
    
  public String toSQL( String[] progrId) throws dallera.ra2sql.RAException, dallera.database.DBManagerException 
  {
    String tab,
           sqlQuery;

    if(isLastOp()) tab=table;
    else tab=dallera.database.DBManager.getTempTabPrefix() + progrId[0];

    sqlQuery = "SELECT DISTINCT * " +
               "FROM "+tab+" " +
               "WHERE (";
    sqlQuery += conditions[0] + conditions[1] + conditions[2];

    // controllo che i campi usati nella condizione esistano nella tabella
    dallera.database.TableSchema ts = dallera.database.DBManager.getTableFields(tab);
    // There is one checked field per term, because (length+1)/4 counts the terms: length 3 gives 1
    // slot and length 7 gives 2.
    String[] condFields = new String[(conditions.length+1)/4];
    // un campo negato e' memorizzato come "(NOT campo": si controlla il solo campo
    condFields[0]=(conditions[0].charAt(0) == '(') ? conditions[0].substring(5) : conditions[0];

    if(conditions.length>3)
    {
       // Fields sit at indexes 0, 4, 8, ..., so i/4 maps each one to its slot; the value positions
       // are not checked against the schema.
       for(int i=4;i<conditions.length;i=i+4)
       condFields[i/4]=(conditions[i].charAt(0) == '(') ? conditions[i].substring(5) : conditions[i];
       
    }
    // This check runs before the remaining terms are appended, so a missing field raises
    // RAException and no query is returned.
    if(!ts.containsAllFieldsOf(condFields))
      throw new RAException(dallera.LogManager.prepareMsg(dallera.Language.getInstance().getString("Errore_RA_Sel_campi_mancanti_nell_operando"),true));

    if(conditions.length>3){
       for(int i=3;i<conditions.length;i=i+4){
          sqlQuery += " " + conditions[i] + " " /*ANDoperator*/ + conditions[i+1] + conditions[i+2] + conditions[i+3];
       }
    }
    
    sqlQuery += ")";
    return sqlQuery;
  }
    
}//classe
