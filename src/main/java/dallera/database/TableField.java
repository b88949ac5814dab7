package dallera.database;

/**
* Questa classe modella un campo dello schema di una tabella: nome e tipo (codice java.sql.Types).<br><br>
*/
public class TableField
{
  private String name; // nome del campo
  private int type; // tipo del campo (codice java.sql.Types letto da ResultSetMetaData)

  /**
  * Inizializza il campo.<br><br>
  *
  * @param   String  name     Il nome del campo.
  * @param   int     type     Il tipo del campo (codice java.sql.Types).
  */
  public TableField(String name, int type)
  {
    this.name= name;
    this.type= type;
  }

  /**
  * Ritorna il nome del campo.<br><br>
  */
  public String getName()
  {
    return name;
  }

  /**
  * Ritorna il tipo del campo (codice java.sql.Types).<br><br>
  */
  public int getType()
  {
    return type;
  }

  /**
  * Ritorna il tipo SQL del campo da usare nella CREATE TABLE di DBManager.createTable.<br><br>
  *
  * Nota: CHAR senza lunghezza vale CHAR(1), per cui si usa la lunghezza massima di un campo testo.<br><br>
  */
  public String getTypeAsString()
  {
    switch(type)
    {
      case 4: return "INTEGER";
      case -6: return "TINYINT";
      case 5: return "SMALLINT";
      case 6: return "FLOAT";
      case 8: return "DOUBLE PRECISION";
      case 1: return "CHAR(255)";
      case 16: return "BOOLEAN";
      case 7: return "REAL";
      case -7: return "BIT";
      default: return "VARCHAR"; // Varchar, Text e tipi non gestiti
    }
  }

  /**
  * Ritorna il nome italiano del tipo del campo.<br><br>
  */
  public String getTypeAsITString()
  {
    switch(type)
    {
      case 4: return "Intero";
      case -6: return "Byte";
      case 5: return "Intero corto";
      case 6: return "Virgola mobile";
      case 8: return "Precisione doppia";
      case 1: return "Carattere";
      case 12: return "Testo";
      case -1: return "Memo";
      case 16: return "Booleano";
      case 7: return "Reale";
      case -7: return "Bit";
      default: return "Tipo non gestito";
    }
  }

  /**
  * Verifica se il campo indicato ha stesso nome e stesso tipo di questo.<br><br>
  *
  * @param   TableField  tf     Il campo da confrontare.
  * @return      Restituisce true se i due campi hanno stesso nome e stesso tipo.
  */
  public boolean isEqualTo(TableField tf)
  {
    return name.equals(tf.getName()) && type == tf.getType();
  }

}
