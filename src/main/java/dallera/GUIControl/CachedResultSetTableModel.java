package dallera.GUIControl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import dallera.Language;
import dallera.LogManager;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;

/**<p>Questa classe serve a costruire il modello di dati della tabella grafica
 * in cui saranno rappresentati i dati provenienti dal ResultSet.
 */
public class CachedResultSetTableModel extends DefaultTableModel
{
	/**Questo costruttore ricava dal ResultSet il modello di dati per
	 * la costruzione della GUI risultante.*/
	public CachedResultSetTableModel(ResultSet rs) throws DBManagerException
	{
		try
		{
			// I nomi delle colonne vengono ricavati dal ResultSet.
			TableSchema ts = DBManager.getResultSetFields(rs,"");
			// Header order follows the set's iteration order, while the values below are read by
			// position, so headers match columns only if names were added in result-column order.
			LinkedHashSet fields = (LinkedHashSet)ts.getFieldNames();
			int fieldCount = fields.size();
	
			// Prende i nomi delle colonne.
			Vector columnNames = new Vector(fieldCount);
			Iterator itrf = fields.iterator();
			while(itrf.hasNext())
			{
				String field = (String)itrf.next();
				columnNames.addElement(field);
			}
			
			// Prende i valori delle tuple di risposta.
			Vector tableData = new Vector();
			// Every row is read into memory, and rs is left positioned after its last row. An
			// empty result gives a model with headers and no rows.
			while(rs.next())
			{
				Vector rowData = new Vector(fieldCount);
				// JDBC numbers columns from 1, so i runs from 1 to fieldCount.
				for(int i=1;i<=fieldCount;i++)
					rowData.addElement(rs.getObject(i));
				tableData.addElement(rowData);
			}
			setDataVector(tableData, columnNames);
		}
		catch(SQLException sqlex)
		{
			throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_estrazione_dati_x_creazione_tabella_grafica"), true));
		}
		catch(DBManagerException dbcex)
		{
			throw dbcex;
		}
	}
	
	/**Usato per costruire il modello nel caso in cui la query sia
	 * l'elenco di tutti i dati in una tabella del database.*/
	public CachedResultSetTableModel(Vector columnNames, Vector tableData) throws DBManagerException
	{
		setDataVector(tableData, columnNames);
	}
	
	/**Le celle della tabella grafica non possono essere modificate.*/
	public boolean isCellEditable(int r, int c)
	{
		return false;
	}
}
