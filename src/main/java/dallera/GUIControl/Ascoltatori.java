package dallera.GUIControl;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import dallera.Language;
import dallera.LogManager;
import dallera.Project;
import dallera.ProjectFile;
import dallera.DalleRa;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.ra2sql.RAException;
import dallera.ra2sql.RANaturalJoin;
import dallera.ra2sql.RAOperator;
import dallera.ra2sql.RAProjection;
import dallera.ra2sql.RAQuery;
import dallera.ra2sql.RARename;
import dallera.ra2sql.RASelection;
import dallera.ra2sql.RAUnion;

/**
 * Ascoltatori viene utilizzata da GUI per andare a prendere
 * i listeners degli eventi.
 *
 */

public class Ascoltatori
{

	//Costanti di tipo boolean
	private static final boolean EDIT_MODE     = true;
	/**
	 * These flags are passed to the operator dialogs by position. INSERT_MODE, DOWN_DIRECTION and
	 * LINK_RIGHT all share the value false, so the compiler cannot tell a swapped argument.
	 */
	private static final boolean INSERT_MODE   = false;
	private static final boolean UP_DIRECTION  = true;
	private static final boolean DOWN_DIRECTION= false;
	private static final boolean LINK_LEFT     = true;
	private static final boolean LINK_RIGHT    = false;

	private GUI                        gui;
	private AscoltaFinestra            ascoltaFinestra;
	private AscoltaExit                ascoltaExit;
	private AscoltaNuovo               ascoltaNuovo;
	private AscoltaApri                ascoltaApri;
	private AscoltaModifica            ascoltaModifica;
	private AscoltaHelp                ascoltaHelp;
	private AscoltaTutorial            ascoltaTutorial;
	private AscoltaDeleteQuery         ascoltaDeleteQuery;
	private AscoltaSelezioneAlbero     ascoltaSelezioneAlbero;
	private AscoltaSalvaConNome        ascoltaSalvaConNome;
	private AscoltaSalva               ascoltaSalva;
	private AscoltaTabelle             ascoltaTabelle;
	private AscoltaSelezione           ascoltaSelezione;
	private AscoltaProiezione          ascoltaProiezione;
	private AscoltaRidenominazione     ascoltaRidenominazione;
	private AscoltaSet                 ascoltaSet;
	private AscoltaJoin                ascoltaJoin;
	private AscoltaSelezioneLog        ascoltaSelezioneLog;
	private AscoltaQueryWindow         ascoltaQueryWindow;
	private AscoltaComboLingua         ascoltaComboLingua;
	private AscoltaItaliano            ascoltaItaliano;
	private AscoltaInglese             ascoltaInglese;
	private AscoltaAboutDallera       ascoltaAboutDallera;
	private AscoltaCancellaAreaTesto   ascoltaCancellaAreaTesto;
	private AscoltaInviaQuerySql       ascoltaInviaQuerySql;
	private AscoltaEditorSQL           ascoltaEditorSQL;
	private AscoltaInizializza         ascoltaInizializza;
	private AscoltaSaveAsTable         ascoltaSaveAsTable;
	/**
	 * Package-private and shared. insertUnaryNode, insertBinaryNode and editSelectedNode each
	 * overwrite it with the current selection, and editSelectedNode leaves it pointing at the
	 * replacement node.
	 */
	OpNode                             selectedNode;


	public Ascoltatori(GUI g)
	{
	  this.gui				= g;
	  this.ascoltaExit			= new AscoltaExit();
	  this.ascoltaFinestra		= new AscoltaFinestra(this);
	  this.ascoltaNuovo			= new AscoltaNuovo();
	  this.ascoltaApri			= new AscoltaApri();
	  this.ascoltaModifica		= new AscoltaModifica();
	  this.ascoltaHelp			= new AscoltaHelp();
	  this.ascoltaTutorial		= new AscoltaTutorial();
	  this.ascoltaDeleteQuery	= new AscoltaDeleteQuery();
	  this.ascoltaSelezioneAlbero= new AscoltaSelezioneAlbero();
	  this.ascoltaSalva			= new AscoltaSalva();
	  this.ascoltaSalvaConNome	= new AscoltaSalvaConNome();
	  this.ascoltaTabelle		= new AscoltaTabelle();
	  this.ascoltaSelezione		= new AscoltaSelezione();
	  this.ascoltaProiezione	= new AscoltaProiezione();
	  this.ascoltaRidenominazione= new AscoltaRidenominazione();
	  this.ascoltaSet			= new AscoltaSet();
	  this.ascoltaJoin			= new AscoltaJoin();
	  this.ascoltaSelezioneLog	= new AscoltaSelezioneLog();
	  this.ascoltaQueryWindow	= new AscoltaQueryWindow();
	  this.ascoltaComboLingua	= new AscoltaComboLingua();
	  this.ascoltaItaliano		= new AscoltaItaliano();
	  this.ascoltaInglese		= new AscoltaInglese();
	  this.ascoltaAboutDallera= new AscoltaAboutDallera();
	  this.ascoltaCancellaAreaTesto= new AscoltaCancellaAreaTesto();
	  this.ascoltaInviaQuerySql  =new AscoltaInviaQuerySql();
	  this.ascoltaEditorSQL	=new AscoltaEditorSQL();
	  this.ascoltaInizializza	= new AscoltaInizializza();
	  this.ascoltaSaveAsTable = new AscoltaSaveAsTable();
	}

  /** Apre il progetto indicato, connette il database del progetto
	* e aggiorna la GUI con le tabelle e l'albero del progetto.
  */
 public void openStartingProject (String filename)
	{
	  try {
		File file=new File(filename);
		ProjectFile projectFile= ProjectFile.load(file.getAbsolutePath());
		// Se il DB non esiste alla stessa posizione di quando e' stato creato
		// ma si trova nella cartella corrente, aggiorna il nome del DB presente sul progetto
		File checkedDBFile=new File(projectFile.getDBFileName());
		// The project stores the DB path from when it was created. If that file is gone, the bare
		// file name is tried, resolved against the working directory.
		if(!checkedDBFile.exists()) {
			checkedDBFile= new File (checkedDBFile.getName());
			// Se il DB non esiste segnalo l'errore
			if(!checkedDBFile.exists()) {
				  // Thrown inside the try, so it ends in the DBManagerException catch below and
				  // the message goes to both text windows.
				  throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_db_file_mancante"), true));
			}
			else {
				// Se il DB e' presente chiede se aggiornare il progetto
				int n = JOptionPane.showConfirmDialog(
					new JFrame(),
					Language.getInstance().getString("DB_cambiato_di_posizione_aggiornare_?")
					+Language.getInstance().getString("Scegliendo_SI_il_progetto_viene_aggiorn_al_salvataggio"),
					Language.getInstance().getString("Attenzione"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// DEFAULT_OPTION has the value -1, the same as CLOSED_OPTION, so closing the
					// dialog also cancels. This return also skips the tree refresh at the end.
					if (n==JOptionPane.NO_OPTION || n==JOptionPane.DEFAULT_OPTION) return ;
			}
		}


		gui.dialogWindow.setTextVRA("");
		gui.logWindow.setTextVRA("");
		// The project now holds the absolute path of the file found; it reaches disk only on the
		// next save.
		projectFile.setDBFileName(checkedDBFile.getAbsolutePath());
		DBManager.connect (
			projectFile.getDBDriver(),
			new File (projectFile.getDBFileName()),
			projectFile.getDBUrl(),
			projectFile.getDBTemptabPrefix() );

		// The project file is set only after connect returned. If the connection fails, the
		// previous project stays in place.
		Project.setProjectFile(projectFile);
		gui.salvafile.setEnabled(true);
		gui.saveProject.setEnabled(true);
		gui.saveAsProject.setEnabled(true);
		gui.modificaNodo.setEnabled(true);
		gui.deleteQuery.setEnabled(true);
		gui.opUnario.setEnabled(true);
		gui.opBinario.setEnabled(true);
		gui.modificaOp.setEnabled(true);
		gui.eliminaOp.setEnabled(true);
		gui.saveAsTable.setEnabled(true);
		gui.queryWindow.setText("");
		// An empty 10 by 6 grid replaces the previous node's result.
		gui.tabelleNodi.setModel(new DefaultTableModel(10,6));
		gui.dialogWindow.setTextVRA(LogManager.prepareMsg(Language.getInstance().getString("Il_programma_è_connesso_al_Database..."),false));
		gui.logWindow.setTextVRA   (LogManager.prepareMsg(Language.getInstance().getString("Il_programma_è_connesso_al_Database..."),false));
		gui.setTitle(Language.getInstance().getString("versione")+" - "+Project.getTitle());

		// Aggiorna la lista tabelle in tabellaDB
						gui.tabellaDB.removeAll();
						// One tab per database table. The tabs get no component of their own; the
						// shared panel panTabelleDB is put on the first tab.
						Set dbTables=DBManager.getTables();
						Iterator itr= dbTables.iterator();
						while (itr.hasNext()) {
							String name= (String)itr.next();
								gui.tabellaDB.addTab(name, null);
								gui.tabellaDB.setComponentAt(0, gui.panTabelleDB);
						}
		// A project without a query tree is opened without executing anything.
		if (Project.isLoaded()) {
		  gui.semaforo.setVerde();
		  RAQuery.executeQuery ();
		}
		}
		catch (DBManagerException dbmex) {
		  // Controllo se l'errore e' quello canonico dell'espressione non
		  // valida ed in tal caso, illuminare il semaforo rosso
		  if (dbmex.isRACaused())
		  gui.semaforo.setRosso();
			gui.dialogWindow.append(dbmex.getMessage());
			gui.logWindow.append(dbmex.getMessage());
		}
		catch (RAException raex)
		{
		  gui.semaforo.setRosso();
		  gui.dialogWindow.append(raex.getMessage());
		}

		// This is outside the try, so the tree is shown even after a connection or query error.
		gui.albero.setModel(Project.getTree());
		gui.albero.repaint();
		expand((OpNode)Project.getTree().getRoot());
     }

  /** Visualizza nell'area tabelle i dati della tabella associata al nodo
	* Richiede un nodo
	*/
	private void showNodeTab (OpNode node)
	{
	  // Cerco l'oggetto CachedResultSetTableModel associato al nodo
	  CachedResultSetTableModel nodeTableModel = node.getOp().getCRS();
	  // E poi lo uso per visualizzare il ResultSet in gui.tabelleNodi
	  if (nodeTableModel != null)
	  {
		// Reached only when the node has a cached result. Otherwise the previous table and row
		// count stay on screen.
		gui.tabelleNodi.setModel (nodeTableModel);
		gui.labContaRigheTab.setText("<html><b><font color=blue>"+nodeTableModel.getRowCount()+"</font></b>");
	  }
	}
  /**  Inserisce un nuovo nodo unario relativo all'operazione indicata dal parametro opType
	* (0 selezione, 1 proiezione, 2 ridenominazione) tramite la dialog dell'operatore
	*/
    private void insertUnaryNode (int opType)
	{
	  OpNode newNode,
			 newRoot,
			 otherChildNode;

	  JFrame frame;


	  // Empty operand lists for the placeholder operator of a first node; the projection gets a
	  // single empty attribute instead.
	  String[] cond1= new String[0];
	  String[] projOper= new String[0];
	  String[] renameOper= new String[0];


	  RAOperator opNew=null;
	  try {
		if (!DBManager.connected()) {
		  // Selezionare un database prima di iniziare
		  JOptionPane.showMessageDialog(null,
			Language.getInstance().getString("Programma_non_connesso_a_nessun_DataBase"),
			Language.getInstance().getString("Errore_Connessione"),
			JOptionPane.ERROR_MESSAGE);
		  return;
		}

		// Se il progetto attuale e' vuoto si crea un albero con la sola radice sulla prima tabella del database

		if (!Project.isLoaded()) {
				// getTables() returns a sorted set, and the placeholder uses its first table. On
				// an empty set first() throws NoSuchElementException.
				String tab=(String)DBManager.getTables().first();
					switch (opType)
					{
					  case RAOperator.SELECTION_OP:
							  opNew   = new RASelection(cond1, tab);
					  break;
					  case RAOperator.PROJECTION_OP:
							  projOper=new String[] {""};
							  opNew   = new RAProjection(projOper, tab);
					  break;
					  case RAOperator.RENAME_OP:
							  opNew   = new RARename(renameOper, tab);
					}
					// The root starts with a placeholder operator. editSelectedNode then opens
					// that operator's dialog in edit mode and replaces the root with the node the
					// dialog fills.
					OpNode root     = new OpNode(null, opNew);

					DefaultTreeModel newTreeModel = new DefaultTreeModel(root);
					Project.setTree(newTreeModel);
					gui.albero.setModel(newTreeModel);
					gui.albero.setSelectionPath(new TreePath(root));
					editSelectedNode();
					// The root is read again because editSelectedNode replaced it. A null operator
					// means the dialog produced none, and the tree is cleared.
					if (((OpNode)Project.getTree().getRoot()).getOp()!=null) {
						Project.setLoaded(true);
						gui.salvafile.setEnabled(true);
						gui.saveProject.setEnabled(true);
						gui.saveAsProject.setEnabled(true);
						gui.modificaNodo.setEnabled(true);
						gui.deleteQuery.setEnabled(true);

						try {

									newRoot= (OpNode)Project.getTree().getRoot();
									// Esegue la query dalla nuova radice e ne mostra il risultato
									gui.semaforo.setVerde();
									// editSelectedNode ran no query because the project was not
									// loaded yet, so the first execution of the new tree happens
									// here.
									RAQuery.executeQueryFromNode(newRoot);
									showNodeTab (newRoot);
									gui.queryWindow.setText(RAQuery.getRAQueryFromNode(newRoot));
						}
						catch (DBManagerException dbmex) {
						  // Controllo se l'errore e' quello canonico dell'espressione non
						  // valida ed in tal caso, illuminare il semaforo rosso
						  if (dbmex.isRACaused())
						  gui.semaforo.setRosso();
							gui.dialogWindow.append(dbmex.getMessage());
						}
						catch (RAException raex)
						{
						  gui.semaforo.setRosso();
						  gui.dialogWindow.append(raex.getMessage());
						}
					}
					// Se l'operatore restituito e' null
					else {
						Project.clearTree();
						gui.albero.setModel(Project.getTree());
					}

		}
		// Altrimenti un nodo selezionato
		else {
		  //  Acquisisco il nodo selezionato dall'albero e lo memorizzo in selectedNode
		  //  E' nodo null se niente e' selezionato nel JTree
		  selectedNode     = (OpNode)gui.albero.getLastSelectedPathComponent();
		  //  Se non c'e' niente selezionato
		  if (selectedNode == null)  return;
		  //  A questo punto il nodo e' stato trovato
		  OpNode parent         = (OpNode)selectedNode.getParent();
		  int selectedNodePosition = -1;
		  if (parent != null)
			selectedNodePosition = parent.getIndex(selectedNode);
		  newNode         = new OpNode (null, null); // Operatore vuoto

		  boolean direction;  // True: ABOVE, False: BELOW
		  // Se il nodo selezionato ha gia' tutti i figli il nuovo nodo va sopra,
		  // altrimenti chiedo all'utente se vuole inserirlo sopra o sotto
		  if ( (selectedNode.getChildCount()==2 && selectedNode.getOp().getArgSize()==2)
			|| (selectedNode.getChildCount()==1 && selectedNode.getOp().getArgSize()==1) ) direction = true;
		  else {
			frame=new JFrame();
			Object options[] = { Language.getInstance().getString("Nuovo_nodo_sopra"), Language.getInstance().getString("Nuovo_nodo_sotto") };
			int answer=JOptionPane.showOptionDialog(frame,
												  Language.getInstance().getString("Scegliere_posizione_per_aggiungere_nuovo_nodo"),
												  Language.getInstance().getString("Scelta_posizione"),
												  JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			// answer is 0 for above, 1 for below and -1 when the dialog is closed; -1 cancels the
			// insertion.
			if (answer==0) direction = true;
			else direction = false;
			if (answer==-1) return;
		  }
		  //  D'accordo con l'utente apro la dialog appropriata a seconda del tipo
		  //  di operazione
		  switch (opType)
		  {
			case RAOperator.SELECTION_OP:
			  //  Dialog dell'operatore di selezione
			  new SelectionOperatorDialog (selectedNode, newNode, INSERT_MODE, direction, Project.isLoaded(),gui);
			break;
			case RAOperator.PROJECTION_OP:
				//  Dialog dell'operatore di proiezione
				new ProjectionOperatorDialog (selectedNode, newNode, INSERT_MODE, direction, Project.isLoaded(),gui);
			break;
			case RAOperator.RENAME_OP:
					//  Dialog dell'operatore di ridenominazione
					new RenameOperatorDialog (selectedNode, newNode, INSERT_MODE, direction, Project.isLoaded(),gui);
			break;

		  }
		  // Controllo se l'operatore restituito e' null o no
		  if (newNode.getOp() == null) return;
		  //  Se il nuovo nodo va sopra, prende il posto del nodo selezionato
		  //  e lo adotta come figlio
		  if (direction)
		  {
			// Removing the node and reinserting at the saved index keeps the order of the parent's
			// operands. The selected node becomes the new node's only child.
			if (parent != null)
			{
			  parent.remove(selectedNode);
			  parent.insert(newNode, selectedNodePosition);
			  newNode.add     (selectedNode);
			}
			else
			{
			  Project.getTree().setRoot(newNode);
			  newNode.add     (selectedNode);
			}
		  }
		  // Altrimenti il nuovo nodo diventa figlio del nodo selezionato
		  else
		  {
			// Each slot holds the table name of one operand of the selected node; null means that
			// operand is a child node.
			String[] newParentTables=new String[2];
			// Caso in cui gli operandi del nodo selezionato sono tutti tabelle
			if (selectedNode.getOp().isLastOp()) {

			  // Operatore unario: il nuovo nodo sostituisce la tabella operando
			  if (selectedNode.getOp().getArgSize() == 1) {
				newParentTables[0]=null;
				newParentTables[1]=null;
				selectedNode.insert(newNode,0);
				selectedNode.getOp().setTables(newParentTables);
			  }
			  // Altrimenti chiedo all'utente se il nuovo nodo deve essere inserito a destra o a sinistra
			  else {
				frame=new JFrame();
				Object options[] = { Language.getInstance().getString("sinistra"), Language.getInstance().getString("destra") };
				int answer=JOptionPane.showOptionDialog(frame,
													  Language.getInstance().getString("Scegliere_posizione_destra_sinistra_sotto"),
													  Language.getInstance().getString("Scelta_posizione"),
													  JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (answer==-1) return;
				// 0 puts the new node on the left, clearing slot 0 and keeping the right table.
				// Otherwise the left table is kept and slot 1 is cleared. The node had no
				// children, so index 0 is the only position.
				if (answer==0) {
				  newParentTables[0]=null;
				  newParentTables[1]=selectedNode.getOp().getTables()[1];
				  selectedNode.insert(newNode,0);
				  selectedNode.getOp().setTables(newParentTables);
				}
				else {
				  newParentTables[0]=selectedNode.getOp().getTables()[0];
				  newParentTables[1]=null;
				  selectedNode.insert(newNode,0);
				  selectedNode.getOp().setTables(newParentTables);
				}
			  }
			}
			else if (selectedNode.getOp().isLastOpLeft()) {
			  newParentTables[0]=null;
			  newParentTables[1]=null;
			  // The left operand is a table and the existing child is the right operand.
			  // Afterwards the new node is child 0 (left), the old child is child 1 (right), and
			  // both slots are null.
			  otherChildNode=(OpNode)selectedNode.getChildAt(0);
			  selectedNode.insert(newNode,0);
			  selectedNode.add(otherChildNode);
			  selectedNode.getOp().setTables(newParentTables);
			}
			else {
			  newParentTables[0]=null;
			  newParentTables[1]=null;
			  // Otherwise the free operand is the right one, so the new node is appended after the
			  // existing child.
			  selectedNode.add(newNode);
			  selectedNode.getOp().setTables(newParentTables);
			}
		  }

		  // The label is rebuilt from the operator, whose tables have just changed. The <html>
		  // prefix makes the JTree render it as HTML.
		  selectedNode.setLabel("<html>"+selectedNode.getOp().toString());
		  //  Infine aggiorno il modello dell'albero e lo faccio ridisegnare
		  Project.getTree().reload(selectedNode);
		  Project.getTree().reload(newNode);
		  expand((OpNode)Project.getTree().getRoot());
		  try {
			gui.semaforo.setVerde();
			// Execution starts at the root so every operator above the changed node is recomputed.
			// The table shown is still the new node's.
			RAQuery.executeQueryFromNode((OpNode)Project.getTree().getRoot());
			showNodeTab (newNode);
			gui.queryWindow.setText(RAQuery.getRAQueryFromNode(newNode));
			gui.albero.setSelectionPath(new TreePath(newNode.getPath()));
		  }
		  catch (DBManagerException dbmex) {
			// Controllo se l'errore e' quello canonico dell'espressione non
			// valida ed in tal caso, illuminare il semaforo rosso
			if (dbmex.isRACaused())
			gui.semaforo.setRosso();
			gui.dialogWindow.append(dbmex.getMessage());
		  }
		  catch (RAException raex)
		  {
			gui.semaforo.setRosso();
			gui.dialogWindow.append(raex.getMessage());
		  }
		  gui.albero.repaint();
		}
	  }
	  catch (DBManagerException dbmex) {
		// Controllo se l'errore e' quello canonico dell'espressione non
		// valida ed in tal caso, illuminare il semaforo rosso
		if (dbmex.isRACaused())
		gui.semaforo.setRosso();
		gui.dialogWindow.append(dbmex.getMessage());
	  }
	}

	/**  Inserisce un nuovo nodo binario relativo all'operazione indicata dal parametro opType
	* (3 insiemistica, 6 join) tramite la dialog dell'operatore
	*/
    private void insertBinaryNode (int opType)
	{
		OpNode newNode,
		   newRoot,
		   otherChildNode;


		TreeSet probabiliTabelle;
		JFrame frame;
		String tabLeft, tabRight;

		RAOperator opNew=null;
		try {
		if (!DBManager.connected())
		{
		  // Selezionare un database prima di iniziare
		  JOptionPane.showMessageDialog(null,
			Language.getInstance().getString("Programma_non_connesso_a_nessun_DataBase"),
			Language.getInstance().getString("Errore_Connessione"),
			JOptionPane.ERROR_MESSAGE);
		  return;
		}

		// Se il progetto attuale e' vuoto si crea un albero con la sola radice sulla prima tabella del database
		if (!Project.isLoaded()) {
			// Both operands of the placeholder operator are the first table of the sorted set. On
			// an empty set first() throws NoSuchElementException.
			probabiliTabelle= DBManager.getTables();
			tabLeft=(String)probabiliTabelle.first();
			tabRight=(String)probabiliTabelle.first();
				  // Only 3 and 6 build an operator; any other value leaves opNew null.
				  switch (opType)
				  {
						case RAOperator.UNION_OP :
									opNew   = new RAUnion(tabLeft,tabRight);
						break;
						case RAOperator.NATURALJOIN_OP :
									opNew   = new RANaturalJoin(tabLeft,tabRight);

				  }
				  OpNode root     = new OpNode(null, opNew);
				  DefaultTreeModel newTreeModel = new DefaultTreeModel(root);
				  Project.setTree(newTreeModel);

				  gui.albero.setModel(newTreeModel);
				  gui.albero.setSelectionPath(new TreePath(root));
				  editSelectedNode();
				  if (((OpNode)Project.getTree().getRoot()).getOp()!=null) {
					  Project.setLoaded(true);
					  gui.salvafile.setEnabled(true);
					  gui.saveProject.setEnabled(true);
					  gui.saveAsProject.setEnabled(true);
					  gui.modificaNodo.setEnabled(true);
					  gui.deleteQuery.setEnabled(true);

					  try {

								  newRoot= (OpNode)Project.getTree().getRoot();
								  // Esegue la query dalla nuova radice e ne mostra il risultato
								  gui.semaforo.setVerde();
								  RAQuery.executeQueryFromNode(newRoot);
								  showNodeTab (newRoot);
								  gui.queryWindow.setText(RAQuery.getRAQueryFromNode(newRoot));
					  }
					  catch (DBManagerException dbmex) {
						// Controllo se l'errore e' quello canonico dell'espressione non
						// valida ed in tal caso, illuminare il semaforo rosso
						if (dbmex.isRACaused())
						gui.semaforo.setRosso();
						gui.dialogWindow.append(dbmex.getMessage());
					  }
					  catch (RAException raex)
					  {
						gui.semaforo.setRosso();
						gui.dialogWindow.append(raex.getMessage());
					  }
				  }
				  // Se l'operatore e' null
				  else {
						Project.clearTree();
						gui.albero.setModel(Project.getTree());
				  }

		}
		// Altrimenti un nodo selezionato
		else {
		  //  Acquisisco il nodo selezionato dall'albero e lo memorizzo in selectedNode
		  //  E' nodo null se niente e' selezionato nel JTree
		  selectedNode     =(OpNode)gui.albero.getLastSelectedPathComponent();
		  //  Se non c'e' niente selezionato
		  if (selectedNode == null)  return;
		  //  A questo punto il nodo e' stato trovato
		  OpNode parent         = (OpNode)selectedNode.getParent();

		  int selectedNodePosition = -1;
		  if (parent != null)
			selectedNodePosition = parent.getIndex(selectedNode);
		  newNode         = new OpNode (null, null); // Operatore vuoto

		  boolean direction;  // True: ABOVE, False: BELOW
		  // Se il nodo selezionato ha gia' tutti i figli il nuovo nodo va sopra,
		  // altrimenti chiedo all'utente se vuole inserirlo sopra o sotto
		  if ( (selectedNode.getChildCount()==2 && selectedNode.getOp().getArgSize()==2)
			|| (selectedNode.getChildCount()==1 && selectedNode.getOp().getArgSize()==1) ) direction = true;
		  else {
			frame=new JFrame();
			Object options[] = { Language.getInstance().getString("Nuovo_nodo_sopra"), Language.getInstance().getString("Nuovo_nodo_sotto") };
			int answer=JOptionPane.showOptionDialog(frame,
												  Language.getInstance().getString("Scegliere_posizione_per_aggiungere_nuovo_nodo"),
												  Language.getInstance().getString("Scelta_posizione"),
												  JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if (answer==0) direction = true;
			else direction = false;
			if (answer==-1) return;
		  }

		  // Lato del nuovo nodo a cui collegare il nodo selezionato
		  // quando il nuovo nodo viene inserito sopra
		  boolean selectedNodeLinkPosition = LINK_LEFT; // True: LEFT, False: RIGHT
		  if (direction)
		  {
			frame=new JFrame();
			Object options[] = { Language.getInstance().getString("sinistra"), Language.getInstance().getString("destra") };
			int answer=JOptionPane.showOptionDialog(frame,
												  Language.getInstance().getString("Scegliere_posizione_destra_sinistra_sopra"),
												  Language.getInstance().getString("Scelta_posizione"),
												  JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			// Closing this dialog (-1) cancels the insertion before any node is changed.
			if (answer==-1) return;
			if (answer==0) selectedNodeLinkPosition = LINK_LEFT;
			else selectedNodeLinkPosition = LINK_RIGHT;
		  }
		  //  D'accordo con l'utente apro la dialog appropriata a seconda del tipo
		  //  di operazione
		  switch (opType)
		  {

			case RAOperator.UNION_OP:
			  //  Dialog degli operatori insiemistici
			  new SetOperatorDialog (selectedNode, newNode, INSERT_MODE, direction, selectedNodeLinkPosition, Project.isLoaded(), gui);
			  break;
			case RAOperator.NATURALJOIN_OP:
			  //  Dialog degli operatori di join
			  new JoinOperatorDialog (selectedNode, newNode, INSERT_MODE, direction, selectedNodeLinkPosition, Project.isLoaded(), gui);
			  break;



		  }
		  // Controllo se il nodo e' vuoto
		  if (newNode.getOp() == null) return;
		  //  Se il nuovo nodo va sopra, prende il posto del nodo selezionato
		  //  e lo adotta come figlio
		  if (direction)
		  {
			if (parent != null)
			{
			  parent.remove(selectedNode);
			  parent.insert(newNode, selectedNodePosition);
			  // newNode has no children yet, so add puts the selected node at index 0.
			  newNode.add     (selectedNode);
			}
			else
			{
			  Project.getTree().setRoot(newNode);
			  newNode.add     (selectedNode);
			}
		  }
		  // Altrimenti il nuovo nodo diventa figlio del nodo selezionato
		  else
		  {

			String[] newParentTables=new String[2];
			// Caso in cui gli operandi del nodo selezionato sono tutti tabelle
			if (selectedNode.getOp().isLastOp()) {

			  // Operatore unario: il nuovo nodo sostituisce la tabella operando
			  if (selectedNode.getOp().getArgSize() == 1) {
				newParentTables[0]=null;
				newParentTables[1]=null;
				selectedNode.insert(newNode,0);
				selectedNode.getOp().setTables(newParentTables);
			  }
			  // Altrimenti chiedo all'utente se il nuovo nodo deve essere inserito a destra o a sinistra
			  else {
				frame=new JFrame();
				Object options[] = { Language.getInstance().getString("sinistra"), Language.getInstance().getString("destra") };
				int answer=JOptionPane.showOptionDialog(frame,
													  Language.getInstance().getString("Scegliere_posizione_destra_sinistra_sotto"),
													  Language.getInstance().getString("Scelta_posizione"),
													  JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (answer==-1) return;
				if (answer==0) {
				  newParentTables[0]=null;
				  newParentTables[1]=selectedNode.getOp().getTables()[1];
				  selectedNode.insert(newNode,0);
				  selectedNode.getOp().setTables(newParentTables);
				}
				else {
				  newParentTables[0]=selectedNode.getOp().getTables()[0];
				  newParentTables[1]=null;
				  selectedNode.insert(newNode,0);
				  selectedNode.getOp().setTables(newParentTables);
				}
			  }
			}
			else if (selectedNode.getOp().isLastOpLeft()) {
			  newParentTables[0]=null;
			  newParentTables[1]=null;
			  otherChildNode=(OpNode)selectedNode.getChildAt(0);
			  selectedNode.insert(newNode,0);
			  selectedNode.add(otherChildNode);
			  selectedNode.getOp().setTables(newParentTables);
			}
			else {
			  newParentTables[0]=null;
			  newParentTables[1]=null;
			  selectedNode.add(newNode);
			  selectedNode.getOp().setTables(newParentTables);
			}
		  }
		  selectedNode.setLabel("<html>"+selectedNode.getOp().toString());
		  //  Infine aggiorno il modello dell'albero e lo faccio ridisegnare
		  Project.getTree().reload(selectedNode);
		  Project.getTree().reload(newNode);
		  expand((OpNode)Project.getTree().getRoot());
		  try {
			gui.semaforo.setVerde();
			// As in insertUnaryNode, execution starts at the root and the new node's result is
			// shown.
			RAQuery.executeQueryFromNode((OpNode)Project.getTree().getRoot());
			showNodeTab (newNode);
			gui.queryWindow.setText(RAQuery.getRAQueryFromNode(newNode));
			gui.albero.setSelectionPath(new TreePath(newNode.getPath()));
		  }
		  catch (DBManagerException dbmex) {
			// Controllo se l'errore e' quello canonico dell'espressione non
			// valida ed in tal caso, illuminare il semaforo rosso
			if (dbmex.isRACaused())
			gui.semaforo.setRosso();
			gui.dialogWindow.append(dbmex.getMessage());
		  }
		  catch (RAException raex)
		  {
			gui.semaforo.setRosso();
			gui.dialogWindow.append(raex.getMessage());
		  }
		  gui.albero.repaint();
		}
		}
		catch (DBManagerException dbmex) {
		// Controllo se l'errore e' quello canonico dell'espressione non
		// valida ed in tal caso, illuminare il semaforo rosso
		if (dbmex.isRACaused())
		gui.semaforo.setRosso();
		gui.dialogWindow.append(dbmex.getMessage());
		}
	}

	/**  Modifica il nodo selezionato dell'albero tramite la dialog del suo operatore
	* e lo sostituisce con il nodo ottenuto, mantenendone posizione e figli.
	*/
	private void editSelectedNode ()
	{
	  // Identificazione del nodo, salvataggio figli ed operatore, sostituzione nodo, figli operatore, nodo selezionato
	  selectedNode     = (OpNode)gui.albero.getLastSelectedPathComponent();
	  //  Se non c'e' niente selezionato
	  if (selectedNode  == null)  return;
	  OpNode parent     = (OpNode)selectedNode.getParent();
	  // The children are saved because the replacement node starts empty. They are re-added in
	  // their original order, so the left operand stays at index 0.
	  OpNode[] childs   = null;
	  // Salvataggio dei figli attuali
	  if (selectedNode.getChildCount() == 1)
	  {
		childs = new OpNode[1];
		childs[0] = (OpNode)selectedNode.getChildAt(0);
	  }
	  else if (selectedNode.getChildCount() == 2)
	  {
		childs = new OpNode[2];
		childs[0] = (OpNode)selectedNode.getChildAt(0);
		childs[1] = (OpNode)selectedNode.getChildAt(1);
	  }
	  // Tipo dell'operatore del nodo selezionato
	  int opType = selectedNode.getOp().getType();

	  //  Salvataggio della posizione del nodo selezionato tra i figli del
	  //  proprio parent (se c'e') altrimenti -1
	  int selectedNodePosition = -1;
	  if (parent != null)
		selectedNodePosition = parent.getIndex(selectedNode);
	  OpNode newNode     = new OpNode (null, null); // Operatore vuoto

	  switch (opType)
	  {
		case RAOperator.SELECTION_OP:
		  //  Dialog di selezione
		  new SelectionOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, Project.isLoaded(),gui);
		break;
		case RAOperator.PROJECTION_OP:
		  //  Dialog di proiezione
		  new ProjectionOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, Project.isLoaded(),gui);
		break;
		case RAOperator.RENAME_OP:
		  //  Dialog di RIDENOMINAZIONE
		  new RenameOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, Project.isLoaded(),gui);
		break;
		case RAOperator.UNION_OP:
		  //  Dialog di set (per ext.)
		  new SetOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, true, Project.isLoaded(),gui);
		break;
		case RAOperator.INTERSECT_OP:
		  //  Dialog di set (per ext.)
		  new SetOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, true, Project.isLoaded(),gui);
		break;
		case RAOperator.MINUS_OP:
		  //  Dialog di set (per ext.)
		  new SetOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, true, Project.isLoaded(),gui);
		break;
		case RAOperator.NATURALJOIN_OP:
		  //  Dialog di join (per ext.)
		  new JoinOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, true, Project.isLoaded(),gui);
		break;
		case RAOperator.THETAJOIN_OP:
		  //  Dialog di join (per ext.)
		  new JoinOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, true, Project.isLoaded(),gui);
		break;
		case RAOperator.LEFTJOIN_OP:
		  //  Dialog di join (per ext.)
		  new JoinOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, true, Project.isLoaded(),gui);
		break;
		case RAOperator.RIGHTJOIN_OP:
		  //  Dialog di join (per ext.)
		  new JoinOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, true, Project.isLoaded(),gui);
		break;
		case RAOperator.FULLJOIN_OP:
		  //  Dialog di join (per ext.)
		  new JoinOperatorDialog (selectedNode, newNode, EDIT_MODE, DOWN_DIRECTION, true, Project.isLoaded(),gui);
		break;
	  }
	  //  Un dialogo che non ha prodotto l'operatore lascia com'era l'albero di un progetto
	  //  caricato; solo il primo inserimento (progetto non ancora caricato) usa il nodo vuoto
	  //  per svuotare l'albero
	  if (newNode.getOp() == null && Project.isLoaded()) return;
	  //  A questo punto, modificato l'operatore, posso spostare i figli
	  //  al nodo newNode al posto di selectedNode e rimuoverlo
	  //  Se c'era un parent, va rimosso e va reinserito il nodo nella
	  //  stessa posizione (altrimenti i figli verrebbero inseriti in coda
	  //  al genitore)
	  if (parent != null)
	  {
		parent.remove(selectedNode);
		// From here on selectedNode is the replacement node. Callers read it back through the tree
		// selection set below.
		selectedNode = newNode;
		parent.insert(selectedNode, selectedNodePosition);
	  }
	  else
	  {
		selectedNode = newNode;
		Project.getTree().setRoot(selectedNode);
	  }
	  if (childs != null)
	  {
		for (int i = 0 ; i <childs.length; i++)
		{
		  selectedNode.add(childs[i]);
		}
	  }
	  //  Infine aggiorno il modello dell'albero e lo faccio ridisegnare
	  Project.getTree().reload(selectedNode);
	  // The TreePath holds only the node itself. getLastSelectedPathComponent still returns it,
	  // which is how AscoltaModifica and a double click find the replacement.
	  gui.albero.setSelectionPath(new TreePath(selectedNode));
	  try {
		// While the project is not loaded (a first node is being created) no query runs here. The
		// inserting method runs it after setLoaded(true).
		if (Project.isLoaded()) {
		  gui.semaforo.setVerde();
		  RAQuery.executeQueryFromNode((OpNode)Project.getTree().getRoot());
		}
	  }
	  catch (DBManagerException dbmex) {
		// Controllo se l'errore e' quello canonico dell'espressione non
		// valida ed in tal caso, illuminare il semaforo rosso
		if (dbmex.isRACaused())
		gui.semaforo.setRosso();
		gui.dialogWindow.append(dbmex.getMessage());
	  }
	  catch (RAException raex)
	  {
		gui.semaforo.setRosso();
		gui.dialogWindow.append(raex.getMessage());
	  }
	  gui.albero.repaint();
	}

	/**
	 * Every branch is expanded, because scrollPathToVisible on each leaf expands all of its
	 * ancestors. The recursion depth equals the tree height.
	 */
	private void expand (OpNode node)
	{
	  if (!node.isLeaf())
	  {
		for (int i = 0; i < node.getChildCount(); i++)
		  expand((OpNode)node.getChildAt(i));
	  }
	  else
		gui.albero.scrollPathToVisible(new TreePath(node.getPath()));
	}

	public AscoltaEditorSQL getAscoltaEditorSQL()
	{
		return ascoltaEditorSQL;
	}

	public AscoltaCancellaAreaTesto getAscoltaCancellaAreaTesto()
	{
		return ascoltaCancellaAreaTesto;
	}
	public AscoltaInviaQuerySql getAscoltaInviaQuerySql()
	{
		return ascoltaInviaQuerySql;
	}
	public AscoltaInizializza getAscoltaInizializza()
	{
		return ascoltaInizializza;
	}
	public AscoltaFinestra getAscoltaFinestra()
	{
		return ascoltaFinestra;
	}

	public AscoltaExit getAscoltaExit()
	{
		return ascoltaExit;
	}

	public AscoltaNuovo getAscoltaNuovo()
	{
		return ascoltaNuovo;
	}

	public AscoltaApri getAscoltaApri()
	{
		return ascoltaApri;
	}

	public AscoltaModifica getAscoltaModifica()
	{
		return ascoltaModifica;
	}

	public AscoltaHelp getAscoltaHelp()
	{
		return ascoltaHelp;
	}

	public AscoltaTutorial getAscoltaTutorial()
	{
		return ascoltaTutorial;
	}

	public AscoltaDeleteQuery getAscoltaDeleteQuery()
	{
		return ascoltaDeleteQuery;
	}

	public AscoltaSelezioneAlbero getAscoltaSelezioneAlbero()
	{
		return ascoltaSelezioneAlbero;
	}

	public AscoltaSalva getAscoltaSalva()
	{
		return ascoltaSalva;
	}

	public AscoltaSalvaConNome getAscoltaSalvaConNome()
	{
		return ascoltaSalvaConNome;
	}

	public AscoltaTabelle getAscoltaTabelle()
	{
		return ascoltaTabelle;
	}

	public AscoltaSelezione getAscoltaSelezione()
	{
		return ascoltaSelezione;
	}

	public AscoltaProiezione getAscoltaProiezione()
	{
		return ascoltaProiezione;
	}

	public AscoltaRidenominazione getAscoltaRidenominazione()
	{
		return ascoltaRidenominazione;
	}

	public AscoltaSet getAscoltaSet()
	{
		return ascoltaSet;
	}

	public AscoltaJoin getAscoltaJoin()
	{
		return ascoltaJoin;
	}


	public AscoltaSelezioneLog getAscoltaSelezioneLog()
	{
		return ascoltaSelezioneLog;
	}

	public AscoltaQueryWindow getAscoltaQueryWindow()
	{
		return ascoltaQueryWindow;
	}

	public AscoltaComboLingua getAscoltaComboLingua()
	{
		return ascoltaComboLingua;
	}


	public AscoltaItaliano getAscoltaItaliano()
	{
		return ascoltaItaliano;
	}

	public AscoltaInglese getAscoltaInglese()
	{
		return ascoltaInglese;
	}

	public AscoltaAboutDallera getAscoltaAboutDallera()
	{
		return ascoltaAboutDallera;
	}

	public AscoltaSaveAsTable getAscoltaSaveAsTable()
	{
		return ascoltaSaveAsTable;
	}




	private class AscoltaEditorSQL implements ActionListener, MouseListener
	{
		AscoltaEditorSQL()
		{
		}
		public void actionPerformed (ActionEvent e)
		{
		}
		public void mouseClicked (MouseEvent e)
		{
		}
		public void mouseReleased (MouseEvent e)
		{
			if (e.getButton()==MouseEvent.BUTTON3){
						// AscoltaHelp reads the component name as the help page to open from this
						// menu.
						gui.helpItemEditor.setName ("help41.html");
						// The menu appears only if this press or release event is the platform popup
						// trigger.
						maybeShowPopup1(e);
						}
		}
		public void mouseEntered (MouseEvent e)
		{
		}
		public void mouseExited (MouseEvent e)
		{
		}
		public void mousePressed (MouseEvent e)
		{
			// Su X11 il menu si apre alla pressione, su Windows al rilascio.
			mouseReleased(e);
		}
	}

	private class AscoltaCancellaAreaTesto implements ActionListener
		{
			AscoltaCancellaAreaTesto(){}
			public void actionPerformed (ActionEvent e)
			{
			  // Svuotiamo l'area di testo
			  gui.editorSql.setText("");
			  // Restores the empty 10 by 6 grid and clears the row counter.
			  gui.tabellaQuery.setModel(new DefaultTableModel(10,6));
			  gui.labContaRighe.setText("");
			}
		}

	private class AscoltaInviaQuerySql implements ActionListener {
			String querySql;

			AscoltaInviaQuerySql() {}

			public void actionPerformed (ActionEvent e) {
							  try {
									if (DBManager.connected()) {
										// Only the first seven characters are compared, ignoring
										// case, with "SELECT " including the space. "select * from
										// t" runs. " SELECT" with a leading space, "SELECT\n*", or
										// text shorter than seven characters is rejected.
										String select=new String();
										querySql=gui.editorSql.getText();
										char parola[]=querySql.toCharArray();
											// Solo le query che iniziano con "SELECT " vengono eseguite
											if (parola.length>=7) {
												for (int i=0; i<7; i++) {
												   select=select+parola[i];
												}
											}
										if (select.equalsIgnoreCase("SELECT "))
											esegueSelect();
										else showError();


									}
									else showErrorConnection();
							} catch (DBManagerException dbmex) {
										gui.logWindow.append(dbmex.getMessage());
							} catch (ArrayIndexOutOfBoundsException error) {
										showError();
							}
			}

			private void esegueSelect() {
				// querySql was stored by actionPerformed just before this call.
				DBManager db= new DBManager();
				try {
					ResultSet rs= db.executeQuery(querySql);
					CachedResultSetTableModel crs= new CachedResultSetTableModel (rs);
					gui.tabellaQuery.setModel(crs);
					gui.labContaRighe.setText("<html><b><font color=blue>"+crs.getRowCount()+"</font></b>");
				}catch (DBManagerException dbmex) {
						gui.logWindow.append(dbmex.getMessage());
				}
			}

			private void showErrorConnection() {
				JOptionPane.showMessageDialog(null,
				Language.getInstance().getString("Programma_non_connesso_a_nessun_DataBase"),
				Language.getInstance().getString("Errore_Connessione"),
				JOptionPane.ERROR_MESSAGE);
		    }

			private void showError() {
				    JOptionPane.showMessageDialog(null,
					Language.getInstance().getString("Occorre_scrivere_una_query"),
					Language.getInstance().getString("Errore"),
					JOptionPane.WARNING_MESSAGE);
			}

		}

	private class AscoltaInizializza implements ActionListener
		{
						AscoltaInizializza(){}
						public void actionPerformed (ActionEvent e)
						{
						  // Inserisce lo schema di una SELECT nell'area di testo
						  gui.editorSql.setText("SELECT (  ) FROM (  )");
						}
		}

	  private class AscoltaComboLingua
		  implements ActionListener
		{
		  AscoltaComboLingua ()
		  {
		  }
		  public void actionPerformed (ActionEvent e)
		  {
			  JComboBox cb = (JComboBox)e.getSource();
			  // The selected item is stored as it is and written to disk by cambiaLingua.
			  gui.linguaDefault = (String)cb.getSelectedItem();
			  cambiaLingua();
		  }
		}

	  private class AscoltaItaliano
		  implements ActionListener
		{
		  AscoltaItaliano ()
		  {
		  }
		  public void actionPerformed (ActionEvent e)
		  {
			  gui.linguaDefault="Italiano";
			  cambiaLingua();
		  }
		}

	  private class AscoltaInglese
		  implements ActionListener
		{
		  AscoltaInglese ()
		  {
		  }
		  public void actionPerformed (ActionEvent e)
		  {
			  gui.linguaDefault="Inglese";
			  cambiaLingua();
		  }
		}

	  // Salva la lingua scelta nel file Preferences e avvisa l'utente
	  private void cambiaLingua(){
		  try {
				// FileOutputStream truncates Preferences in the working directory, so afterwards
				// the file holds only the lingua key plus the date line that Properties.store
				// writes.
				Properties pr = new Properties();
				FileOutputStream out = new FileOutputStream("Preferences");
				pr.put("lingua",gui.linguaDefault);
				pr.store(out,null);
				out.close();
		   } catch (FileNotFoundException fnfex) {
				System.out.println(fnfex.getMessage());
				} catch (Exception ex) {
				System.out.println(ex.getMessage());
			  }
			// The warning is shown even if writing failed. The language in use changes only at the
			// next start.
			JFrame frame = new JFrame();
			JOptionPane.showMessageDialog(frame, "Le modifiche avranno effetto solo al prossimo avvio dell'applicazione"
			+"\nChanges will have effect after the next program's run","Attenzione/Warning",
			JOptionPane.WARNING_MESSAGE);
	  }
	//***********************************************************
	//  Listener associati alla finestra principale
	//***********************************************************
	private static class AscoltaFinestra extends WindowAdapter
	{
		/**
		 * A static nested class has no implicit outer instance, so the Ascoltatori is passed in to
		 * reach gui.
		 */
		final Ascoltatori owner;

		AscoltaFinestra(Ascoltatori ascoltatori) {
			owner=ascoltatori;
		}

		public void windowClosing (WindowEvent e) {
		  if (Project.isLoaded()) {
				JFrame frame = new JFrame();
				// The dialog offers only Yes and No. No, or closing the dialog, exits without
				// saving; only a failed save keeps the program open.
				int n = JOptionPane.showConfirmDialog(frame,
				Language.getInstance().getString("Salvare_modifiche_apportate_al_progetto_corrente_?")
				+Language.getInstance().getString("Scegliendo_NO_tutte_modifiche_andranno_perse_!"),
				Language.getInstance().getString("Attenzione"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// A failed save keeps the program open, so the project can be saved elsewhere.
				if (n==JOptionPane.YES_OPTION && !ProjectFile.save(Project.getProjectFile())) return;
		  }
		  esci();
		}

		private void esci() {
		  try {
			// A failed disconnect is reported in the dialog window, but the program still saves
			// its settings and exits.
			DBManager.disconnect();
		  } catch (DBManagerException er) {
				owner.gui.dialogWindow.setTextVRA(Language.getInstance().getString("Errore_nella_disconnessione_dal_database"));
		  }
		  // Saves the configuration map, including LAST_PROJECT_PATH, before the JVM stops.
		  DalleRa.saveConfigSettings();
		  System.exit(0);
		}
	}
	//***********************************************************
	//  Listener associato al comando di uscita
	//***********************************************************
	public class AscoltaExit
		implements ActionListener
	{
		public void actionPerformed (ActionEvent e)
		{
		  // Without a project only a confirmation is asked. With one, Yes saves and exits, No
		  // exits, and Cancel, closing the dialog or a failed save keeps the program running.
		  if (!Project.isLoaded()) {
			// Richiede conferma per uscire.
			JFrame frame = new JFrame();
			int n = JOptionPane.showConfirmDialog(frame,
			Language.getInstance().getString("Vuoi_Uscire_davvero?"),
			Language.getInstance().getString("Conferma_uscita"),
			JOptionPane.OK_CANCEL_OPTION);
			if (n==JOptionPane.OK_OPTION) esci();
		  }
		  else {
				JFrame frame = new JFrame();
				int n = JOptionPane.showConfirmDialog(frame,
				Language.getInstance().getString("Salvare_modifiche_apportate_al_progetto_corrente_?")
				+Language.getInstance().getString("Scegliendo_NO_tutte_modifiche_andranno_perse_!"),
				Language.getInstance().getString("Attenzione"),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
				if (n==JOptionPane.YES_OPTION) {
					if (ProjectFile.save(Project.getProjectFile())) esci();
				}
				else if (n==JOptionPane.NO_OPTION)
					esci();
		  }
	    }

		private void esci() {
		  try {
			DBManager.disconnect();
		  } catch (DBManagerException er) {
				gui.dialogWindow.setTextVRA(Language.getInstance().getString("Errore_nella_disconnessione_dal_database"));
		  }
		  DalleRa.saveConfigSettings();
		  System.exit(0);
		}
	}
	//*****************************************************
	//  Listener associato all'apertura pagine di Help
	//*****************************************************
	  private class AscoltaHelp
		  implements ActionListener
		{
		  AscoltaHelp ()
		  {
		  }

		  public void actionPerformed (ActionEvent e)
		  {
			  // Il nome del componente sorgente e' la pagina di aiuto da mostrare
			  gui.paginaHelp= ((Component)e.getSource()).getName();
			  gui.showHelp(gui, null, gui.paginaHelp);
		  }
		}
	//*****************************************************
	//  Listener associato all'apertura del Tutorial
	//*****************************************************
	  private class AscoltaTutorial
		  implements ActionListener
		{
		  AscoltaTutorial ()
		  {
		  }

		  public void actionPerformed (ActionEvent e)
		  {
			  gui.showTutorial(gui, null);
		  }
		}
	//***********************************************************
	//  Listener associato alla finestra di informazioni
	//***********************************************************
	private class AscoltaAboutDallera
	  implements ActionListener
	{
	  AscoltaAboutDallera ()
	  {
	  }

	  public void actionPerformed (ActionEvent e)
	  {
		  // Loaded from a path relative to the working directory.
		  ImageIcon aboutImage = new ImageIcon("images/about.jpg");
		  JOptionPane.showMessageDialog(gui, Language.getInstance().getString("versione")+
		    Language.getInstance().getString("Ultima_Modifica")+
			Language.getInstance().getString("Realizzato_da")+
			Language.getInstance().getString("Realizzatori"),
			Language.getInstance().getString("Info_DalleRa"),
			JOptionPane.INFORMATION_MESSAGE, aboutImage);
	  }
	}

	  //***********************************************************
	  //  Listener associati al pulsante del toolbar Delete Query
	  //***********************************************************
	  private class AscoltaDeleteQuery
		implements ActionListener
	  {

		AscoltaDeleteQuery ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
		  if (Project.isLoaded())
		  {
			//  Dichiarazioni di variabili
			OpNode        selectedNode,
						  parent;

			// These locals shadow the outer selectedNode field, so deleting leaves that field
			// untouched.
			OpNode []     childs;
			int           selectedNodePosition;
			JFrame        frame;
			int           scelta;
			//  Acquisisco il nodo selezionato dall'albero e lo memorizzo in selectedNode
			//  E' nodo null se niente e' selezionato nel JTree
			selectedNode     =(OpNode)gui.albero.getLastSelectedPathComponent();
			//  Se non c'e' niente selezionato
			if (selectedNode  == null) {
			  JOptionPane.showMessageDialog(null,
			  Language.getInstance().getString("Occorre_selezionare_un_nodo_per_eliminarlo"),
			  Language.getInstance().getString("Errore"),
			  JOptionPane.WARNING_MESSAGE);
			  return;
			}
			parent           = (OpNode)selectedNode.getParent();
			childs           = null;
			if (selectedNode.getChildCount() == 1) {
			  childs = new OpNode[1];
			  childs[0] = (OpNode)selectedNode.getChildAt(0);
			}
			else if (selectedNode.getChildCount() == 2) {
			  childs = new OpNode[2];
			  childs[0] = (OpNode)selectedNode.getChildAt(0);
			  childs[1] = (OpNode)selectedNode.getChildAt(1);
			}
			selectedNodePosition = -1;
			if (parent != null)
			  selectedNodePosition = parent.getIndex(selectedNode);

			// Controllo se il nodo selezionato e' unario o binario
			if (selectedNode.getOp().getArgSize()==1) {
			  // Controllo se il nodo selezionato e' il nodo radice
			  if (selectedNode.isRoot()) {
				// Se gli operandi della radice sono solo tabelle l'albero viene svuotato
				if (selectedNode.getOp().isLastOp())  {
					// Deleting a root whose operands are all tables empties the project. The save
					// and edit actions are switched off together with the views.
					gui.queryWindow.setText("");
					gui.tabelleNodi.setModel(new DefaultTableModel(10,6));
					gui.salvafile.setEnabled(false);
					gui.saveProject.setEnabled(false);
					gui.saveAsProject.setEnabled(false);
					gui.modificaNodo.setEnabled(false);
					gui.deleteQuery.setEnabled(false);
					Project.clearTree();
					System.out.println("con 1\n");
				}
				// Altrimenti il nodo successivo assume la condizione di nuova radice
				else {
					((OpNode)selectedNode.getChildAt(0)).setParent(null);
					Project.getTree().setRoot((OpNode)selectedNode.getChildAt(0));
				}

			  }
			  else {
				// Se l'operando del nodo e' una tabella, la tabella passa al padre
				// dal lato in cui si trovava il nodo eliminato
				if (selectedNode.getOp().isLastOp()) {
						// The tables are read before the node is removed. The label is rebuilt
						// afterwards because its text comes from the parent's operator, which has
						// just changed.
						String[] tablesSelectedNode=selectedNode.getOp().getTables();
						String[] tablesParent=parent.getOp().getTables();
						// The table of the removed node goes into the parent slot that the node
						// occupied. If the parent's left operand is a table, the node was its
						// right operand (slot 1). If the parent's right operand is a table, the
						// node was its left operand (slot 0). Otherwise the slot equals the child
						// index: deleting child 1 of a join with two child nodes fills slot 1.
						if (parent.getOp().isLastOpLeft())
							tablesParent[1]=tablesSelectedNode[0];
						else if (parent.getOp().isLastOpRight())
							tablesParent[0]=tablesSelectedNode[0];
						else
							tablesParent[selectedNodePosition]=tablesSelectedNode[0];
						parent.remove(selectedNode);
						parent.getOp().setTables(tablesParent);
						parent.setLabel("<html>"+parent.getOp().toString());
				}
				// Altrimenti il figlio del nodo selezionato va in sostituzione a quest'ultimo
				else {
					parent.remove(selectedNode);
					// The only child takes the deleted node's index, which keeps the parent's
					// left/right order.
					parent.insert((OpNode)selectedNode.getChildAt(0),selectedNodePosition);
				}
			  }
			}
			else {
			  // Controllo se il nodo selezionato e' il nodo radice
			  if (selectedNode.isRoot()) {
				// Se gli operandi della radice sono solo tabelle l'albero viene svuotato
				if (selectedNode.getOp().isLastOp())  {
					gui.queryWindow.setText("");
					gui.tabelleNodi.setModel(new DefaultTableModel(10,6));
					gui.salvafile.setEnabled(false);
					gui.saveProject.setEnabled(false);
					gui.saveAsProject.setEnabled(false);
					gui.modificaNodo.setEnabled(false);
					gui.deleteQuery.setEnabled(false);
					Project.clearTree();
					System.out.println("con 2\n");
				}
				// Se un solo operando e' un nodo, questo diventa la nuova radice
				else if (selectedNode.getOp().isLastOpLeft()) {
					((OpNode)selectedNode.getChildAt(0)).setParent(null);
					Project.getTree().setRoot((OpNode)selectedNode.getChildAt(0));
				}
				else if (selectedNode.getOp().isLastOpRight()) {
					((OpNode)selectedNode.getChildAt(0)).setParent(null);
					Project.getTree().setRoot((OpNode)selectedNode.getChildAt(0));
				}
				// Altrimenti visto che il nodo e' binario, posso scegliere se selezionare
				// l'operando destro o sinistro del nodo come nuova radice.
				else {
					// Both operands are nodes. The chosen child becomes the root and the other
					// subtree is discarded. Closing the dialog (-1) returns with the tree
					// unchanged.
					frame=new JFrame();
					Object options[] = { Language.getInstance().getString("sinistro"), Language.getInstance().getString("destro") };
				    int answer=JOptionPane.showOptionDialog(frame,
													  Language.getInstance().getString("Scegliere_quale_dei_due_figli_del_nodo_rendere_nuova_radice_dell'albero"),
													  Language.getInstance().getString("Scelta_nodo"),
													  JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
					if (answer==0) {
						((OpNode)selectedNode.getChildAt(0)).setParent(null);
						Project.getTree().setRoot((OpNode)selectedNode.getChildAt(0));
					}
					else if (answer==1) {
						((OpNode)selectedNode.getChildAt(1)).setParent(null);
						Project.getTree().setRoot((OpNode)selectedNode.getChildAt(1));
					}
					else return;
				}
			  }
			  // Nodo binario non radice: si chiede quale operando collegare al nodo genitore
			  else {
				// The chosen operand replaces the node in its parent and the other operand is
				// discarded. A table moves into the parent's table slots. A node takes the deleted
				// node's child index. Closing the dialog returns without changes.
				frame=new JFrame();
				Object options[] = { Language.getInstance().getString("sinistro"), Language.getInstance().getString("destro") };
				scelta=JOptionPane.showOptionDialog(frame,
													  Language.getInstance().getString("Scegliere_quale_dei_due_operandi_del_nodo_collegare_al_nodo_genitore"),
													  Language.getInstance().getString("Scelta_nodo/tabella"),
													  JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				// Collego a sinistra
				if (scelta==0) {

					//se op contiene ultima operazione
					if (selectedNode.getOp().isLastOp()) {
							String[] tablesSelectedNode=selectedNode.getOp().getTables();
							String[] tablesParent=parent.getOp().getTables();
							if (parent.getOp().isLastOpLeft())
								tablesParent[1]=tablesSelectedNode[0];
							else if (parent.getOp().isLastOpRight())
								tablesParent[0]=tablesSelectedNode[0];
							else
								tablesParent[selectedNodePosition]=tablesSelectedNode[0];
							parent.remove(selectedNode);
							parent.getOp().setTables(tablesParent);
							parent.setLabel("<html>"+parent.getOp().toString());
					}
					//se l'operando sinistro e' una tabella
					else if (selectedNode.getOp().isLastOpLeft()) {
							String[] tablesSelectedNode=selectedNode.getOp().getTables();
							String[] tablesParent=parent.getOp().getTables();
							if (parent.getOp().isLastOpLeft())
								tablesParent[1]=tablesSelectedNode[0];
							else if (parent.getOp().isLastOpRight())
								tablesParent[0]=tablesSelectedNode[0];
							else
								tablesParent[selectedNodePosition]=tablesSelectedNode[0];
							parent.remove(selectedNode);
							parent.getOp().setTables(tablesParent);
							parent.setLabel("<html>"+parent.getOp().toString());
					}
					else if (selectedNode.getOp().isLastOpRight()) {
							// The left operand is a node and the right one is a table, so the left
							// subtree is the only child, at index 0.
							parent.remove(selectedNode);
							parent.insert((OpNode)selectedNode.getChildAt(0),selectedNodePosition);
					}
					// Altrimenti si imposta normalmente: il figlio del nodo selezionato va in sostituzione a quest'ultimo
					else {
						parent.remove(selectedNode);
						parent.insert((OpNode)selectedNode.getChildAt(0),selectedNodePosition);
					}

				}
				// Altrimenti collego a destra
				else if (scelta==1) {

					// Se op contiene ultima operazione
					if (selectedNode.getOp().isLastOp()) {
							String[] tablesSelectedNode=selectedNode.getOp().getTables();
							String[] tablesParent=parent.getOp().getTables();
							// Same placement as in the left case, but it uses the node's right
							// table, slot 1.
							if (parent.getOp().isLastOpLeft())
								tablesParent[1]=tablesSelectedNode[1];
							else if (parent.getOp().isLastOpRight())
								tablesParent[0]=tablesSelectedNode[1];
							else
								tablesParent[selectedNodePosition]=tablesSelectedNode[1];
							parent.remove(selectedNode);
							parent.getOp().setTables(tablesParent);
							parent.setLabel("<html>"+parent.getOp().toString());
					}
					// Se l'operando sinistro e' una tabella, il figlio prende il posto del nodo
					else if (selectedNode.getOp().isLastOpLeft()) {
							// The left operand is a table, so the right operand is the only child,
							// at index 0.
							parent.remove(selectedNode);
							parent.insert((OpNode)selectedNode.getChildAt(0),selectedNodePosition);
					}
					// Se l'operando destro e' una tabella
					else if (selectedNode.getOp().isLastOpRight()) {
							String[] tablesSelectedNode=selectedNode.getOp().getTables();
							String[] tablesParent=parent.getOp().getTables();
							if (parent.getOp().isLastOpLeft())
								tablesParent[1]=tablesSelectedNode[1];
							else if (parent.getOp().isLastOpRight())
								tablesParent[0]=tablesSelectedNode[1];
							else
								tablesParent[selectedNodePosition]=tablesSelectedNode[1];
							parent.remove(selectedNode);
							parent.getOp().setTables(tablesParent);
							parent.setLabel("<html>"+parent.getOp().toString());
					}
					// Altrimenti si imposta normalmente: il figlio destro del nodo selezionato va in sostituzione a quest'ultimo
					else {
						parent.remove(selectedNode);
						// Both operands are nodes; the right one is child 1.
						parent.insert((OpNode)selectedNode.getChildAt(1),selectedNodePosition);
					}

				}
				else return;
			  }
			}

			// The whole model is reloaded from the root, because the root itself may have changed,
			// and is set on the JTree again.
			Project.getTree().reload((OpNode)Project.getTree().getRoot());
			gui.albero.setModel(Project.getTree());
			expand((OpNode)Project.getTree().getRoot());
			if (Project.isLoaded()) {
			  // Riesegue la query dalla radice e ne mostra il risultato
			  try {
				gui.semaforo.setVerde();
				RAQuery.executeQueryFromNode((OpNode)Project.getTree().getRoot());
				showNodeTab ((OpNode)Project.getTree().getRoot());
				gui.queryWindow.setText(RAQuery.getRAQueryFromNode((OpNode)Project.getTree().getRoot()));
				gui.albero.setSelectionPath(new TreePath(((OpNode)Project.getTree().getRoot()).getPath()));
			  }
			  catch (DBManagerException dbmex) {
				// Controllo se l'errore e' quello canonico dell'espressione non
				// valida ed in tal caso, illuminare il semaforo rosso
				if (dbmex.isRACaused())
				gui.semaforo.setRosso();
				gui.dialogWindow.append(dbmex.getMessage());
			  }
			  catch (RAException raex)
			  {
				gui.semaforo.setRosso();
				gui.dialogWindow.append(raex.getMessage());
			  }
			}
			gui.albero.repaint();
		  }
		}
	  }
	 //***********************************************************
	  // Listener associato al pannello di testo di query
	  //***********************************************************
	  private class AscoltaQueryWindow
		implements MouseListener, MouseMotionListener
	  {
		AscoltaQueryWindow ()
		{
		}
		public void mouseReleased (MouseEvent me)
		{
		   if (me.getButton() == me.BUTTON3)
		   {
				// pagine di help associate alle voci del menu
				gui.popUpMenuItem1Query.setName("help42.html");
				gui.popUpMenuItem2Query.setName("help15.html");
				gui.popUpMenuItem3Query.setName("help17.html");
				gui.popUpMenuItem4Query.setName("help14.html");
				gui.popUpMenuItem5Query.setName("help13.html");
				gui.popUpMenuItem6Query.setName("help16.html");
				maybeShowPopupQuery(me);
			}
		}

		public void mouseClicked(MouseEvent me)
		{
			if (Project.isLoaded()) {
				String selText="";
				String queryText="";
				// viewToModel turns the pointer position into a document offset in queryWindow.
				// The bracket scans below treat document offset p as index p-1 of the plain query
				// text, so the plain query must line up with the displayed text, one position
				// behind it. For example, a ')' under the pointer at offset 10 is index 9 of
				// queryText, and the backward scan starts at index 8.
				int selStartPos= gui.queryWindow.viewToModel(new Point(me.getX(), me.getY()));
				try {
						OpNode node=(OpNode)gui.albero.getLastSelectedPathComponent();
						if (node==null) return;
						queryText=RAQuery.getPlainRAQueryFromNode(node);

						// If the offset lies outside the document, getText throws, selText stays
						// empty and the current selection is left as it is.
						selText= gui.queryWindow.getText(selStartPos, 1);

				}
				catch (BadLocationException e) { }
				int bracketNumber;
				int currentPos;
				boolean bracketNotFound;
				if (selText.equals(")")) {
					// Cerca all'indietro la parentesi aperta corrispondente
					bracketNumber=1;
					// Both scans assume every bracket in the plain query has a partner.
					// bracketNumber counts the brackets still open, starting at 1 for the clicked
					// one, and the loop stops when it drops to 0.
					currentPos= selStartPos-1;
					bracketNotFound=true;
					while (bracketNotFound) {
							if (queryText.charAt(currentPos-1)==')') bracketNumber++;
							if (queryText.charAt(currentPos-1)=='(') bracketNumber--;
							if (bracketNumber==0) bracketNotFound=false;

							currentPos--;
					}
					// When the loop ends, currentPos is the plain-query index of the match, so
					// currentPos+1 is its document offset.
					gui.queryWindow.select(currentPos+1, currentPos+2);
				}
				else if (selText.equals("(")) {
					// Cerca in avanti la parentesi chiusa corrispondente
					bracketNumber=1;
					currentPos= selStartPos+1;
					bracketNotFound=true;
					while (bracketNotFound) {
							if (queryText.charAt(currentPos-1)=='(') bracketNumber++;
							else if (queryText.charAt(currentPos-1)==')') bracketNumber--;
							if (bracketNumber==0) bracketNotFound=false;

							currentPos++;
					}
					// Here currentPos has moved two past the plain-query index of the match, so
					// currentPos-1 is its document offset.
					gui.queryWindow.select(currentPos-1, currentPos);

				}
				else if (!selText.equals("")) {
					// Any other character clears the highlight left by an earlier match.
					gui.queryWindow.select(0, 0);
				}
			}
		}
		public void mouseEntered(MouseEvent me)
		{
		}
		public void mouseExited(MouseEvent me)
		{
			gui.queryWindow.select(0, 0);
		}
		public void mousePressed(MouseEvent me)
		{
			// Su X11 il menu si apre alla pressione, su Windows al rilascio.
			mouseReleased(me);
		}
		public void mouseDragged(MouseEvent me)
		{
		}
		public void mouseMoved(MouseEvent me)
		{
		  // Moving the pointer runs the same matching as a click, so brackets are highlighted on
		  // hover.
		  mouseClicked(me);
		}

	  }
	//***********************************************************
	  // Listener associati all'albero
	  //***********************************************************
	  private class AscoltaSelezioneAlbero
		implements MouseListener, TreeSelectionListener
	  {
		AscoltaSelezioneAlbero ()
		{
		}

		/**  Visualizza nell'area tabelle i dati del nodo specificato nel parametro
		* e la sua query nella finestra di query
		*/
		private void showNodeSelection (OpNode node)
		{
			 if(node != null){
			// Cerco l'oggetto CachedResultSetTableModel associato al nodo
			// E poi lo uso per visualizzare il ResultSet in gui.tabelleNodi
				showNodeTab (node);
				 gui.queryWindow.setText(RAQuery.getRAQueryFromNode(node));
			 }
		  }
		public void valueChanged (TreeSelectionEvent e)
		{
		  if (Project.isLoaded()) {
				showNodeSelection((OpNode)gui.albero.getLastSelectedPathComponent());
		  }
		}
		public void mouseReleased (MouseEvent me)
		{
		  if (me.getButton() == me.BUTTON3)
		  {
			// pagine di help associate alle voci del menu
			gui.popUpMenuItem1.setName("help21.html");
			gui.popUpMenuItem2.setName("help22.html");
			gui.popUpMenuItem3.setName("help24.html");
			gui.popUpMenuItem4.setName("help15.html");
			gui.popUpMenuItem5.setName("help17.html");
			gui.popUpMenuItem6.setName("help14.html");
			gui.popUpMenuItem7.setName("help13.html");
			gui.popUpMenuItem8.setName("help16.html");
			maybeShowPopup(me);
		  }
		}
		public void mouseClicked (MouseEvent me)
		{

			 if (Project.isLoaded()) {

				  // A click outside any row clears the selection and empties the query, the table
				  // and the counter.
				  if (gui.albero.getPathForLocation(me.getX(), me.getY())==null) {
						gui.albero.clearSelection();
						//Svuoto la gui per nessun nodo selezionato
						gui.queryWindow.setText("");
						gui.tabelleNodi.setModel (new DefaultTableModel(1,1));
						gui.labContaRigheTab.setText("");
				  }
				  else {
					OpNode node =(OpNode) gui.albero.getPathForLocation(me.getX(), me.getY()).getLastPathComponent();
					  expand((OpNode)gui.albero.getModel().getRoot());
					  gui.albero.repaint();
					if (me.getClickCount()==1)
					{
						showNodeSelection(node);
					}
					else if (me.getClickCount()==2)
					{
					  // A double click edits the node. The node is then read again from the
					  // selection, because editing replaces it.
					  editSelectedNode();
					  node =(OpNode)gui.albero.getLastSelectedPathComponent();
					  showNodeSelection(node);
					}
					expand((OpNode)gui.albero.getModel().getRoot());
				    gui.albero.repaint();
				 }
			 }
		}

		public void mouseEntered (MouseEvent me)
		{
		}
		public void mouseExited (MouseEvent me)
		{
		}
		public void mousePressed (MouseEvent me)
		{
			// Su X11 il menu si apre alla pressione, su Windows al rilascio.
			mouseReleased(me);
		}
	  }
	  //***********************************************************
	//  Listener associati alla selezione di una tabella del database
	//***********************************************************
	  private class AscoltaTabelle
	  implements ChangeListener
		{

		AscoltaTabelle ()
		{
		}

		public void stateChanged (ChangeEvent event)
		{
		  if (gui.tabellaDB.getTabCount() > 0) {
			// Ottengo l'indice della tab selezionata
			int selectedTabIndex = gui.tabellaDB.getSelectedIndex();
			// -1 when no tab is selected.
			if (selectedTabIndex < 0) return;
			// Ottengo il titolo
			String titleAt = gui.tabellaDB.getTitleAt(selectedTabIndex);
			// Creo la SELECT *, la cui esecuzione restituisce un ResultSet
			try {
			  // The tab title is a table name taken from DBManager.getTables() when the tab list
			  // was built. It is placed directly in the SQL text.
			  ResultSet rset = DBManager.executeQuery ("SELECT * FROM "+titleAt);
			  CachedResultSetTableModel crs = new CachedResultSetTableModel (rset);
			  gui.tabella.setModel   (crs);
			}
			catch (DBManagerException dbmex) {
			  // Controllo se l'errore e' quello canonico dell'espressione non
			  // valida ed in tal caso, illuminare il semaforo rosso
			  if (dbmex.isRACaused())
			  gui.semaforo.setRosso();
			  gui.dialogWindow.append(dbmex.getMessage());
			  gui.logWindow.append(dbmex.getMessage());
			}
		  }
		}
	  }
	//***********************************************************
	//  Filtro per i file di progetto DalleRa
	//***********************************************************
	private static class FiltroVRA extends FileFilter
	{
		final Ascoltatori owner;

		FiltroVRA(Ascoltatori ascoltatori) {
			owner=ascoltatori;
		}

		public String getDescription()
		{
		  return "File di DalleRa (*.vra)";
		}
		public boolean accept (File file)
		{
		  // Directories are accepted so the chooser can navigate into them.
		  if (file.isDirectory())
		  {
			return true;
		  }
		  String nome = file.getName();
		  // The text after the last dot is compared case-sensitively: "q.vra" passes, "q.VRA" does
		  // not. With no dot, lastIndexOf gives -1 and the whole name is compared.
		  String ext = nome.substring(nome.lastIndexOf(".")+1, nome.length());
		  return ext.equals("vra");
		}
	}
	//***********************************************************
	//  Listener associato alla dialog di nuovo progetto
	//***********************************************************
	private class AscoltaNuovo
	  implements ActionListener
	{
	  AscoltaNuovo ()
	  {
	  }

	  public void actionPerformed (ActionEvent e)
	  {
		  // Yes saves and then starts a new project, No discards the current one, and Cancel,
		  // closing or a failed save keeps it. The title and tree are refreshed in every case.
		  if (!Project.isLoaded()) {
			new NewProject(gui);
		  }
		  else {
				JFrame frame = new JFrame();
				int n = JOptionPane.showConfirmDialog(frame,
				Language.getInstance().getString("Salvare_modifiche_apportate_al_progetto_corrente_?")
				+Language.getInstance().getString("Scegliendo_NO_tutte_modifiche_andranno_perse_!"),
				Language.getInstance().getString("Attenzione"),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
				if (n==JOptionPane.YES_OPTION) {
					if (ProjectFile.save(Project.getProjectFile())) new NewProject(gui);
				}
				else if (n==JOptionPane.NO_OPTION)
					new NewProject(gui);
		  }
		  gui.setTitle(Language.getInstance().getString("versione")+" - "+Project.getTitle());
		  gui.albero.setModel(Project.getTree());
		  gui.albero.repaint();
		}


	}
	//***********************************************************
	//  Listener associati all'OpenDialog del JMenu
	//***********************************************************
	private class AscoltaApri
	  implements ActionListener
	{
	  AscoltaApri ()
	  {
	  }

	  public void actionPerformed (ActionEvent e)
	  {
		// Cancel or closing the save prompt aborts opening, as does a failed save; No goes on
		// without saving.
		if (Project.isLoaded()) {
				JFrame frame = new JFrame();
				int n = JOptionPane.showConfirmDialog(frame,
				Language.getInstance().getString("Salvare_modifiche_apportate_al_progetto_corrente_?")
				+Language.getInstance().getString("Scegliendo_NO_tutte_modifiche_andranno_perse_!"),
				Language.getInstance().getString("Attenzione"),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
				if (n==JOptionPane.YES_OPTION) {
					if (!ProjectFile.save(Project.getProjectFile())) return;
				}
				else if (n==JOptionPane.CANCEL_OPTION || n==JOptionPane.CLOSED_OPTION) return;
		}
		// Before any project is opened the key is absent, and the chooser starts in the user's
		// default directory.
		JFileChooser apriFile = new JFileChooser((String)DalleRa.cfgMap.get("LAST_PROJECT_PATH")); // Parte dall'ultima cartella usata
		apriFile.setFileFilter(new FiltroVRA(Ascoltatori.this));
		int scelta = apriFile.showOpenDialog(gui);
		if (scelta==JFileChooser.APPROVE_OPTION)
		{
		  // These steps mirror openStartingProject; keep the two in step when changing either.
		  try {
			File fileName=apriFile.getSelectedFile();
			ProjectFile projectFile= ProjectFile.load(fileName.getAbsolutePath());
			// Se il DB non esiste alla stessa posizione di quando e' stato creato
			// ma si trova nella cartella corrente, aggiorna il nome del DB presente sul progetto
			File checkedDBFile=new File(projectFile.getDBFileName());
			if(!checkedDBFile.exists()) {
				checkedDBFile= new File (checkedDBFile.getName());
				// Se il DB non esiste segnalo l'errore
				if(!checkedDBFile.exists()) {
					  throw new DBManagerException(LogManager.prepareMsg(Language.getInstance().getString("Errore_DB_db_file_mancante"), true));
				}
				else {
					// Se il DB e' presente chiede se aggiornare il progetto
					int n = JOptionPane.showConfirmDialog(
						new JFrame(),
						Language.getInstance().getString("DB_cambiato_di_posizione_aggiornare_?")
						+Language.getInstance().getString("Scegliendo_SI_il_progetto_viene_aggiorn_al_salvataggio"),
						Language.getInstance().getString("Attenzione"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						// DEFAULT_OPTION equals CLOSED_OPTION (-1), so closing the dialog also
						// cancels opening.
						if (n==JOptionPane.NO_OPTION || n==JOptionPane.DEFAULT_OPTION) return ;
				}
			}

			gui.dialogWindow.setTextVRA("");
			gui.logWindow.setTextVRA("");
			projectFile.setDBFileName(checkedDBFile.getAbsolutePath());
			DBManager.connect (
			  projectFile.getDBDriver(),
			  new File (projectFile.getDBFileName()),
			  projectFile.getDBUrl(),
			  projectFile.getDBTemptabPrefix() );

			Project.setProjectFile(projectFile);
			gui.salvafile.setEnabled(true);
			gui.saveProject.setEnabled(true);
			gui.saveAsProject.setEnabled(true);
			gui.modificaNodo.setEnabled(true);
			gui.deleteQuery.setEnabled(true);
			gui.opUnario.setEnabled(true);
			gui.opBinario.setEnabled(true);
			gui.modificaOp.setEnabled(true);
			gui.eliminaOp.setEnabled(true);
			gui.saveAsTable.setEnabled(true);
			gui.queryWindow.setText("");

			gui.tabelleNodi.setModel(new DefaultTableModel(10,6));
			gui.dialogWindow.setTextVRA(LogManager.prepareMsg(Language.getInstance().getString("Il_programma_è_connesso_al_Database..."),false));
			gui.logWindow.setTextVRA   (LogManager.prepareMsg(Language.getInstance().getString("Il_programma_è_connesso_al_Database..."),false));
			gui.setTitle(Language.getInstance().getString("versione")+" - "+Project.getTitle());
			String fileWithPath= fileName.getAbsolutePath();
			// Drops the file name and its separator. For /data/proj/q.vra it strips 5 + 1
			// characters and keeps /data/proj.
			DalleRa.cfgMap.put("LAST_PROJECT_PATH",fileWithPath.substring(0,fileWithPath.length()-fileName.getName().length()-1));
			// Aggiorna la lista tabelle in tabellaDB
						gui.tabellaDB.removeAll();
						Set dbTables=DBManager.getTables();
						Iterator itr= dbTables.iterator();
						while (itr.hasNext()) {
							String name= (String)itr.next();
								gui.tabellaDB.addTab(name, null);
								gui.tabellaDB.setComponentAt(0, gui.panTabelleDB);
						}
			if (Project.isLoaded()) {
			  gui.semaforo.setVerde();
			  RAQuery.executeQuery ();
			}
		  }
		  catch (DBManagerException dbmex) {
			// Controllo se l'errore e' quello canonico dell'espressione non
			// valida ed in tal caso, illuminare il semaforo rosso
			if (dbmex.isRACaused())
			gui.semaforo.setRosso();
			gui.dialogWindow.append(dbmex.getMessage());
			gui.logWindow.append(dbmex.getMessage());
		  }
		  catch (RAException raex)
		  {
			gui.semaforo.setRosso();
			gui.dialogWindow.append(raex.getMessage());
		  }

		gui.albero.setModel(Project.getTree());
		gui.albero.repaint();

		expand((OpNode)Project.getTree().getRoot());

		}
	  }
	}
	//***********************************************************
	//  Listener associato al salvataggio del progetto
	//***********************************************************
	  private class AscoltaSalva
		  implements ActionListener
	  {
		AscoltaSalva ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
		  if (!Project.isLoaded())
		  {
			JOptionPane.showMessageDialog(gui,
			  Language.getInstance().getString("Impossibile_salvare_un_progetto_senza_query_definite_!"),
			  Language.getInstance().getString("Impossibile_salvare"),
			  JOptionPane.WARNING_MESSAGE);
		  }
		  else
		  {
			ProjectFile.save (Project.getProjectFile());
		  }
		}
	  }
	//***********************************************************
	//  Listener associato al salvataggio del progetto con nome
	//***********************************************************
	  private class AscoltaSalvaConNome
		  implements ActionListener
	  {
		AscoltaSalvaConNome ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
		  if (!Project.isLoaded())
		  {
			JOptionPane.showMessageDialog(gui,
			  Language.getInstance().getString("Impossibile_salvare_un_progetto_senza_query_definite_!"),
			  Language.getInstance().getString("Impossibile_salvare"),
			  JOptionPane.WARNING_MESSAGE);
		  }
		  else
		  {
			JFileChooser salvaFile = new JFileChooser((String)DalleRa.cfgMap.get("LAST_PROJECT_PATH"));
			String nomeFileWOExt = new File(Project.getFileName()).getName();
			// Removes the last four characters, the ".vra" extension, so the chooser proposes the
			// bare name: "q.vra" becomes "q".
			nomeFileWOExt = nomeFileWOExt.substring(0, nomeFileWOExt.length()-4);
			salvaFile.setSelectedFile(new File(nomeFileWOExt));
			salvaFile.setDialogTitle(Language.getInstance().getString("Salva_con_nome"));
			salvaFile.setFileFilter(new FiltroVRA(Ascoltatori.this));
			int scelta = salvaFile.showSaveDialog(gui);
			boolean overwrite;
			if (scelta == JFileChooser.APPROVE_OPTION)
			{
				overwrite=false;
				// Loops until the target does not exist or overwriting is confirmed. Declining
				// reopens the chooser, and cancelling it leaves without saving.
				do {
				  // ".vra" is appended to whatever name was chosen.
				  File saveFileWExt = new File(salvaFile.getSelectedFile().getAbsolutePath()+".vra");
				  if (saveFileWExt.exists()) {
						JFrame frame = new JFrame();
						int n = JOptionPane.showConfirmDialog(frame,
						Language.getInstance().getString("Il_file_esiste_già.\n")+
						Language.getInstance().getString("Sovrascrivere_il_file_esistente_?\n"),
						Language.getInstance().getString("Attenzione"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					    if (n==JOptionPane.YES_OPTION) overwrite=true;
						else {
							  scelta = salvaFile.showSaveDialog(gui);
							  if (scelta==JFileChooser.APPROVE_OPTION) {
							  }
							  else return;
						}

				  }
				  else
					  overwrite=true;

				} while (!overwrite);

				try {
					String fileWithPath= salvaFile.getSelectedFile().getAbsolutePath();
					// Same stripping of the file name and separator as in AscoltaApri.
					DalleRa.cfgMap.put("LAST_PROJECT_PATH",fileWithPath.substring(0,fileWithPath.length()-salvaFile.getSelectedFile().getName().length()-1));
					// The file name changes before saving, so ProjectFile.save writes the new file
					// and the title is rebuilt afterwards.
					Project.setFileName(salvaFile.getSelectedFile().getAbsolutePath()+".vra");
					ProjectFile.save (Project.getProjectFile());
					gui.setTitle(Language.getInstance().getString("versione")+" - "+Project.getTitle());
					}
					catch (Exception x) {
							 System.out.println("errore");
					}
			}
		  }
		}
	  }
	//***********************************************************
	  // Listener associati al pulsante del toolbar Modifica
	  //***********************************************************
	  private class AscoltaModifica
		implements ActionListener
	  {

		AscoltaModifica ()
		{
		}
		public void actionPerformed (ActionEvent e)
		{
		  if (Project.isLoaded())
		  {
			//  Dichiarazioni di variabili
			OpNode selectedNode,
			node;
			//  Acquisisco il nodo selezionato dall'albero e lo memorizzo in selectedNode
			//  E' nodo null se niente e' selezionato nel JTree
			selectedNode     = (OpNode)gui.albero.getLastSelectedPathComponent();
			if (selectedNode  == null) {
			  JOptionPane.showMessageDialog(null,
			  Language.getInstance().getString("Occorre_selezionare_un_nodo_per_modificarlo"),
			  Language.getInstance().getString("Errore"),
			  JOptionPane.WARNING_MESSAGE);
			  return;
			}
			editSelectedNode();
			// editSelectedNode replaced the node, so it is read again from the selection.
			node=(OpNode)gui.albero.getLastSelectedPathComponent();
			// Cerco l'oggetto CachedResultSetTableModel associato al nodo
			// E poi lo uso per visualizzare il ResultSet in tableModel
			showNodeTab (node);
				 gui.queryWindow.setText(RAQuery.getRAQueryFromNode(node));
		  }
		}

	  }
	//***********************************************************
    //  Listener associati alle dialog di inserimento op. unari
	//***********************************************************


	  private class AscoltaSelezione
		implements ActionListener
	  {
		AscoltaSelezione ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
		  insertUnaryNode (RAOperator.SELECTION_OP);
		}
	  }

	  private class AscoltaProiezione
		implements ActionListener
	  {

		AscoltaProiezione ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
		  insertUnaryNode (RAOperator.PROJECTION_OP);
		}
	  }


	  private class AscoltaRidenominazione
		implements ActionListener
	  {

		AscoltaRidenominazione ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
			insertUnaryNode (RAOperator.RENAME_OP);
		}
	  }

	//***********************************************************
    //  Listener associati alle dialog di inserimento op. binari
	//***********************************************************

	  private class AscoltaSet
		implements ActionListener
	  {
		AscoltaSet ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
		  insertBinaryNode (RAOperator.UNION_OP);
		}
	  }

	  private class AscoltaJoin
		implements ActionListener
	  {
		AscoltaJoin ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
		  insertBinaryNode (RAOperator.NATURALJOIN_OP);
		}
	  }


	  //***********************************************************
		// Listener associati al pulsante di Log
	  //***********************************************************
	  private class AscoltaSelezioneLog
		implements ActionListener
	  {
		AscoltaSelezioneLog ()
		{
		}
		public void actionPerformed (ActionEvent e)
		{
		  if (gui.semaforo.isRosso())
		  {
			// Seleziona l'ultimo messaggio, che inizia con '@'
			gui.dialogWindow.requestFocus();
			gui.dialogWindow.selectAll();
			// This is the text of the whole dialog window. The last '@' marks where the latest
			// message starts, and that message is selected up to the end.
			String s = gui.dialogWindow.getSelectedText();
			gui.dialogWindow.select(s.lastIndexOf("@"), s.length());

		  }
		  else
			gui.dialogWindow.select(0,0);
		}
	  }

	  //***********************************************************
	  //  Listener associati all'operazione di SaveAsTable
	  //***********************************************************
	  private class AscoltaSaveAsTable
		implements ActionListener
	  {

		AscoltaSaveAsTable ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
		  // A red light means the last execution failed, so no result set is offered for saving.
		  if (Project.isLoaded() && !gui.semaforo.isRosso())
		  {
			//  Dichiarazioni di variabili
			OpNode        selectedNode;
			//  Acquisisco il nodo selezionato dall'albero e lo memorizzo in selectedNode
			//  E' nodo null se niente e' selezionato nel JTree
			selectedNode     =(OpNode)gui.albero.getLastSelectedPathComponent();
			//  Se non c'e' niente selezionato
			if (selectedNode  == null) {
			  JOptionPane.showMessageDialog(null,
			  Language.getInstance().getString("Occorre_selezionare_un_nodo_per_salvarlo_come_tabella"),
			  Language.getInstance().getString("Errore"),
			  JOptionPane.WARNING_MESSAGE);
			  return;
			}
			try {
			  ResultSet rs= RAQuery.getRSFromNode(selectedNode);
			  new SaveResultTableDialog(gui,rs);
			}
			catch (DBManagerException dbmex) {
			  // Controllo se l'errore e' quello canonico dell'espressione non
			  // valida ed in tal caso, illuminare il semaforo rosso
			  if (dbmex.isRACaused())
				gui.semaforo.setRosso();
				gui.dialogWindow.append(dbmex.getMessage());
			}
			catch (RAException raex)
			{
			  gui.semaforo.setRosso();
			  gui.dialogWindow.append(raex.getMessage());
			}
		  }


		}
	  }


	public void maybeShowPopup(MouseEvent e) {
	  if (e.isPopupTrigger()) {
		gui.popUpMenu.show(e.getComponent(), e.getX(), e.getY());
	  }
	}

	public void maybeShowPopup1(MouseEvent e) {
		  if (e.isPopupTrigger()) {
			gui.popUpMenu1.show(e.getComponent(), e.getX(), e.getY());
		  }
	}

	public void maybeShowPopupQuery(MouseEvent e) {
		  if (e.isPopupTrigger()) {
			gui.popUpMenuQuery.show(e.getComponent(), e.getX(), e.getY());
		  }
	}

}
