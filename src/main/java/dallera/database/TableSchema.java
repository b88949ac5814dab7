package dallera.database;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
* Questa classe modella lo schema di una tabella.<br><br>
*/
public class TableSchema
{
  /**
   * Field order is insertion order and is significant. isEqualTo compares by position, and
   * DBManager.createTable builds columns in this order.
   */
  private String name; // nome della tabella
  private Set fields; // insieme ordinato dei campi presenti nello schema

  /**
  * Inizializza lo schema di una tabella.<br><br>
  */
  TableSchema(String name)
  {
    this.name= name;
    // DBManager.createTable casts getFields() to LinkedHashSet, so this type must not change.
    fields= new LinkedHashSet();
  }

  /**
  * Aggiunge al set di campi il campo indicato in input.<br><br>
  *
  * @param   TableField  tf     Il campo da aggiungere al set di campi.
  */
  public void add(TableField tf)
  {
    fields.add(tf);
  }

  /**
  * Ritorna il nome della tabella.<br><br>
  */
  public String getName()
  {
    return name;
  }

  /**
  * Ritorna il set ordinato di campi.<br><br>
  */
  public Set getFields()
  {
    // Returns the internal set itself, so adding through it changes this schema.
    return fields;
  }

  /**
  * Ritorna il set ordinato dei nomi dei campi.<br><br>
  */
  public Set getFieldNames()
  {
    Set fieldNames= new LinkedHashSet();
    Iterator itr= fields.iterator();
    while(itr.hasNext()) fieldNames.add(((TableField) itr.next()).getName()); // aggiunge a fieldNames i nomi dei campi
    return fieldNames;
  }

  /**
  * Ritorna la rappresentazione testuale dell'insieme dei campi dello schema.<br><br>
  */
  public String toString()
  {
    return fields.toString();
  }

  /**
  * Verifica se lo schema della tabella specificata è uguale a questo.<br><br>
  *
  * Criterio: A e B sono uguali se hanno uguale cardinalita e per ogni campo "A[i] uguale a B[i]".<br>
  * Se non hanno stesso ordinamento e stessa cardinalità non sono uguali.<br><br>
  *
  * @param   TableSchema     ts        Riferimento allo schema ts.
  * @return      Restituisce true se i due schemi sono uguali.
  */
  public boolean isEqualTo(TableSchema ts)
  {
    // Comparison is positional, so the same fields in a different order give false (see
    // isEqualToExceptOrder).
    Vector fields1= new Vector(fields);
    Vector fields2= new Vector(ts.getFields());
    if (fields1.size() != fields2.size()) return false;
    else
    {
      for (int i= 0; i < fields1.size(); i++) if (!((TableField) fields1.elementAt(i)).isEqualTo((TableField) fields2.elementAt(i))) return false;
      return true;
    }
  }

  /**
  * Verifica che ogni campo dello schema passato in input sia contenuto in questo schema e viceversa.<br><br>
  *
  * @param   TableSchema     ts        Riferimento allo schema di cui va testata l'eguaglianza.
  * @return      Restituisce true se i due schemi contengono gli stessi campi (a meno dell'ordinamento).
  */
  public boolean isEqualToExceptOrder(TableSchema ts)
  {
    // Containment is checked both ways. Two empty schemas are equal.
    if (containsAllFieldsOf(ts) && ts.containsAllFieldsOf(this)) return true; else return false;
  }

  /**
  * Verifica se i due schemi hanno in comune almeno un campo.<br><br>
  *
  * @param   TableSchema     ts        Riferimento all'altro schema con cui vanno verificati i campi in comune.
  * @return      Restituisce true se i due schemi hanno almeno un campo in comune.
  */
  public boolean shareFieldsWith(TableSchema ts)
  {
    Vector fields1= new Vector(fields);
    Vector fields2= new Vector(ts.getFields());
    for (int i= 0; i < fields1.size(); i++)
    {
      // Stops at the first matching pair. Returns false if either schema is empty.
      for (int j= 0; j < fields2.size(); j++) if (((TableField) fields1.elementAt(i)).isEqualTo((TableField) fields2.elementAt(j))) return true;
    }
    return false;
  }

  /**
  * Verifica il numero di campi in comune tra i due schemi.<br><br>
  *
  * @param   TableSchema     ts        Riferimento all'altro schema con cui vanno verificati i campi in comune.
  * @return      Restituisce il numero di campi in comune tra i due schemi.
  */
  public int numberOfSharedFields(TableSchema ts)
  {
    Vector fields1= new Vector(fields);
    Vector fields2= new Vector(ts.getFields());
    int n= 0;
    for (int i= 0; i < fields1.size(); i++)
    {
      // Counts every matching pair, so a field equal to several fields of ts is counted more than
      // once.
      for (int j= 0; j < fields2.size(); j++) if (((TableField) fields1.elementAt(i)).isEqualTo((TableField) fields2.elementAt(j))) n++;
    }
    return n;
  }

  /**
  * Verifica che questo schema contenga tutti i campi di ts.<br><br>
  *
  * Nota: differisce da isEqualTo perchè ammette che questo schema possa avere campi non in ts.<br><br>
  *
  * @param   TableSchema     ts        Riferimento allo schema di cui va testato il contenimento.
  * @return      Restituisce true se questo schema contiene almeno tutti i campi dello schema specificato in input.
  */
  public boolean containsAllFieldsOf(TableSchema ts)
  {
    Vector fields1= new Vector(fields);
    Vector fields2= new Vector(ts.getFields());
    // k counts matches, not distinct fields. An empty ts gives k = 0 and true.
    int k= 0; // numero degli elementi di fields2 contenuti in fields1
    for (int i= 0; i < fields2.size(); i++)
    {
      for (int j= 0; j < fields1.size(); j++)
      {
        if (((TableField)fields1.elementAt(j)).isEqualTo((TableField) fields2.elementAt(i))) k++;
      }
    }
    if (fields2.size() == k) return true; else return false;
  }

  /**
  * Verifica che questo schema contenga tutti i campi i cui nomi sono presenti in list.<br><br>
  *
  * Nota: ammette che questo schema possa avere campi non in list.<br><br>
  *
  * @param   String[]    list        Lista di nomi di campi di cui testare il contenimento in questo schema.
  * @return      Restituisce true se questo schema contiene tutti i campi indicati nella lista specificata in input.
  */
  public boolean containsAllFieldsOf(String[] list)
  {
    Vector fields1= new Vector(fields);
    int k= 0; // numero degli elementi di list contenuti in fields1
    for (int i= 0; i < list.length; i++)
    {
      for (int j= 0; j < fields1.size(); j++)
      {
        // Names are compared with equals, so the match is case-sensitive. An empty list gives
        // true.
        if (((TableField)fields1.elementAt(j)).getName().equals(list[i])) k++;
      }
    }
    if (list.length == k) return true; else return false;
  }

}
