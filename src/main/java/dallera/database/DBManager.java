package dallera.database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import dallera.GUIControl.CachedResultSetTableModel;
import dallera.Language;
import dallera.LogManager;

/**
* Classe singleton che si occupa di gestire l'accesso al DB.<br><br>
*
* Nota: I metodi e i campi di questa classe singleton sono statici.<br>
*/
public final class DBManager
{
  /**
   * All state is static and shared by every caller. A new connect replaces the connection and the
   * recorded driver, url and prefix.
   */
  private static Connection connection= null; // connessione al DB
  private static String driver= null; // nome del driver
  private static String url= null; // url specificata nell'ultima connessione
  private static String fileName= null; // nome del file della base di dati connessa
  /**
   * Holds only names created by createTable in this process, in creation order, and
   * deleteAllTempTables drops exactly these. The synchronized wrapper guards single calls, not
   * iteration.
   */
  private static Set tempTabsList= Collections.synchronizedSet(new LinkedHashSet()); // contiene i nomi delle tabelle temporanee create in precedenza da DalleRa
  private static String tempTabPrefix= null; // prefisso di identificazione delle tabelle temporanee (verificato durante la connessione)
  private static boolean isFileBased= false; // indica se la base di dati è file based (vale falso se è server based)

  /**
  * Elimina la tabella specificata dal DB.
  *
  * @param   String    tabName     Nome della tabella da eliminare.
  * @exception   DBManagerException    Generata da SQLException.
  */
  private static void deleteTrashTable(String tabName) throws DBManagerException
  {
    // Drops without checking tempTabsList, so it also removes tables left by earlier runs. Does
    // nothing when not connected. Any SQL failure becomes a DBManagerException whose message omits
    // the SQL error.
    try
    {
      if (connected())
      {
          // prepara l'istruzione SQL da eseguire
        StringBuffer sb= new StringBuffer("DROP TABLE \"");
        // Double quotes make the name a delimited identifier, so names starting with '~' are
        // accepted.
        sb.append(tabName).append("\"");
        String sqlOperation= sb.toString();
        Statement stmt= connection.createStatement();
          // esegue l'istruzione SQL per eliminare la tabella
        stmt.executeUpdate(sqlOperation);
        stmt.close();
      }
    }
    catch(SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_eliminazione_trash_tab"), true));
    }
  }

  /**
  * Tenta di eliminare dal DB le tabelle d'appoggio eventualmente rimaste nel DB.<br><br>
  *
  * Nota: I nomi di tali tabelle iniziano con '~'.<br><br>
  *
  * NON SONO GESTITE ECCEZIONI.<br>
  */
  private static void deleteTrashTables() throws DBManagerException
  {
    // In the shown code this is called only right after a connection is opened, so getTables
    // returns a set here. Every table whose name starts with '~' is dropped, whatever the current
    // prefix. The first failing drop stops the loop and propagates.
    Vector deleteList= new Vector(getTables());
    for (int i= 0; i < deleteList.size(); i++)
    {
      String table= (String) deleteList.elementAt(i);
      if (table.startsWith("~")) deleteTrashTable(table);
    }
  }

  /**
  * Verifica se nel DB sono già presenti tabelle che iniziano con il prefisso di identificazione delle tabelle temporanee di DalleRa.<br><br>
  *
  * Nota: In caso di presenza un'altra istanza di DalleRa sta utilizzando lo stesso DB. IMPORTANTE ASSICURARSI che il DB funzioni in modalità
  * accesso a singolo database.<br><br>
  */
  private static boolean tempTabPrefixFoundInDB() throws DBManagerException
  {
    // The prefix is matched case-sensitively against every table name. A hit means the prefix is
    // already in use in this DB, and connect refuses to continue.
    Vector searchList= new Vector(getTables());
    for (int i= 0; i < searchList.size(); i++) if (((String) searchList.elementAt(i)).startsWith(tempTabPrefix)) return true;
    return false;
  }

  /**
  * Registra la base di dati file based presente nel file specificato.<br><br>
  *
  * NON SONO GESTITE ECCEZIONI.<br>
  */
  private static boolean registerDBFile(File file) throws IOException, InterruptedException
  {
    // Writes a .reg file that points the user ODBC data source at the given file, then imports it.
    // Returns false only for a null file.
    try
    {
      if (file != null)
      {
        // nota: \ è carattere di escape nei file .reg. Per rappresentare un \ letterale va
        // rappresentato con '\\'.
          // duplica ogni singolo backslash
        String temp= file.getPath();
        // A .reg string value treats backslash as an escape. For example, C:\data\x.mdb becomes
        // C:\\data\\x.mdb.
        String modPath= "";
        for (int i= 0; i < temp.length(); i++)
        {
          char c= temp.charAt(i);
          if (c == '\\') modPath+= '\\';
          modPath+= c;
        }
        // fileName keeps the escaped form.
        fileName= modPath;
        File settings= new File("settings.reg");
        if (settings.exists()) settings.delete(); // cancella l'attuale
          // crea (se non esiste) e apre il file che conterra' le informazioni sulla nuova base di dati
        PrintWriter fos= new PrintWriter(new FileOutputStream(settings));
        fos.println("Windows Registry Editor Version 5.00");
        fos.println();
        fos.println("[HKEY_CURRENT_USER\\Software\\ODBC\\ODBC.INI\\Database di Microsoft Access]");
        fos.println("\"DBQ\"=\"" + modPath + "\"");
        fos.close();
          // aggiorna il registry
        Process regedit= Runtime.getRuntime().exec("regedit.exe /s: /i: " + settings.getPath());
        // Blocks until the import finishes, so the key is written before any later connect. The
        // method returns true once the process ends, whatever its exit value.
        regedit.waitFor();
        return true;
      }
    }
    catch (IOException ioex)
    {
      // Both catch blocks rethrow unchanged, so failures reach the caller as IOException or
      // InterruptedException, not DBManagerException.
      throw ioex;
    }
    catch (InterruptedException iex)
    {
      throw iex;
    }
    return false; // nessun file specificato
  }

  /**
  * Verifica lo stato della connessione al DB.<br><br>
  *
  * @return      Restituisce true se è connessa. Altrimenti restituisce false.
  * @exception   DBManagerException    Da SQLException
  */
  public static boolean connected() throws DBManagerException
  {
    try
    {
      // False before the first connect and after disconnect or forceDisconnect has closed the
      // connection.
      if (connection == null || connection.isClosed()) return false; else return true;
    }
    catch(SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_verifica_connessione"), true));
    }
  }

  /**
  * Tenta di connettere il database server based specificato.<br><br>
  *
  * Se era già stata precedentemente connessa una altro DB esso viene disconnesso.<br><br>
  *
  * @param   String      drv             Indica il driver di riferimento.
  *
  * @param   String      url_conn        Url di connessione, esempio per oracle XE: "jdbc:oracle:thin:@localhost:1521:XE"<br>
  *
  * @return      Restituisce true se la connessione ha avuto successo.
  * @exception   DBManagerException    Generata da altra eccezione
  */
  public static boolean connect(String drv, String url_conn, String tempTab) throws DBManagerException
  {
    try
    {
      // Runs first so this instance's temp tables are dropped on the old connection before it is
      // replaced.
      disconnect(); // chiude l'eventuale connessione precedente
      // Loads the driver class so it registers with DriverManager. A missing class ends in the
      // ClassNotFoundException branch.
      Class.forName(drv);
      connection= DriverManager.getConnection(url_conn);
      connection.setAutoCommit(true); // commit automatico
      driver= drv;
      url= url_conn;
      // State is recorded before the prefix check. After a rejected prefix, the connection stays
      // open with these values recorded.
      tempTabPrefix= tempTab;
      isFileBased= false;
      // DBManagerException extends Throwable, not Exception. This throw therefore passes all three
      // catch blocks and keeps its prefix-specific message.
      if (tempTabPrefixFoundInDB()) throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_tabelle_con_prefisso_gia_nel_db"), true));
      // Trash cleanup runs only once the prefix is known to be unused by another instance.
      deleteTrashTables(); // tenta di cancellare le trash tables
      return true;
    }
    catch (ClassNotFoundException cnfex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_connessione_senza_successo"), true));
    }
    catch (SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_connessione_senza_successo"), true));
    }
    catch (Exception ex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_connessione_senza_successo"), true));
    }
  }

  /**
  * Tenta di connettere la base di dati specificata in file.<br><br>
  *
  * Se era già stata precedentemente connessa una altra base di dati l'altra viene disconnessa prima di effettuare la nuova connessione.<br>
  * Con il driver "sun.jdbc.odbc.JdbcOdbcDriver" il connection string viene costruito a partire dal file:<br><br>
  *
  * "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + file.getAbsolutePath() + ";DefaultDir=" + file.getParent()<br>
  *
  * @param   String      drv             Indica il driver di riferimento.
  *
  * @param   File        file            Riferimento al file di database da connettere
  *
  * @return      Restituisce true se l'accesso alla base di dati ha avuto successo.
  * @exception   DBManagerException    Generata da altra eccezione
  */
  public static boolean connect(String drv, File file, String url_conn, String tempTab) throws DBManagerException
  {
    try
    {
      disconnect(); // chiude l'eventuale connessione precedente
      // Only for this ODBC bridge driver is the url rebuilt from the file, ignoring url_conn. For
      // any other driver, url_conn is used as given and file is not read. Example: x.mdb under
      // C:\data gives DBQ=C:\data\x.mdb;DefaultDir=C:\data.
      if (drv.equals("sun.jdbc.odbc.JdbcOdbcDriver")) url_conn= "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + file.getAbsolutePath() + ";DefaultDir=" + file.getParent();
      Class.forName(drv);
      connection= DriverManager.getConnection(url_conn);
      connection.setAutoCommit(true); // commit automatico
      driver= drv;
      // The stored url is the one actually used, which connect(File, String) later passes back in.
      url= url_conn;
      tempTabPrefix= tempTab;
      // Marks the connection file based and records its file for reconnect. Otherwise this behaves
      // like the server based connect.
      isFileBased= true;
      fileName= file.getPath();
      // As in the other connect, this throw passes the catch blocks unchanged.
      if (tempTabPrefixFoundInDB()) throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_tabelle_con_prefisso_gia_nel_db"), true));
      deleteTrashTables(); // tenta di cancellare le trash tables
      return true;
    }
    catch (ClassNotFoundException cnfex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_connessione_senza_successo"), true));
    }
    catch (SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_connessione_senza_successo"), true));
    }
    catch (Exception ex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_connessione_senza_successo"), true));
    }
  }

  /**
  * Connette il file specificato usando driver e url dell'ultima connessione.<br><br>
  *
  * @param   File      file            Riferimento al file da connettere.
  * @return      Restituisce true se l'operazione ha avuto successo. Restituisce false se non vi è stata una connessione precedente.
  *
  * @exception   DBManagerException    E' stata generata dal metodo connect()
  */
  public static boolean connect(File file, String tempTab) throws DBManagerException
  {
    // False until some connect has recorded driver and url. The previous url is passed along, so
    // for drivers other than the ODBC bridge the new file does not change the URL.
    if (driver == null || url == null) return false;
    else return connect(driver, file, url, tempTab);
  }

  /**
  * Tenta di effettuare la stessa connessione effettuata nell'ultima operazione di connessione e della quale sono conservate le impostazioni di
  * connessione.<br><br>
  *
  * Nota: Se le impostazioni di connessione non sono disponibili non viene effettuato alcun tentativo di connessione.<br>
  *
  * @return      Restituisce true se l'operazione ha avuto successo. Altrimenti restituisce false.
  * @exception   DBManagerException    E' stata generata dal metodo connect()
  */
  public static boolean reconnect() throws DBManagerException
  {
      // controlla che le impostazioni della connessione precedente siano disponibili
    if (driver == null || url == null || fileName == null || tempTabPrefix == null) return false;
    // fileName is set by the connect to a file, so reconnect returns false until one has run.
    File file= new File(fileName);
    return connect(driver, file, url, tempTabPrefix);
  }

  /**
  * Tenta di disconnettere una connessione al DB precedentemente aperta.<br><br>
  *
  * @return      Restituisce true se la disconnessione ha avuto successo.<br>
  *              Altrimenti restituisce false (che indica che NON ESISTEVA UNA CONNESSIONE ATTIVA).
  */
  public static boolean disconnect() throws DBManagerException
  {
    try
    {
      if (connected())
      {
        // Temp tables are dropped while the connection is still open. If a drop fails, the
        // exception propagates before close and the connection remains open.
        deleteAllTempTables(); // eliminazione tabelle d'appoggio
        connection.close();
        return true;
      }
    }
    catch (SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("La_disconnessione_non_ha_avuto_successo") + sqlex.getMessage() + ")", true));
    }
    return false; // non esisteva una connessione attiva
  }

  /**
  * Tenta di disconnettere una connessione al DB precedentemente aperta.<br>
  * Notare che NON ha alcuna precauzione prima di effettuare la disconnessione dal DB, non a caso il metodo è chiamato forceDisconnect()<br><br>
  *
  * NON SONO GESTITE ECCEZIONI.<br>
  *
  * @exception   DBManagerException    Generata con SQLException
  */
  public static void forceDisconnect() throws DBManagerException
  {
    try
    {
      // Skips deleteAllTempTables. This instance's temp tables stay in the DB and their names stay
      // in tempTabsList.
      connection.close();
    }
    catch(SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_disconnessione_senza_successo"), true));
    }
  }

  /**
  * Ritorna il nome del file connesso.<br><br>
  */
  public static String getConnectedFileName()
  {
    return new String(fileName);
  }

  /**
  * Ritorna la stringa che identifica i nomi delle tabelle temporanee create da questa istanza del programma.<br><br>
  *
  * Questa stringa serve per evitare che un'altra istanza di DalleRa sovrascriva i dati di questa.<br><br>
  */
  public static String getTempTabPrefix()
  {
    return new String(tempTabPrefix);
  }

  /**
  * Tenta di scaricare al DBMS (commit) tutti i dati in attesa di scrittura non ancora trasferiti ad esso.<br><br>
  *
  * NON SONO GESTITE ECCEZIONI.<br>
  *
  * @exception   DBManagerException    Generata con SQLException
  */
  public static void flush() throws DBManagerException
  {
    try
    {
      // In auto-commit mode every statement is already committed, and commit would throw.
      if (!connection.getAutoCommit()) connection.commit();
    }
    catch (SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_flush_dati"), true));
    }
  }

  /**
  * Ritorna i nomi di tutte le tabelle presenti nel database connesso.<br><br>
  *
  * @return      Restituisce un oggetto TreeSet contenente tutti i nomi delle tabelle presenti nel DB, oppure null se non connesso.
  * @exception   DBManagerException    Generata con SQLException
  */
  public static TreeSet getTables() throws DBManagerException
  {
    try
    {
      if (connected())
      {
        // The TreeSet returns names sorted and collapses equal names coming from different
        // schemas.
        TreeSet tabNames= new TreeSet();
          // recupera lo schema database
        DatabaseMetaData dbmd= connection.getMetaData();
          // calcola i nomi delle tabelle
        String[] tableType= {"TABLE"};
        // Uses the current catalog, no schema or name filter, and only type TABLE, so views and
        // system tables are excluded.
        ResultSet rs= dbmd.getTables(connection.getCatalog(), null, null, tableType);
          // recupera i nomi delle tabelle individuate
        while(rs.next())
        {
          // Column 3 of DatabaseMetaData.getTables is TABLE_NAME.
          String tabName= (String) rs.getObject(3); // la terza colonna contiene il nome della tabella
          tabNames.add(tabName);
        }
        rs.close();
        return tabNames;
      } else return null; // indica che la connessione al database non è aperta
    }
    catch (SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_estrazione_nomi_tabelle"), true));
    }
  }

  /**
  * Ritorna lo schema della tabella avente nome indicato in input.<br><br>
  *
  * @param   String      tabName        Il nome della tabella di cui restituire lo schema.
  * @return      Restituisce un oggetto di tipo TableSchema relativo alla tabella specificata.
  * @exception   DBManagerException    Generata con SQLException
  */
  public static TableSchema getTableFields(String tabName) throws DBManagerException
  {
    try
    {
      TableSchema ts= new TableSchema(tabName);
      Statement stmt= connection.createStatement();
      ResultSet rs= stmt.executeQuery("SELECT * FROM " + tabName);
      // Only the metadata of the result is read; no row is fetched.
      ResultSetMetaData rsmd= rs.getMetaData();
      int columnCount= rsmd.getColumnCount();

      // JDBC column indexes start at 1, so the loop runs from 1 to columnCount inclusive.
      for (int i= 1; i <= columnCount; i++)
      {
        String tfName= rsmd.getColumnLabel(i);
        int tfType= rsmd.getColumnType(i);
        TableField tf= new TableField(tfName, tfType);
        ts.add(tf);
      }
      rs.close();
      stmt.close();
      return ts;
    }
    catch (SQLException sqlex)
    {
      // Temp table names are replaced by a generic label in the message.
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_estrazione_schema_tabella") + " " + (tabName.startsWith(tempTabPrefix) ? Language.getInstance().getString("tabella_temporanea") : tabName) + ")", true));
    }
  }

  /**
  * Ritorna lo schema del ResultSet specificato.<br><br>
  *
  * @param   ResultSet   rs          Il ResultSet di cui si vuole estrarre lo schema.
  * @param   String      name        Il nome del risultato di cui si vuole estrarre lo schema.<br>
  * @return      Restituisce un oggetto di tipo TableSchema relativo al risultato specificato.
  * @exception   DBManagerException    Generata con SQLException
  */
  public static TableSchema getResultSetFields(ResultSet rs, String name) throws DBManagerException
  {
    try
    {
      TableSchema ts= new TableSchema(name);
      // Reads only metadata. The cursor is not moved and rs stays open, which createTable relies
      // on to read the rows afterwards.
      ResultSetMetaData rsmd= rs.getMetaData();
      int columnCount= rsmd.getColumnCount();
      for (int i= 1; i <= columnCount; i++)
      {
        String tfName= rsmd.getColumnLabel(i);
        int tfType= rsmd.getColumnType(i);
        TableField tf= new TableField(tfName, tfType);
        ts.add(tf);
      }
      return ts;
    }
    catch (SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_estrazione_schema"), true));
    }
  }

  /**
  * Tenta di eseguire la query SQL sotto forma di stringa indicata in input.<br><br>
  *
  * Nota: lo statement associato al ResultSet restituito resta aperto (vedi closeRS()).<br><br>
  *
  * @return      Restituisce il ResultSet contenente il risultato della query.<br>
  *
  * @exception   DBManagerException    Relativa agli accessi al DB o ad altre operazioni nel database
  */
  public static ResultSet executeQuery(String sqlQuery) throws DBManagerException
  {
    try
    {
      // Each call creates a new Statement that is not closed here. The caller must release it
      // through closeRS.
      Statement stmt= connection.createStatement();
      ResultSet rs= stmt.executeQuery(sqlQuery);
      return rs;
    }
    catch(SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_esecuzione_istruzione_SQL_sul_DB"), true));
    }
  }

  /**
  * Tenta di creare nel database connesso la tabella a partire dal ResultSet indicato in input.<br><br>
  *
  * Nota: il ResultSet in input NON viene chiuso.<br><br>
  *
  * NON SONO GESTITE ECCEZIONI.<br><br>
  *
  * @param   ResultSet           rs          ResultSet contenente i dati della tabella che si vuole creare nel DB.
  * @param   String              tabName     Il nome della tabella che si vuole creare nel DB.
  * @return      Restituisce un oggetto CachedResultSetTableModel contenente i dati della tabella creata nel DB,
  *              oppure null se esiste già una tabella temporanea con tale nome.
  * @exception   DBManagerException    Generata da SQLException
  */
  public static CachedResultSetTableModel createTable(ResultSet rs, String tabName) throws DBManagerException
  {
    try
    {
        // controlla che non vi sia già una tabella temporanea tabName.
      if (!tempTabsList.contains(tabName)) // se vi è la tabella non viene creata nuovamente
      {
          // crea la tabella
        StringBuffer sb= new StringBuffer("CREATE TABLE \"");
        sb.append(tabName).append("\" (");
        String sqlOperation= sb.toString();
        String fieldList= "";
        TableSchema ts= getResultSetFields(rs, tabName);
        // The cast holds because TableSchema always builds a LinkedHashSet. Its order is the
        // result set column order, used for both CREATE and INSERT.
        LinkedHashSet fields= (LinkedHashSet) ts.getFields();
        int fieldCount= fields.size();
        Vector columnNames= new Vector(fieldCount);
        Iterator itrf= fields.iterator();
        int i= 0;
        while (itrf.hasNext())
        {
          // i (and j below) is 0 only for the first field, so a comma goes before every later one.
          // Example: fields A and B give ("A" typeA,"B" typeB) and a fieldList of "A","B".
          if (i == 1)
          {
            sqlOperation= sqlOperation + ",";
            fieldList+= ",";
          }
          TableField f= (TableField) itrf.next();
          sqlOperation= sqlOperation + "\"" + f.getName() + "\" " + f.getTypeAsString();
          fieldList= fieldList + "\"" + f.getName() + "\"";
          columnNames.addElement(f.getName());
          i= 1;
        }
        sqlOperation= sqlOperation + ")";
        Statement stmt= connection.createStatement();
        stmt.executeUpdate(sqlOperation);
        // The name is registered right after CREATE succeeds. A later failure therefore still
        // leaves the table known to disconnect.
        tempTabsList.add(tabName); // aggiunge il nome della tabella all'elenco di quelle temporanee create da DalleRa
          // inserisce nella tabella i dati desiderati
        Vector tableData= new Vector();
          // prepara l'input del costruttore di CachedResultSetTableModel e le istruzioni di inserimento
        while(rs.next())
        {
            // - prepara l'inserimento dati -
          Vector rowData= new Vector(fieldCount);
          // Each row becomes one INSERT with literal values, queued on the same statement.
          StringBuffer sb1= new StringBuffer("INSERT INTO \"");
          sb1.append(tabName).append("\" (").append(fieldList).append(") VALUES (");
          String sqlInsert= sb1.toString();
          Iterator itrf2= fields.iterator();
          String values= "";
          int j= 0;
          while (itrf2.hasNext())
          {
            TableField f= (TableField) itrf2.next();
            String value= "";
            if (j == 1) value+= ",";
            // The cases are java.sql.Types codes, and values are read by column name. SQL NULL
            // is written as NULL and kept as null in rowData.
            if (rs.getObject(f.getName()) == null) // valore nullo
            {
              value+= "NULL";
              rowData.addElement(null);
            }
            else switch(f.getType())
            {
              case Types.INTEGER: // Integer
              {
                String rsValue= String.valueOf(rs.getInt(f.getName()));
                value+= rsValue;
                rowData.addElement(rsValue);
                break;
              }
              case Types.TINYINT: // Tiny Int
              {
                String rsValue= String.valueOf(rs.getByte(f.getName()));
                value+= rsValue;
                rowData.addElement(rsValue);
                break;
              }
              case Types.SMALLINT: // Small Int
              {
                String rsValue= String.valueOf(rs.getShort(f.getName()));
                value+= rsValue;
                rowData.addElement(rsValue);
                break;
              }
              case Types.FLOAT: // Float
              {
                String rsValue= String.valueOf(rs.getFloat(f.getName()));
                value+= rsValue;
                rowData.addElement(rsValue);
                break;
              }
              case Types.DOUBLE: // Double
              {
                String rsValue= String.valueOf(rs.getDouble(f.getName()));
                value+= rsValue;
                rowData.addElement(rsValue);
                break;
              }
              case Types.CHAR: // Char
              {
                String rsValue= String.valueOf(rs.getObject(f.getName()));
                value+= ("'" + rsValue.replace("'", "''") + "'"); // raddoppia gli apici interni
                rowData.addElement(rsValue);
                break;
              }
              case Types.VARCHAR: // Varchar
              {
                String rsValue= rs.getString(f.getName());
                // Example: the value it's is written as the literal 'it''s'. rowData keeps the
                // unescaped text.
                value+= ("'" + (rsValue == null ? rsValue : rsValue.replace("'", "''")) + "'"); // raddoppia gli apici interni
                rowData.addElement(rsValue);
                break;
              }
              case Types.LONGVARCHAR: // Text
              {
                String rsValue= rs.getString(f.getName());
                value+= ("'" + (rsValue == null ? rsValue : rsValue.replace("'", "''")) + "'"); // raddoppia gli apici interni
                rowData.addElement(rsValue);
                break;
              }
              case Types.BOOLEAN: // Boolean
              {
                String rsValue= rs.getBoolean(f.getName()) ? "true" : "false";
                value+= rsValue;
                rowData.addElement(rsValue);
                break;
              }
              // Types.REAL is single precision, so it is read with getFloat like FLOAT above.
              case Types.REAL: // Real
              {
                String rsValue= String.valueOf(rs.getFloat(f.getName()));
                value+= rsValue;
                rowData.addElement(rsValue);
                break;
              }
              case Types.BIT: // Bit
              {
                String rsValue= rs.getObject(f.getName()).toString();
                value+= rsValue;
                rowData.addElement(rsValue);
                break;
              }
              default:
                // Any other type aborts the copy. The table is already created and registered but
                // holds no rows, since the batch has not run. Being a DBManagerException, it
                // passes the SQLException catch unchanged.
                stmt.close();
                throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_campo_di_un_tipo_non_supportato"), true));
            }
            j= 1;
            values+= value;
          }
          // rowData holds the values in the same order as columnNames.
          tableData.addElement(rowData);
            // - accoda l'inserimento dei dati -
          sqlInsert+= values;
          sqlInsert+= ")";
          stmt.addBatch(sqlInsert);
        }
        // No row reaches the DB before this point. An empty result set leaves an empty table.
        stmt.executeBatch(); // esegue tutte le insert accodate
        stmt.close();
        flush(); // per evitare che vi siano delle tuple non ancora scritte
          // restituisce un CachedResultSetTableModel
        return new CachedResultSetTableModel(columnNames, tableData);
      }
      else return null; // indica che esiste già una tabella temporanea con nome tabName
    }
    catch(SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_creazione_tabella_sul_DB"), true));
    }
  }

  /**
  * Tenta di copiare la tabella sorgente nella tabella di destinazione nel DB.<br><br>
  *
  * NON SONO GESTITE ECCEZIONI.<br>
  *
  * @param   String        tabSource          Il nome della tabella da cui riprendere i dati.
  * @param   String        tabDestination     Il nome della tabella da creare scrivendovi i dati.
  * @exception   DBManagerException    Generata con SQLException
  */
  public static void copyTable(String tabSource, String tabDestination) throws DBManagerException
  {
    try
    {
      // The statement behind this result stays open until it is closed below.
      ResultSet rs= executeQuery("SELECT * FROM " + tabSource);
      // createTable returns null when tabDestination is already registered. That result is
      // ignored, so in that case nothing is copied.
      createTable(rs, tabDestination);
      // Taken before rs.close(), since getStatement on a closed ResultSet throws.
      Statement stmt= rs.getStatement();
      rs.close();
      stmt.close();
    }
    catch (SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_copia_tabella_sul_DB"), true));
    }
  }

  /**
  * Tenta di eliminare la tabella temporanea avente nome specificato presente nel database connesso.<br><br>
  *
  * @param   String      tabName     Il nome della tabella da eliminare.
  * @exception   DBManagerException    Generata da SQLException
  */
  public static void deleteTable(String tabName) throws DBManagerException
  {
    try
    {
      // Only tables registered in tempTabsList are dropped; other names are ignored. When not
      // connected, nothing happens and the name stays registered.
      if (tempTabsList.contains(tabName))
      {
        if (connected())
        {
            // prepara l'istruzione SQL da eseguire
          StringBuffer sb= new StringBuffer("DROP TABLE \"");
          sb.append(tabName).append("\"");
          String sqlOperation= sb.toString();
            // The name is removed from tempTabsList only after DROP succeeds, so a failed drop
            // keeps it for a later attempt.
            Statement stmt= connection.createStatement();
              // esegue l'istruzione SQL per eliminare la tabella
            stmt.executeUpdate(sqlOperation);
            stmt.close();

            // elimina la tabella dall'elenco di quelle temporanee
          tempTabsList.remove(tabName);
        }
      }
    }
    catch (SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_eliminazione_tabella_dal_DB"), true));
    }
  }

  /**
  * Chiude il resultset passato in input e lo statement ad esso associato.<br><br>
  *
  * Nota: Non è possibile riutilizzare l'oggetto di tipo ResultSet oltre l'istruzione close.<br><br>
  *
  * @param   ResultSet  rs      Il resultset associato allo statement da chiudere.
  * @exception   DBManagerException    generata con SQLException
  */
  public static void closeRS(ResultSet rs) throws DBManagerException
  {
    try
    {
      // Read before close, because getStatement fails on a closed ResultSet. This releases the
      // statement that executeQuery leaves open.
      Statement stmt= rs.getStatement();
      rs.close();
      stmt.close();
    }
    catch(SQLException sqlex)
    {
      throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_non_definito"), true));
    }
  }

  /**
  * Elimina tutte le tabelle temporanee create da DalleRa.<br><br>
  *
  * @exception   DBManagerException    Generata con SQLException
  */
  public static void deleteAllTempTables() throws DBManagerException
  {
    // Iterating the set directly while deleteTable removes from it would throw
    // ConcurrentModificationException. The first failing drop stops the remaining ones.
    Vector deleteList= new Vector(tempTabsList); // rende indipendente deleteList dai cambiamenti di tempTabsList
    for (int i= 0; i < deleteList.size(); i++) deleteTable((String) deleteList.elementAt(i));
  }

  /**
  * Elimina dall'elenco di tabelle d'appoggio create da DalleRa la tabella avente nome uguale a quello passato in input.<br><br>
  *
  * Nota: la tabella non viene eliminata dal DB.<br>
  *
  * NON SONO GESTITE ECCEZIONI.<br>
  *
  * @param   String    tab     Nome della tabella da rimuovere dalla lista delle tabelle di riferimento.
  */
  public static void removeFromTempTables(String tab) throws DBManagerException
  {
    // The table stays in the DB, and disconnect will no longer drop it.
    tempTabsList.remove(tab);
  }

}
