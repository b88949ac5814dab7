package dallera.GUIControl;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import dallera.Language;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableField;
import dallera.database.TableSchema;
import dallera.ra2sql.RAException;
import dallera.ra2sql.RAIntersect;
import dallera.ra2sql.RAMinus;
import dallera.ra2sql.RAOperator;
import dallera.ra2sql.RAQuery;
import dallera.ra2sql.RAUnion;

// Finestra di dialogo per i comandi insiemistici unione, intersezione e differenza
public class SetOperatorDialog extends JDialog implements ActionListener
{
	// per sapere in quale modo è stato cliccato il nodo
	private static final boolean EDIT_MODE = true;  //modifica
  /**
   * INSERT_MODE is false, and the code compares it with editDirection rather than isEditing. So
   * "editDirection == INSERT_MODE" holds exactly when editDirection is false, the same value as
   * DOWN_DIRECTION.
   */
  private static final boolean INSERT_MODE = ! EDIT_MODE; //inserimento da nodo esistente
	
	private static final boolean UP_DIRECTION = true;
	private static final boolean DOWN_DIRECTION = false;
	
	private static final boolean LINK_LEFT = true;
	private static final boolean LINK_RIGHT = false;
	
	private boolean isEditing;         //indica se sto facendo inserimento o modifica
	private boolean editDirection;     //indica su quale collegamento sto inserendo l'operatore
	/**
	 * True (LINK_LEFT) means the clicked node's result feeds the left operand, so only the right
	 * operand is chosen as a table.
	 */
	private boolean selectedNodeLinkPosition; //il nodo di destinazione si trova a sinistra?
	private boolean treeValid;         //true se l'albero è corretto (utilizzata in modalita' modifica)
	private JPanel panComandi;
	private JButton conferma;
	private JButton esci;
	   
	GridBagLayout gbl;
	GridBagConstraints c;
	Container contentPane;
	Riga riga1;                       //prima tabella dell'operazione insiemistica
	Riga riga2;                       //seconda tabella dell'operazione insiemistica
	RadioButton check;                //radio button per la selezione del comando
	OpNode newNode;                   //nodo corrente dell'albero dei comandi
	OpNode clickedNode;               //il nodo cliccato
	String nomeTab1="";
	String nomeTab2="";
	String set ="";
	Language l = Language.getInstance();
	
	GUI gui;
	
	/**
	 * Builds the dialog and shows it modally, so the constructor returns only after one of the
	 * listeners has called dispose().
	 */
	public SetOperatorDialog(OpNode clickedNode, OpNode newNode,  boolean isEditing, boolean editDirection, boolean selectedNodeLinkPosition, boolean treeValid, GUI gui)
	{
		this.gui = gui;
		this.newNode = newNode;
		this.clickedNode = clickedNode;
		this.isEditing = isEditing;
		this.editDirection = editDirection;
		this.selectedNodeLinkPosition = selectedNodeLinkPosition;
		this.treeValid = treeValid;
	  
	    this.setTitle(l.getString("Insiemistici"));
			
		// The menu stays hidden; its item is there only to bind F1 to this dialog's
		// actionPerformed, which opens the help.
		JMenu help = new JMenu();
		JMenuItem helpTopics = new JMenuItem("", KeyEvent.VK_G);
		helpTopics.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpTopics.addActionListener(this);
		help.add(helpTopics);
		
		JMenuBar bar = new JMenuBar();
		bar.add(help);
		this.setJMenuBar(bar);
		   
		gbl = new GridBagLayout();
		c= new GridBagConstraints();
		c.fill=GridBagConstraints.HORIZONTAL;      
		c.anchor=GridBagConstraints.WEST;
		//dispone gli oggetti nel grid bag e gli fa occupare la larghezza preferita --------
		c.weightx = 1.0;
		c.weighty = 0.1;
		// Every component takes a whole row; its vertical position comes from the explicit gridy
		// set before each add.
		c.gridwidth=GridBagConstraints.REMAINDER; // va a capo   
		
		contentPane = this.getContentPane();
		contentPane.setLayout(gbl);
					          		
		//intestazione 
		Font titolo = new Font(null, Font.PLAIN, 18);
		JLabel intestazione = new JLabel( "<html><b><font color=blue>" + l.getString("Insiemistici") + "</font></b>");
		intestazione.setFont(titolo);
		JPanel panTitle = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panTitle.add(intestazione);
		c.gridx=0;
		c.gridy=0;
		gbl.setConstraints(panTitle, c);
		contentPane.add(panTitle);
		
		//creo pannello con due tabelle nella modalita' inserimento
		
		String[] nomiTabelle = null;
		
		//vettore con elenco tabelle
		try
		{
			// The insert branches below read nomiTabelle[0] and nomiTabelle[1] (or one of them in
			// the link cases); with a single table both operands default to it.
			Vector tabs = new Vector(DBManager.getTables());
			nomiTabelle = new String[tabs.size()];
			for (int i = 0; i < tabs.size(); i++)
			{
				nomiTabelle[i] = (String)tabs.elementAt(i);
			}
		}
		catch (DBManagerException dbmex)
		{
			if(dbmex.isRACaused())
				gui.semaforo.setRosso();
			gui.dialogWindow.append(dbmex.getMessage());
			// Senza l'elenco delle tabelle il dialogo non si apre e non produce alcun operatore.
			dispose(); return;
		}
	    //utilizzo due tabelle gia' esistenti	
		int opType = clickedNode.getOp().getType();
		
		//modalita' modifica
		if(isEditing)
		{
			nomiTabelle=new String[2];
			// For a type not listed here, nomiTabelle stays the fresh array of two nulls and set
			// stays empty.
			switch(opType)
	    {
      	case RAOperator.UNION_OP: nomiTabelle = ((RAUnion) clickedNode.getOp()).getTables(); set=l.getString("Unione") ; break;
     	  case RAOperator.INTERSECT_OP: nomiTabelle = ((RAIntersect) clickedNode.getOp()).getTables(); set = l.getString("Intersezione"); break;
     	  case RAOperator.MINUS_OP: nomiTabelle = ((RAMinus) clickedNode.getOp()).getTables(); set =l.getString("Differenza"); break;
      }    
			nomeTab1=nomiTabelle[0];
			nomeTab2=nomiTabelle[1];
		}
		//modalita' inserimento
		else
			if (editDirection == INSERT_MODE)
			{
				nomeTab1 = nomiTabelle[0];
				nomeTab2 = nomiTabelle[Math.min(1, nomiTabelle.length - 1)];
			}
			else if (selectedNodeLinkPosition == LINK_LEFT)  // i nuovi nodi vengono inseriti nel collegamento di sinistra
			{
				// Null marks the operand that comes from the clicked node's subtree instead of a
				// table.
				nomeTab1 = null;
				nomeTab2 = nomiTabelle[0];
			}
			else
			{
				nomeTab1 = nomiTabelle[0];
				nomeTab2 = null;
			}
	    
	    try
	    {
	    	// The indicator goes green first and is set red only if reading a schema fails.
	    	gui.semaforo.setVerde();
				TableSchema ts1 = null;
				TableSchema ts2 = null;
				
				// IS MODIFICA
				if (isEditing)
				{
						// Only when both operands are tables do both rows get a table combo.
						// Otherwise the subtree operand's row shows a fixed schema read from the
						// child node.
						if(clickedNode.getOp().isLastOp())
						{
							riga1 = new Riga(this, nomeTab1);
							riga2 = new Riga(this, nomeTab2);
						}
						else if(clickedNode.getOp().isLastOpLeft())
						{
							riga1 = new Riga(this, nomeTab1);
							// With only the left operand a table, the single child (index 0)
							// supplies the right schema.
							ts2 = RAQuery.getSchemaFromNode((OpNode)clickedNode.getChildAt(0));
							riga2 = new Riga(this, ts2);
						}
						else if(clickedNode.getOp().isLastOpRight())
						{
							// With only the right operand a table, child 0 supplies the left
							// schema.
							ts1 = RAQuery.getSchemaFromNode((OpNode)clickedNode.getChildAt(0));
							riga1= new Riga(this, ts1);
							riga2 = new Riga(this, nomeTab2);
						}
						else
						{
							ts1 = RAQuery.getSchemaFromNode((OpNode)clickedNode.getChildAt(0));
							riga1 = new Riga(this, ts1);
							ts2 = RAQuery.getSchemaFromNode((OpNode)clickedNode.getChildAt(1));
							riga2 = new Riga(this, ts2);
						}  
				}
				// IS INSERIMENTO
				else
				{
					if (editDirection== INSERT_MODE)  // I due collegamenti del nodo
					{
						riga1 = new Riga(this, nomeTab1);
						riga2 = new Riga(this, nomeTab2);
					}
					else if (selectedNodeLinkPosition == LINK_LEFT)  // i nuovi nodi vengono inseriti nel collegamento di sinistra
					{
						// The left operand is the result of the clicked node above, so its schema
						// is fixed.
						ts1 = RAQuery.getSchemaFromNode(clickedNode);  // Leggo lo schema del nodo "sopra"
						riga1 = new Riga(this, ts1);
						riga2 = new Riga(this, nomeTab2);
					}
					else
					{
						riga1 = new Riga(this, nomeTab1);
						ts2 = RAQuery.getSchemaFromNode(clickedNode);
						riga2 = new Riga(this, ts2);
					}
				}
				
				// Rows 1 and 3 hold the operands; row 2 is left for the operator buttons added
				// after this block.
				c.gridy = 1;
	      gbl.setConstraints(riga1, c);
	      contentPane.add(riga1);                   
	      // riga 2
	      check = new RadioButton(this, set);
	      c.gridy = 3;
	      gbl.setConstraints(riga2, c);
	      contentPane.add(riga2);
			}
	    catch (DBManagerException dbmex)
		  {
			  if(dbmex.isRACaused())
					gui.semaforo.setRosso();
				gui.dialogWindow.append(dbmex.getMessage());
				// Senza gli schemi degli operandi il dialogo non si apre.
				dispose(); return;
			}
	    catch (RAException raex)
		  {
			  gui.semaforo.setRosso();
				gui.dialogWindow.append(raex.getMessage());
				dispose(); return;
		  }	      
	             
	    //radio button per il comando 
	    if (!set.equals("")) 
	    	check = new RadioButton(this, set);
	    else
	    	check = new RadioButton(this, l.getString("Unione"));
            
	    c.gridy=2;
	    gbl.setConstraints(check, c);
	    contentPane.add(check);       
     
   	// riquadro comandi
		panComandi= new JPanel(new FlowLayout(FlowLayout.CENTER));
		conferma= new JButton(l.getString("Conferma"));
		conferma.addActionListener(new AscoltaConferma());
		panComandi.add(conferma);
		
		esci = new JButton(l.getString("Annulla"));
		esci.addActionListener(new AscoltaEsci());
		panComandi.add(esci);
		
		c.gridy=4;
		gbl.setConstraints(panComandi, c);
		contentPane.add(panComandi);
			      
	  //listener per uscita senza conferma 
	  this.addWindowListener(new SetOperatorDialog.AscoltaExit(this));
		  
	  // Modality is set before setVisible, because setVisible(true) must block until dispose().
	  setResizable(false);    // disabilita la possibilita' di allargare la finestra	 
	  setModal(true);
	        
	  this.pack();
	  // Centering runs after pack because it uses the packed size.
	  this.centra();
	  this.setVisible(true);
	}
	
	
	// mostra l'help in linea (F1)
	public void actionPerformed(ActionEvent e)
	{
		gui.showHelp(null, this, "help17.html");
	}
	
	/**
	 * Clamps the dialog to the screen and centers it. Example: a 400x300 dialog on a 1280x800
	 * screen goes to (440, 250).
	 */
	private void centra()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();    //dimensioni della finestra
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height;
		} 
		if (frameSize.width > screenSize.width)
		{
		    frameSize.width = screenSize.width;
		}
		this.setSize(frameSize);
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}	
		    
	// Classe interna per rappresentare una tabella (nome tabella + campi della tabella)
	public static class Riga extends JPanel
	{
		JPanel panField;         //pannello conenente la lista dei campi della tabella
		String[] tabelle;        //elenco tabelle
		Set fieldsName;          //insieme dei nomi dei campi della tab
		String nomeTab;          //nome della tabella: utilizzato nell'intestazione della lista dei campi
		TableSchema ts;          //schema della tab
		JPanel panTab;           //contiene la lista delle tabelle
		final SetOperatorDialog owner;
		
		
		public Riga(SetOperatorDialog dialog, String nomeTab)
		{
			owner = dialog;
			this.panField= new JPanel(new BorderLayout());   //panField
			fieldsName=new LinkedHashSet();        //nomi dei campi nell'ordine di inserimento
			this.nomeTab = new String();
			ts=null;
			panTab = new JPanel(new FlowLayout(FlowLayout.CENTER));
			this.setLayout(new FlowLayout(FlowLayout.LEFT));
			JPanel contieneTabelle = new JPanel(new GridLayout(2,1));
			JLabel labelTabelle = new JLabel("<html><b><font color=blue>" + dialog.l.getString("Lista_Tabelle") + "</font></b>");
			contieneTabelle.add(labelTabelle);
			
			//ottengo l'elenco delle tabelle
			String[] tabList = creaListaTabelle();			
			JComboBox tabCombo= new JComboBox(tabList);
			// The listener is added before the selection is set, so the action event fired by
			// setSelectedItem runs AscoltaTabs. That stores the chosen name in this.nomeTab and
			// fills the field list.
			tabCombo.addActionListener(new Riga.AscoltaTabs());
			
			//setto nomeTab come elemento selezionato                
      if(!nomeTab.equals(""))
      	tabCombo.setSelectedItem(nomeTab); 
      else
        tabCombo.setSelectedItem(tabList[0]);         
			
			contieneTabelle.add(tabCombo);
			panTab.add(contieneTabelle);
			
			this.add(panTab);
			//lista dei campi della tabella
			try
			{
				// This rebuilds the list already built by the listener. creaListaCampi clears the
				// panel first, so the fields are not duplicated.
				ts = DBManager.getTableFields(nomeTab);
	     	creaListaCampi(ts);   
			}
			catch (DBManagerException dbmex)
		  {
				if(dbmex.isRACaused())
					dialog.gui.semaforo.setRosso();
			  dialog.gui.dialogWindow.append(dbmex.getMessage());
			}
			dialog.pack();
		}
		
		/**
		 * Row for an operand that is a subtree. It has no table combo, and nomeTab stays "", so
		 * the field title reads as available fields.
		 */
		public Riga(SetOperatorDialog dialog, TableSchema ts)
		{
			owner = dialog;
			panField = new JPanel(new BorderLayout());
			fieldsName = new LinkedHashSet();
			nomeTab=new String();
			this.ts=null;
			panTab= new JPanel(new FlowLayout(FlowLayout.CENTER));  
			creaListaCampi(ts);      
      this.ts=ts;
		}
			
		//ottieni l'elenco delle tabelle
		public String [] creaListaTabelle()
		{
			try
			{
				// If the table read fails, tabelle keeps its previous value, which is null on the
				// first call.
				TreeSet ts = DBManager.getTables();
				tabelle = new String[ts.size()];
				ts.toArray(tabelle);				
			}
		  catch (DBManagerException dbmex)
		  {
				if(dbmex.isRACaused())
					owner.gui.semaforo.setRosso();
				owner.gui.dialogWindow.append(dbmex.getMessage());
		  }
			return tabelle;
		}		
			
		//crea lista dei campi nella tabella selezionata
		//  @ ts: schema della tabella di cui si vuole la lista dei campi
		public Set creaListaCampi(TableSchema ts)
		{		
			JPanel campi;
			JPanel titoloCampiTabella;
			JLabel titoloTabella;
				
				
			//elenco campi	
			campi = new JPanel(new GridLayout(0,1,1,1));
			titoloCampiTabella= new JPanel(new FlowLayout(FlowLayout.LEFT));
				// rimuove gli elementi del panel prima di popolarlo con un'altra tabella
				titoloCampiTabella.removeAll();         
				// Clearing the panel and the name set lets a new combo selection replace the
				// previous table's fields.
				panField.removeAll();           
				
				fieldsName.clear();      //cancella eventuali campi di precedenti tabelle			
			
				//ottieni l'insieme dei nomi dei campi della tabella selezionata
				Set set = ts.getFieldNames();
				Set setField = ts.getFields();
				Iterator it= set.iterator();
				Iterator itf= setField.iterator();				
				
				// A non-empty nomeTab means a real table; an empty one means a result schema.
				if(!nomeTab.equals(""))
				{	
					panField.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"",TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,new Font(null, Font.ITALIC, 16)));	            		
				  titoloTabella= new JLabel("<html><font size=4 color=blue>" + owner.l.getString("Campi_di") + " " + nomeTab + "</font>");
				}
				else
				{
					//nel caso di una tabella di result
					panField.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"",TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,new Font(null, Font.ITALIC, 16))); 
					titoloTabella= new JLabel("<html><font size=4 color=blue>" + owner.l.getString("Campi_Disponibili") + "</font>");
				}
				
				titoloCampiTabella.add(titoloTabella);
				
				campi.add(titoloCampiTabella);
				
				// aggiunge i nomi dei campi alla finestra di dialogo E ALL'INSIEME
				while (it.hasNext())
				{
					String nome = (String) it.next();
					String tipo = ((TableField)itf.next()).getTypeAsITString();
					JLabel nomeCampo = new JLabel("<html><font face=\"Courier New\" size=3><b>" + nome + "</b>: <i>" + tipo + "</font></i>");            
					campi.add(nomeCampo);
					panField.add(campi);
					fieldsName.add(nome);    // inserisce il nome del campo nell'insieme dei campi                  
					this.add(panField);
					owner.pack();
				}     
			
			return fieldsName;        //ritorna tale insieme
		}
		
		//---------------------listener delle combobox------------------------
		private class AscoltaTabs implements ActionListener
		{
			//cattura la tabella selezionata e popola il rispettivo pannello
			public void actionPerformed(ActionEvent e)
			{
				JComboBox cb = (JComboBox)e.getSource();
				         
	      nomeTab= (String)cb.getSelectedItem();
	                    
	      try
	      {
	      	ts = DBManager.getTableFields(nomeTab);
	     	  // crea la lista dei campi della tabella selezionata
	      	creaListaCampi(ts); 
	      }
	      catch (DBManagerException dbmex)
		    {
		    	if(dbmex.isRACaused())
						owner.gui.semaforo.setRosso();
				  owner.gui.dialogWindow.append(dbmex.getMessage());
		    }
		  }    
	  }
	}
	
	
	// ---------------------listener che valida l'inserimento------------------------
	
	private class AscoltaConferma implements ActionListener		
	{
			RAOperator op= null;	//operatore 
			String[] selectedTabs = new String[2]; //tabella sinistra e tabella destra
			
			public void actionPerformed(ActionEvent e) 
			{
				JFrame frame= new JFrame();         //per la stampa dei messaggi
							
				//confronta i valori di due tabelle: se corretto mostra confirm dialog
				if(riga1.ts.isEqualToExceptOrder(riga2.ts))
				//mostra il dialogo di conferma
				{                  
		    	int n= JOptionPane.showConfirmDialog(
		      frame, l.getString("Confermare_i_dati_selezionati?"),
		      l.getString("Conferma_dati_immessi..."),JOptionPane.OK_CANCEL_OPTION);
		      frame.dispose();
                    
		      // Closing the dialog returns CLOSED_OPTION (-1), which, like Cancel, does nothing.
		      if(n==JOptionPane.OK_OPTION)
						confermato();
				}
          
				else
				{
					Object[] possibleValues = { l.getString("IgnoraProsegui"), l.getString("Correggi")};
                   
          int n = JOptionPane.showOptionDialog(
          null,			// a finestra per il dialog
          l.getString("I_2_schemi_risultano_differenti_!"),	    // message
          l.getString("Dati_non_validi"),// title
          JOptionPane.DEFAULT_OPTION,				
          JOptionPane.WARNING_MESSAGE,            
          null,            // icona di default
          possibleValues,			
          possibleValues[1]);			//il default: 1-Correggi
                      
          // OK_OPTION is 0, the index of "IgnoraProsegui", so only that button proceeds.
          // "Correggi" (1) or closing (-1) leaves the dialog open.
          if(n==JOptionPane.OK_OPTION)
						confermato();
				}
			}	
				
			/**
			 * Builds the chosen operator and stores it in newNode. Any label other than union or
			 * intersection becomes a difference.
			 */
			private void confermato()
			{
      	//recupera i valori per il nuovo nodo
				if (check.operator.equals(l.getString("Unione")))
					// crea il nuovo nodo dell'albero corrente con il comando unione
					op = new RAUnion(null, null);
				else if (check.operator.equals(l.getString("Intersezione")))
					// crea il nuovo nodo dell'albero corrente con il comando intersezione
					op = new RAIntersect(null, null);
				else
					// crea il nuovo nodo dell'albero corrente con il comando differenza
				  op=new RAMinus(null, null);
				// MODIFICA
				if(isEditing)
				{
					// The null pattern mirrors the rows built in the constructor: null marks an
					// operand fed by a child subtree.
					if(clickedNode.getOp().isLastOp())
					{
						selectedTabs[0] = riga1.nomeTab;
						selectedTabs[1] = riga2.nomeTab;
					}
					else if(clickedNode.getOp().isLastOpLeft())
					{
						selectedTabs[0] = riga1.nomeTab;
						selectedTabs[1] = null;
					}
					else if(clickedNode.getOp().isLastOpRight())
					{
						selectedTabs[0] = null;
						selectedTabs[1] = riga2.nomeTab;
					}
					else
					{
						selectedTabs[0] = null;
						selectedTabs[1] = null;
					}
				}

				else if (editDirection == INSERT_MODE)
				{
					// setta il nome delle tabelle di sinistra e destra
					selectedTabs[0] = riga1.nomeTab;				//nome della tabella di sinistra
					selectedTabs[1] = riga2.nomeTab;     		//nome della tabella di destra
				}
				else if (selectedNodeLinkPosition == LINK_LEFT)
				{
					selectedTabs[0] = null;
					selectedTabs[1] = riga2.nomeTab;
					// l'albero dei parametri è semplicemente aggiungendo il Figlio destro
				}
				else
				{
					selectedTabs[0] = riga1.nomeTab;
					// l'albero dei parametri è semplicemente aggiungendo il Figlio sinistro
					selectedTabs[1]=null;
				}

				op.setTables(selectedTabs);
				// The "<html>" prefix lets the node's label render the operator text as HTML.
				newNode.updateOp("<html>" + op.toString(), op);
				dispose();		
			}
	}
	
	 // ---------------------listener del tasto ESCI---------------------------------------------
	
	private class AscoltaEsci implements ActionListener		
	{
		public void actionPerformed(ActionEvent e)
		{
			JFrame frame=new JFrame();
			int n = JOptionPane.showConfirmDialog(
      frame, l.getString("Vuoi_annullare_davvero_l'operazione?"),
      l.getString("Esci_da_Insiemistici..."),JOptionPane.OK_CANCEL_OPTION);
      frame.dispose();
                    
      if(n==JOptionPane.OK_OPTION)
			{
				// Cancel in edit mode puts back the clicked node's operator only if the tree was
				// valid; otherwise newNode is cleared. AscoltaExit repeats this rule and must stay
				// in step.
				if(isEditing)
				{
	  	 	  if(treeValid)
						newNode.updateOp("<html>" + clickedNode.getOp().toString(), clickedNode.getOp());
					else
						newNode.updateOp(null, null);
				}
				else
					newNode.updateOp(null, null);
				dispose();
			}
		}
	}
	
	private static class AscoltaExit extends WindowAdapter
	{
		final SetOperatorDialog owner;
		AscoltaExit(SetOperatorDialog dialog)
		{
			owner = dialog;
		}
		
		/**
		 * Closing the window is treated as a cancel without asking for confirmation.
		 */
		public void windowClosing(WindowEvent e)
		{
			//caso della modifica
			if(owner.isEditing)
			{
					if(owner.treeValid)
						owner.newNode.updateOp("<html>" + owner.clickedNode.getOp().toString(), owner.clickedNode.getOp());
					else
						owner.newNode.updateOp(null, null);
			}
			else
			owner.newNode.updateOp(null, null);
			owner.dispose();
		}
	}
	
    /**
     * Operator picker. The action command of each button equals its localized label, so operator
     * holds the same string that confermato compares.
     */
    public static class RadioButton extends JPanel implements ActionListener
    {
        String unione;
        String intersezione;
        String differenza;
        String operator ; //il comando corrente
        final SetOperatorDialog owner;
        
        public RadioButton(SetOperatorDialog dialog, String comando)
        {
        	owner = dialog;
            unione = dialog.l.getString("Unione");
            intersezione = dialog.l.getString("Intersezione");
            differenza = dialog.l.getString("Differenza");
            // Union is the default if comando matches none of the three labels.
            operator = dialog.l.getString("Unione");
        
        // crea i JRadioButton
            JRadioButton unioneButton = new JRadioButton(unione);
            unioneButton.setMnemonic(KeyEvent.VK_B);
            unioneButton.setActionCommand(unione);
            
            JRadioButton intersezioneButton = new JRadioButton(intersezione);
            intersezioneButton.setMnemonic(KeyEvent.VK_C);
            intersezioneButton.setActionCommand(intersezione);
            
            JRadioButton differenzaButton = new JRadioButton(differenza);
            differenzaButton.setMnemonic(KeyEvent.VK_D);
            differenzaButton.setActionCommand(differenza);

				//settato in base alla scelta effettuata dall'utente
            
            if(comando.equals(unione))
            {
            	unioneButton.setSelected(true);
            	operator = unione;
            }          	
            else if (comando.equals(intersezione))
            {
            	intersezioneButton.setSelected(true);
            	operator = intersezione;
            }
            else if(comando.equals(differenza))
            {
                differenzaButton.setSelected(true);
                operator = differenza;
            }
            else
            	unioneButton.setSelected(true);
            
  // raggruppa i bottoni in group affinché possano essere gestiti come un group
            ButtonGroup group = new ButtonGroup();
            group.add(unioneButton);
            group.add(intersezioneButton);
            group.add(differenzaButton);
            
        // registro le componenti con i listener
            unioneButton.addActionListener(this);
            intersezioneButton.addActionListener(this);
            differenzaButton.addActionListener(this);

        // aggiungo i bottoni
            JPanel radioPanel = new JPanel();
           
            radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));  
            radioPanel.add(unioneButton);
            radioPanel.add(intersezioneButton);
            radioPanel.add(differenzaButton);
            this.setLayout(new BorderLayout());
            this.add(radioPanel, BorderLayout.EAST); 
        }
        
         
        
        public void actionPerformed(ActionEvent e)
        {
            operator = e.getActionCommand();
            System.out.println(operator);
        }
        
        public String getOperator()
        {
            return operator;
        }
        
    }  
	
}
