package dallera.GUIControl;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import dallera.ra2sql.RAOperator;

/**<p>Questa classe implementa i nodi dell'albero DalleRa.
 * Ogni nodo e' caratterizzato da un'etichetta grafica
 * che viene mostrato a video nel JTree dedicato, e da
 * un campo che contiene l'operatore relazionale corrispondente
 * al nodo.
 */
public class OpNode
extends DefaultMutableTreeNode
{
	/**Operatore relazionale associato al nodo.*/
	private RAOperator op;

	
	/**Costruttore per i nodi nuovi.
	 * 
	 * @param label Etichetta grafica del nodo.
	 * @param op Operatore relazionale associato al nodo.
	 */
	public OpNode(String label, RAOperator op)
	{
		super(label);
		// This runs after super so the abbreviation rules also apply to the initial label.
		setLabel(label);
		this.op = op;
	}

	/**Recupera l'operatore relazionale associato al nodo.
	 * 
	 * @return Operatore relazionale associato al nodo.
	 */
	public RAOperator getOp()
	{
		return op;
	}

	/**Recupera l'etichetta grafica del nodo.
	 * 
	 * @return Etichetta grafica del nodo.
	 */
	public String getLabel()
	{
		// Assumes the user object is a String.
		return (String)getUserObject();
	}

	/**Imposta l'etichetta grafica di un nodo, abbreviando con "..."
	 * la parentesi iniziale o finale se l'etichetta e' piu' lunga di
	 * 2 caratteri.
	 * 
	 * @param newLabel Etichetta grafica del nodo.
	 */
	public void setLabel(String newLabel)
	{
		// Abbrevia le parentesi aperte all'inizio o alla fine dell'etichetta.
		if(newLabel!=null&&newLabel.length()>2)
		{
			// The skipped length is the html and font prefix plus one for the parenthesis. A label
			// of the prefix followed by ")a" becomes the prefix followed by "...)a".
			if(newLabel.startsWith("<html><font face=\"Courier New\" size=4 color=black>)"))
				newLabel = "<html><font face=\"Courier New\" size=4 color=black>...)" + newLabel.substring(newLabel.indexOf("<html><font face=\"Courier New\" size=4 color=black>)")+"<html>".length()+"<font face=\"Courier New\" size=4 color=black>".length()+1);
			// Text is kept up to the last "(</font>", then "(...</font>" is appended.
			if(newLabel.endsWith("(</font>"))
				newLabel = newLabel.substring(0,newLabel.lastIndexOf("(</font>")) + "(...</font>";
		}
		// Null labels and labels of up to 2 characters are stored unchanged.
		setUserObject(newLabel);
	}

	/**Imposta l'etichetta grafica e l'operatore relazionale
	 * di un nodo dell'albero.
	 * 
	 * @param label Etichetta grafica del nodo.
	 * @param op Operatore relazionale associato al nodo.
	 */
	public void updateOp(String label, RAOperator op)
	{
		setLabel(label);
		this.op = op;
	}

	/**Cerca un nodo dell'albero indicato dal parametro.
	 * 
	 * @param nome Nome del nodo ricercato.
	 * @param treeModel Modello dell'albero da percorrere per la ricerca.
	 * @param nodo Nodo di partenza per la ricerca.
	 * @return Nodo trovato con la ricerca.
	 */
	public static OpNode cerca(String nome, TreeModel treeModel, OpNode nodo)
	{
		// Controlla il nodo corrente.
		if(((String)nodo.getUserObject()).equals(nome))
			return nodo;
		// Controlla i figli del nodo corrente.
		int figli = nodo.getChildCount();
		// The search is depth first, parent before children, and returns the first match or null.
		// It compares the stored, abbreviated label, and every child must be an OpNode.
		for(int i=0;i<figli;i++)
		{
			OpNode nodo2 = cerca(nome,treeModel,(OpNode)nodo.getChildAt(i));
			if(nodo2!=null)
				return nodo2; // Cerca ricorsivamente verso il basso.
		}
		return null;
	}
}
