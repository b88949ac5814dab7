package dallera.database;

import java.sql.Types;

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
      case Types.INTEGER: return "INTEGER";
      case Types.TINYINT: return "TINYINT";
      case Types.SMALLINT: return "SMALLINT";
      case Types.FLOAT: return "FLOAT";
      case Types.DOUBLE: return "DOUBLE PRECISION";
      case Types.CHAR: return "CHAR(255)";
      case Types.BOOLEAN: return "BOOLEAN";
      case Types.REAL: return "REAL";
      case Types.BIT: return "BIT";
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
      case Types.INTEGER: return "Intero";
      case Types.TINYINT: return "Byte";
      case Types.SMALLINT: return "Intero corto";
      case Types.FLOAT: return "Virgola mobile";
      case Types.DOUBLE: return "Precisione doppia";
      case Types.CHAR: return "Carattere";
      case Types.VARCHAR: return "Testo";
      case Types.LONGVARCHAR: return "Memo";
      case Types.BOOLEAN: return "Booleano";
      case Types.REAL: return "Reale";
      case Types.BIT: return "Bit";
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
