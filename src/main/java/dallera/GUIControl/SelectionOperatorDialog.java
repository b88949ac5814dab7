/*
 * A modal Swing dialog that builds or edits the condition list of a relational-algebra selection
 * operator and hands the result to a tree node. The constructor picks a schema source. It shows a
 * table chooser when the clicked node still has a free argument slot, and otherwise derives the
 * schema from a child node through RAQuery. It then fills one condition row per stored condition,
 * or one blank row. Rows are Riga panels kept in boxList in display order. They share the owner's
 * fieldsName, nomeTab, panRows and buttons. Confirm flattens the rows into a string array, wraps
 * it in an RASelection and passes it to newNode.updateOp. Cancel or closing the window restores
 * the old operator or clears it.
 */
package dallera.GUIControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dallera.Language;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableField;
import dallera.database.TableSchema;
import dallera.ra2sql.RAException;
import dallera.ra2sql.RAQuery;
import dallera.ra2sql.RASelection;

/**
 *	Implementa la finestra di dialogo richiamata quando si seleziona l'operatore di selezione. La finestra consiste nell'elenco delle tabelle disponibili e nell' elenco
 *	dei nomi dei campi di ciascuna tabella.
 *	<br>N.B. il pulsante AGGIUNGI va disabilitato finch\'e la riga corrente non e\' stata riempita.
 */

public class SelectionOperatorDialog extends JDialog implements ActionListener{
	
	private static final boolean EDIT_MODE = true;
	private static final boolean INSERT_MODE = false;
	private static final boolean UP_DIRECTION = true;
	private static final boolean DOWN_DIRECTION = false;
	
	/**
	 * Condition rows in display order. The confirm handler reads them by index, so this order
	 * decides the order of the conditions.
	 */
	private LinkedList boxList = new LinkedList();
	/**
	 * One column with any number of rows, so each row added to panRows stacks below the previous
	 * one.
	 */
	private GridLayout griglia = new GridLayout(0,1,0,0);
	private JDialog opDialog;
	/**
	 * Holds the condition rows and then panComandi. After the constructor sets griglia as its
	 * layout, the BorderLayout constraints passed to add are ignored and children are placed in
	 * the order they were added.
	 */
	private JPanel panRows = new JPanel(new BorderLayout());;
	private JPanel panComandi;
	private JButton conferma, esci;		
	/**
	 * Holds panTab, the table chooser, and panField, the field list built by creaListaCampi.
	 */
	private JPanel panTabField = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private JPanel panTab = new JPanel(new FlowLayout(FlowLayout.CENTER));
	private JPanel panField = new JPanel(new BorderLayout());	
	/**
	 * Result of the last successful DBManager.getTables call, and its copy as an array. After a
	 * failed call creaListaTabelle returns whatever tabelle held before, which is null on the
	 * first call.
	 */
	TreeSet ts;
	String tabelle[];	
	/**
	 * The most recently created row, reused as a working variable by the constructor and
	 * AscoltaTabs.
	 */
	Riga riga;
	/**
	 * Field names of the schema last shown by creaListaCampi, in schema order. Rows created with
	 * an empty table name take their field choices from this set.
	 */
	Set fieldsName = new LinkedHashSet();				
	/**
	 * Receives the outcome of the dialog through updateOp: a new operator, the restored old one,
	 * or nulls.
	 */
	OpNode newNode;
	/**
	 * Its child count and operator arity choose the schema source. While editing, its operator
	 * supplies the existing conditions and tables.
	 */
	OpNode clickedNode;
	/**
	 * Table chosen in the combo. It stays empty when the schema comes from a child node and is
	 * passed to RASelection on confirm.
	 */
	String nomeTab = "";
	private boolean isEditing;
	private boolean editDirection;
	private boolean treeValid;
	
	JPanel nome = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JLabel titoloTabella;
	Language l = Language.getInstance();
	
	/**
	 * Provides semaforo, a status indicator, and dialogWindow, where error messages are appended.
	 */
	GUI gui;
			
	/**
	 * Runs when another table is picked. It reloads that table's field list and replaces every
	 * existing condition row with one blank row for the new table.
	 */
	private class AscoltaTabs implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox)e.getSource();        
            nomeTab = (String)cb.getSelectedItem();
            try {
            	// This local schema hides the ts field of the dialog.
            	TableSchema ts = DBManager.getTableFields(nomeTab);
            	creaListaCampi(ts);
            	
            	// removeAll also takes panComandi out, so the buttons are added back below the new
            	// row.
            	panRows.removeAll();
            	// Cleared together with panRows, so boxList never holds rows that are no longer
            	// shown.
            	boxList.clear();
            	
            	String vuoto[] = {"", "", "", ""};
            	// A non-empty table name makes the Riga constructor fetch the schema again and
            	// call creaListaCampi a second time.
            	riga = new Riga(SelectionOperatorDialog.this, nomeTab, vuoto);
            	
            	panRows.add(riga, BorderLayout.CENTER);
            	panRows.add(panComandi, BorderLayout.SOUTH);
            	opDialog.getContentPane().add(panRows, BorderLayout.SOUTH);
			
            	boxList.addLast(riga);  
			
				TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), l.getString("Condizioni"), TitledBorder.DEFAULT_JUSTIFICATION,
							   		        TitledBorder.DEFAULT_POSITION, new Font(null, Font.ITALIC, 16));
				title.setTitleColor (Color.blue);
				panRows.setBorder(title);        
        	
            	opDialog.getContentPane().add(panRows, BorderLayout.SOUTH);
            	
            	// Resizes the dialog to fit the new field list and the single row.
            	opDialog.pack();
			} catch(DBManagerException dbmex){
				// The indicator turns red only for exceptions flagged as RA-caused. The message is
				// always appended, and the previous field list and rows stay on screen.
				if (dbmex.isRACaused()) gui.semaforo.setRosso();
				gui.dialogWindow.append(dbmex.getMessage());	
			}
        }      			
	}
	
	/**
	* Costruisce e mostra la finestra di dialogo dell'operatore.
	*/
	
	public SelectionOperatorDialog(OpNode clickedNode, OpNode newNode, boolean isEditing, boolean editDirection, boolean treeValid, GUI g) {		
		// The constructor builds the whole window and then blocks in setVisible(true), because the
		// dialog is modal. By the time it returns, a listener has already called newNode.updateOp
		// and disposed the dialog.
		gui = g;
		this.newNode = newNode;
		this.clickedNode = clickedNode;
		this.isEditing = isEditing;
		this.editDirection = editDirection;
		this.treeValid = treeValid;
		opDialog = this;
		
		opDialog.setTitle(l.getString("Selezione"));
		
		opDialog.getContentPane().setLayout(new BorderLayout());
		
		// A menu and item with empty labels. The item's F1 accelerator routes to this dialog's
		// actionPerformed, which opens the help page.
		JMenu help = new JMenu();						
		JMenuItem helpTopics =  new JMenuItem("", KeyEvent.VK_G);							
		helpTopics.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpTopics.addActionListener(this);
		help.add(helpTopics);
		JMenuBar bar = new JMenuBar ();
		bar.add(help);
		opDialog.setJMenuBar(bar);
			
		
		Font titolo = new Font(null, Font.PLAIN, 18);
		JLabel intestazione = new JLabel("<html><b><font color=blue>" + l.getString("Selezione") + "</font></b>");
		intestazione.setFont(titolo);
		JPanel panTitle = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panTitle.add(intestazione);
		opDialog.getContentPane().add(panTitle, BorderLayout.NORTH);
		
		// decide se va fatto vedere l'elenco che mostra il menu per scegliere la tabella
		// oppure la lista di campi della tabella corrente.
		if (((clickedNode.getChildCount() != 2) && (clickedNode.getOp().getArgSize() == 2)  // caso operatore binario
			|| ((clickedNode.getChildCount() != 1) && (clickedNode.getOp().getArgSize() == 1))) && (!editDirection) ) { // caso operatore unario
			
			// Reached when the clicked node has fewer or more children than its operator takes and
			// the dialog is not in editDirection. For example, a unary operator with no child yet
			// gets a table chooser.
			String[] tabList = creaListaTabelle();
			// Senza l'elenco delle tabelle (errore gia' nella finestra dei messaggi) il dialogo non si apre.
			if (tabList == null) { opDialog.dispose(); return; }
		
			JComboBox tabCombo = new JComboBox(tabList);
			
			// When editing, the first table recorded in the existing operator is preselected.
			// Otherwise the first table in the list is used.
			if (isEditing) {
				String[] tabsInOp = clickedNode.getOp().getTables();
				nomeTab = tabsInOp[0];
			} else
				nomeTab = (String)tabCombo.getItemAt(0);
			
			tabCombo.setSelectedItem(nomeTab);	
			// The listener is registered after setSelectedItem, so the initial selection does not
			// fire AscoltaTabs. That handler would reset the rows and re-add panComandi, which
			// does not exist yet.
			tabCombo.addActionListener(new AscoltaTabs());
		
			JPanel contieneTabelle = new JPanel (new GridLayout(2,1));	
		
			JLabel labelTabelle = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Lista_Tabelle") + "</font></b>");
			contieneTabelle.add(labelTabelle);
			contieneTabelle.add(tabCombo); 
		
			panTab.add(contieneTabelle);
			panTabField.add(panTab);
		
			opDialog.getContentPane().add(panTabField, BorderLayout.CENTER);
				
			try {
				// Shows the fields of the preselected table. Rows built below fetch the same
				// schema again through Riga.
				TableSchema tsc = DBManager.getTableFields(nomeTab);
				creaListaCampi(tsc);
			} catch(DBManagerException dbmex) {
					if (dbmex.isRACaused()) gui.semaforo.setRosso();
					gui.dialogWindow.append(dbmex.getMessage());
			}
		} else { // l'operatore prende come argomento un operatore relazionale (questo ci dice
	   		     // che la modalita' e' la editDirection in aggiunta)
	   		try {
				// The indicator is set green before the schema is derived, and each catch turns it
				// red again on failure.
				gui.semaforo.setVerde();
				TableSchema tsc;
				// When editing, the selection already sits above its argument, so the schema comes
				// from the first child. When inserting, it comes from clickedNode itself.
				if (isEditing) tsc = RAQuery.getSchemaFromNode((OpNode)clickedNode.getChildAt(0)); // la query e' scritta correttamente in editing
				else tsc = RAQuery.getSchemaFromNode(clickedNode); // la query e' scritta correttamente (cioe' la sequenza si ferma a clickedNode)
				// nomeTab is still empty in this branch, so the field box gets the generic title
				// and the rows read fieldsName.
				creaListaCampi(tsc);
			} catch(DBManagerException dbmex){
				if (dbmex.isRACaused()) gui.semaforo.setRosso();
				gui.dialogWindow.append(dbmex.getMessage());
			} catch(RAException raex) {
				gui.semaforo.setRosso();
				gui.dialogWindow.append(raex.getMessage());
			}
		}
			
		// Parte che viene eseguita sempre, a prescindere se l'operatore è unario o binario. Inoltre a questo punto sappiamo
		// che siamo in una delle due seguenti situazioni: 
		//	1) L'operatore prende come argomento una sola tabella (e quindi questo è ok)
	   	//  2) Abbiamo un operatore relazionale come figlio
		
		panRows.setLayout(griglia);	
		if (isEditing) {
			String[] stringCampi = (((RASelection)clickedNode.getOp()).getConditions());
							
			if (stringCampi.length != 0) {
				// Stored conditions are flat: field, comparison, value, then for each further
				// condition a connector followed by field, comparison, value. With 11 entries, row
				// one takes 0 to 3, the loop takes 4 to 7 and stops at i = 8, and the last row
				// takes 8 to 10.
				if (stringCampi.length > 3) {						
					String condizioneRiga[] = new String[4];
																												
					// The fourth entry copied here is the AND/OR joining the first condition to
					// the next one, which the row's radio panel displays.
					for (int i = 0; i < 4; ++i)
						condizioneRiga[i] = stringCampi[i];
									
					riga = new Riga(this, nomeTab, condizioneRiga);
					panRows.add(riga, BorderLayout.CENTER);
					boxList.addLast(riga);
					riga.aggiungi.setEnabled(true);
									
					if (condizioneRiga[3] != "") {
						// Each pass takes one full condition plus the connector after it. The
						// bound keeps the final three entries for the last row.
						for (int i = 4; i < stringCampi.length - 3; i += 4) {
							condizioneRiga = new String[4];
							for (int j = 0; j < 4; ++j)
								condizioneRiga[j] = stringCampi[i + j];
					
							riga = new Riga(this, nomeTab, condizioneRiga);
							panRows.add(riga, BorderLayout.CENTER);
							boxList.addLast(riga);
							}
						condizioneRiga = new String[4];
													
						// The last condition has no following connector, so its fourth entry is
						// empty and its radio panel stays hidden.
						condizioneRiga[0] = stringCampi[stringCampi.length - 3];
						condizioneRiga[1] = stringCampi[stringCampi.length - 2];
						condizioneRiga[2] = stringCampi[stringCampi.length - 1];
						condizioneRiga[3] = "";
									
						riga = new Riga(this, nomeTab, condizioneRiga);
						panRows.add(riga, BorderLayout.CENTER);
						boxList.addLast(riga);
						riga.aggiungi.setEnabled(true); // proprieta' che abilito solo per l'ultima riga della lista
						}
						} // end if (stringCampi.length > 3)
					else {
						// A single stored condition takes entries 0 to 2, with an empty connector.
						String condizioneRiga[] = new String[4];
						for (int i = 0; i < 3; ++i)
							condizioneRiga[i] = stringCampi[i];
						condizioneRiga[3] = "";
								
						riga = new Riga(this, nomeTab, condizioneRiga);
						panRows.add(riga, BorderLayout.CENTER);
						boxList.addLast(riga);
						riga.aggiungi.setEnabled(true);
					}
			} // end if (stringCampi.length != 0)
			else {
				// With no stored conditions, editing starts from one blank row.
				String condizioneRiga[] = new String[4];		
				condizioneRiga[0] = ""; 	  
	    		condizioneRiga[1] = "";
	    		condizioneRiga[2] = "";
	    		condizioneRiga[3] = "";
				
				riga = new Riga(this, nomeTab, condizioneRiga);
				panRows.add(riga, BorderLayout.CENTER);
				boxList.addLast(riga);
			}
		} else {
			// When inserting, there is one blank row. With editDirection the row gets an empty
			// table name and takes its fields from fieldsName instead of fetching a schema.
			String vuoto[] = {"", "", "", ""}; 
    	
			if (!editDirection)
				riga = new Riga(this, nomeTab, vuoto);
			else
				riga = new Riga(this, "", vuoto);
			panRows.add(riga, BorderLayout.CENTER);
			boxList.addLast(riga);
			riga.aggiungi.setEnabled(true);		// proprieta' che abilito solo per l'ultima riga della lista
		}// end else if (isEditing)
	
		// Created after the rows and added last, so in the one-column grid the buttons sit beneath
		// every condition row.
		panComandi = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    
	    //bottone conferma
	    conferma = new JButton(l.getString("Conferma"));
	    conferma.addActionListener(new AscoltaConferma());
	    panComandi.add(conferma);
	    
	    //bottone Esci
	    esci = new JButton(l.getString("Annulla"));
	    esci.addActionListener(new AscoltaEsci());
	    panComandi.add(esci);
	        
		panRows.add(panComandi,BorderLayout.SOUTH);  
		         
	    TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), l.getString("Condizioni"), TitledBorder.DEFAULT_JUSTIFICATION,
													  TitledBorder.DEFAULT_POSITION, new Font(null, Font.ITALIC, 16));
		title.setTitleColor (Color.blue);
		panRows.setBorder(title);        
	        
	    opDialog.getContentPane().add(panRows, BorderLayout.SOUTH);
	    // Closing with the window's close button bypasses the confirmation and resolves newNode in
	    // AscoltaExit.
	    opDialog.addWindowListener(new AscoltaExit(this));
	    
	    // This position is replaced by the one centra computes after pack.
	    opDialog.setLocation(200,200);
		opDialog.setResizable(false);
		
	    // Because the dialog is modal, setVisible(true) does not return until one of the listeners
	    // disposes it.
	    opDialog.setModal(true);
	    opDialog.pack();
	    centra();
	    opDialog.setVisible(true); 		//mostra la finestra
	}
	
	
	/**
	 * Reached only from the F1 help menu item, because the buttons use their own listener classes.
	 */
	public void actionPerformed(ActionEvent e) {
		gui.showHelp(null, this, "help13.html");			
	}


	/**
	 * Clamps the packed size to the screen and centres the window. For a 1280x1024 screen and a
	 * 600x400 dialog, the location is (340, 312).
	 */
	private void centra(){
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = opDialog.getSize();

		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;

		opDialog.setSize(frameSize);
		opDialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	/**
	* Restituisce la lista dei nomi delle tabelle.
	*/
	
	public String[] creaListaTabelle() {
		// On failure the error is reported and the previous array is returned, and the constructor
		// then closes the dialog if that array is null.
		try{
			ts = DBManager.getTables();
			tabelle = new String[ts.size()];
			ts.toArray(tabelle);
		} catch(DBManagerException dbmex){
			if (dbmex.isRACaused()) gui.semaforo.setRosso();
			gui.dialogWindow.append(dbmex.getMessage());
		}
		return tabelle;
	}	
	
	/** 
	* Crea un riquadro con il nome e tipo del campi della tabella selezionata.
 	*/

	public Set creaListaCampi(TableSchema ts){
		// Rebuilds the field panel for the given schema. It walks the name set and the field set
		// in step, so the n-th name is labelled with the n-th field's type. It returns fieldsName
		// itself, refilled.
		JPanel campi = new JPanel(new GridLayout(0,1));	
		
		// Emptying these first makes repeated calls replace the list instead of appending to it.
		nome.removeAll();
		panField.removeAll();
		fieldsName.clear();
		
		Set set = ts.getFieldNames();
		Set setField = ts.getFields();
		Iterator it = set.iterator();
		Iterator itf = setField.iterator();
		
	  	// scrivo il nome della tabella
		if (!nomeTab.equals("")) {
			panField.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION,
	             		                           TitledBorder.DEFAULT_POSITION, new Font(null, Font.ITALIC, 16)));
			titoloTabella = new JLabel("<html><font size=4 color=blue>" + l.getString("Campi_di") + " " + nomeTab + "</font>");
		} else {
			panField.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION,
	             		                           TitledBorder.DEFAULT_POSITION, new Font(null, Font.ITALIC, 16)));
			titoloTabella = new JLabel("<html><font size=4 color=blue>" + l.getString("Campi_Disponibili") + "</font>");
		}
						
		nome.add(titoloTabella);
		campi.add(nome);
		
		// scrivo i campi
		while (it.hasNext()) {
			// This local name hides the nome panel field inside the loop.
			String nome = (String)it.next();
			String tipo = ((TableField)itf.next()).getTypeAsITString();
			JLabel nomeCampo = new JLabel("<html><font face=\"Courier New\" size=3><b>" + nome + "</b> : <i>" + tipo + "</font></i>");
			campi.add(nomeCampo);
			// These adds repeat on every pass. Adding a component to the same container again
			// moves it rather than duplicating it.
			panField.add(campi);
			fieldsName.add(nome);
			panTabField.add(panField);
			opDialog.getContentPane().add(panTabField, BorderLayout.CENTER);
		}
		
		return fieldsName;
	}
	
	/**
	 * Asks for confirmation and leaves the dialog open on Cancel. On OK it restores the clicked
	 * node's old operator when editing a valid tree, and otherwise clears newNode with nulls.
	 */
	private class AscoltaEsci implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			// A throwaway frame serves as parent of the confirmation box and is disposed right
			// after.
			JFrame frame = new JFrame();
			
			int n = JOptionPane.showConfirmDialog(frame,			
								l.getString("Vuoi_annullare_davvero_l'operazione?"),
								l.getString("Esci_da_Selezione..."),
								JOptionPane.OK_CANCEL_OPTION);
			frame.dispose();
			if (n == JOptionPane.OK_OPTION) {
				if (isEditing) {
					if (treeValid) {
						newNode.updateOp("<html>" + clickedNode.getOp().toString(), clickedNode.getOp());
					} else newNode.updateOp(null, null);
				} else newNode.updateOp(null, null);
				opDialog.dispose();			
			}
		}
	}

	/**
	 *	Viene richiamato quando si preme il tasto di conferma.
	 *
	 */
	
	private class AscoltaConferma implements ActionListener {
		
		/**
		 * Asks for confirmation, checks that every row is filled, builds the flat condition array
		 * and passes the new RASelection to newNode.
		 */
		public void actionPerformed(ActionEvent e) {
			//risponde all'evento prodotto dalla pressione del bottone
			//Ovvero appena e' stato premuto il bottone si chiamera' il codice sotto...

			JFrame frame = new JFrame();

			int n1 = JOptionPane.showConfirmDialog(frame,
			l.getString("Confermare_i_dati_selezionati?"),
			l.getString("Conferma_dati_immessi..."),
			JOptionPane.OK_CANCEL_OPTION);
			frame.dispose();

			if (n1 == JOptionPane.OK_OPTION) {
				// controllo se tutti i campi condizioni sono riempiti
				for (int i = 0; i < boxList.size(); i++) {
					Riga riga = (Riga)boxList.get(i);
					// A row counts as unfilled when its field combo has no choices or its value is
					// blank. The comparison combo always holds six operators, so it is not
					// checked.
					if ((riga.fields.opCombo.getItemCount() == 0) || (riga.val.getText().equals(""))) {
						JOptionPane.showMessageDialog(null,
						l.getString("Occorre_riempire_tutti_i_campi_condizione_prima_di_procedere"),
						l.getString("Errore..."),
						JOptionPane.WARNING_MESSAGE);					
						return;
					}
				}
				
				// Each row adds field, comparison and value. A NOT row wraps them as "(NOT field",
				// op, "value)". The AND/OR stored on a row is placed before the next row's three
				// entries, which gives the same flat layout the constructor parses.
				Vector condizioni = new Vector();
				String opLogico = "";
				Riga riga = (Riga)boxList.get(0);
				
				// scrivo la prima condizione
				if (riga.check.isSelected()) {
					condizioni.add("(NOT " + riga.fields.getValue());
					condizioni.add(riga.confronto.getValue());
					condizioni.add(riga.val.getText() + ")");
					opLogico = riga.opLogici.getOperator();
				} else {
					condizioni.add(riga.fields.getValue());
					condizioni.add(riga.confronto.getValue());
					condizioni.add(riga.val.getText());
					opLogico = riga.opLogici.getOperator();
				}								
				
				
				// With one row the array has exactly three entries. Each further row adds four.
				if (boxList.size() > 1) {				
					for (int i = 1; i < boxList.size() - 1; i++) {
						condizioni.add(opLogico);
						riga = (Riga)boxList.get(i);
						if (riga.check.isSelected()) {
							condizioni.add("(NOT " + riga.fields.getValue());
							condizioni.add(riga.confronto.getValue());
							condizioni.add(riga.val.getText() + ")");
							opLogico = riga.opLogici.getOperator();
						} else {
							condizioni.add(riga.fields.getValue());
							condizioni.add(riga.confronto.getValue());
							condizioni.add(riga.val.getText());
							opLogico = riga.opLogici.getOperator();
						}
					}
					
					condizioni.add(opLogico);
					riga = (Riga)boxList.get(boxList.size() - 1);
					if (riga.check.isSelected()) {
						condizioni.add("(NOT " + riga.fields.getValue());
						condizioni.add(riga.confronto.getValue());
						condizioni.add(riga.val.getText() + ")");
						opLogico = riga.opLogici.getOperator();
					} else {
						condizioni.add(riga.fields.getValue());
						condizioni.add(riga.confronto.getValue());
						condizioni.add(riga.val.getText());
					}				
				}
				
				String[] conditions = new String[condizioni.size()];
				for (int i = 0; i < condizioni.size(); ++i)
					conditions[i] = (String)condizioni.elementAt(i);		   				
				
				RASelection op;
				// A table name goes into the operator when editing an operator whose isLastOp is
				// true, or when inserting with a table chooser. Otherwise it is null.
				if (isEditing) { // se sono in modifica (isEditing == true)
					if (clickedNode.getOp().isLastOp())
						op = new RASelection(conditions, nomeTab);
					else op = new RASelection(conditions, null);
				}
				else if (!editDirection)
					op = new RASelection(conditions, nomeTab);
				else
					op = new RASelection(conditions, null);
				
				// The html prefix is part of the label given to the node, together with the
				// operator.
				newNode.updateOp("<html>" + op.toString(), op);
				opDialog.dispose();
			}
		}
	}
	
	/**
	 * Handles the window's close button in the same way as a confirmed cancel: it restores the old
	 * operator only when editing a valid tree.
	 */
	private static class AscoltaExit extends WindowAdapter {
  		final SelectionOperatorDialog owner;
  		
  		AscoltaExit(SelectionOperatorDialog d) {owner = d;}
      	// chiude la finestra
      	// si e' premuta la x di chiusura finestra
    	public void windowClosing(WindowEvent e) {
			if (owner.isEditing) {
				if (owner.treeValid)
					owner.newNode.updateOp("<html>" + owner.clickedNode.getOp().toString(), owner.clickedNode.getOp());
				else owner.newNode.updateOp(null, null);
			} else owner.newNode.updateOp(null, null);
			owner.opDialog.dispose();	
      	}

	}
	
	/** 
	 * Classe di supporto per la creazione di una nuova riga di occorrenze dell'operatore
	 */

	public static class Riga extends JPanel {
		
		/**
		 * When checked, the condition is written in the "(NOT ..." form on confirm.
		 */
		JCheckBox check;
		JTextField val;
		RadioButton opLogici;
		JButton aggiungi;
		JButton remove;
		/**
		 * Self reference that AscoltaRemove uses to remove this row from the owner.
		 */
		JPanel riga;
		String campo;
		String operatore;
		String valore;
		String funLogica;
		/**
		 * Field choices and current field name. getValue returns null when the schema gave no
		 * fields.
		 */
		CheckCombo fields;
		CheckCombo confronto;
		
		final SelectionOperatorDialog owner;
		
		/**
		 * condizione holds field, comparison, value and the connector to the next row. Empty
		 * strings mean unset, and the connector is empty for the last row.
		 */
		public Riga(final SelectionOperatorDialog owner, String nomeTab, String condizione[]) {
			this.owner = owner;
			campo = condizione[0];
			operatore = condizione[1];
		    valore = condizione[2];
		    funLogica = condizione[3];
			
			riga = this;
			setLayout(new FlowLayout(FlowLayout.LEFT));
			
			check = new JCheckBox("<html><b><font color=blue size=2> NOT </font></b>");
			// A stored field starting with '(' is the NOT form written by the confirm handler.
			if (!campo.equals("")) {
				if (campo.charAt(0) == '(')
					check.setSelected(true);
			} else check.setSelected(false);
			
			add(check);
			
			// With no table name the choices come from the owner's current fieldsName. Otherwise
			// the table's schema is fetched, and creaListaCampi also refreshes the owner's field
			// panel.
			if (nomeTab.equals("")) {
				if (check.isSelected())
					fields = new CheckCombo(owner, owner.fieldsName, campo.substring(5));
				else fields = new CheckCombo(owner, owner.fieldsName, campo);
				add(fields);
			}
			else {
				try {
					TableSchema ts = DBManager.getTableFields(nomeTab);
					Set listaCampi =  owner.creaListaCampi(ts);
					
					if (check.isSelected()) fields = new CheckCombo(owner, listaCampi, campo.substring(5));
					else fields = new CheckCombo(owner, listaCampi, campo);										
				
					add(fields);
				} catch(DBManagerException dbmex){
					if (dbmex.isRACaused()) owner.gui.semaforo.setRosso();
					owner.gui.dialogWindow.append(dbmex.getMessage());
					// Senza campi la riga conta come non riempita alla conferma.
					fields = new CheckCombo(owner, new LinkedHashSet(), "");
					add(fields);
				}
			}
				
			// The six comparisons, in this order in the combo. A new row preselects "=".
			Set opConfronto = new LinkedHashSet(6);
			opConfronto.add("=");
			opConfronto.add("<>");
			opConfronto.add(">");
			opConfronto.add("<");
			opConfronto.add(">=");
			opConfronto.add("<=");
			
			if (!operatore.equals(""))
				confronto = new CheckCombo(owner, opConfronto, operatore);
			else confronto = new CheckCombo(owner, opConfronto, "=");
			add(confronto);
			
			if (!valore.equals(""))
				if (check.isSelected() && valore.charAt(valore.length() - 1) == ')') {
					int numeroCaratteri = valore.length();
					val = new JTextField(valore.substring(0, numeroCaratteri - 1), 10);
				} else val = new JTextField(valore, 10);
			else val = new JTextField(10);
			val.setSize(10,3);	
			// Typing in the value toggles the owner's confirm button and this row's add button.
			val.getDocument().addDocumentListener(new AscoltaTextField());
			add(val);
			
			// The connector starts as AND unless the stored one is OR, and stays hidden while the
			// row has no stored connector.
			opLogici = new RadioButton(owner, funLogica);						
			add(opLogici);
					
			if (funLogica.equals(""))
				opLogici.setVisible(false);
			else opLogici.setVisible(true);
			
			aggiungi = new JButton(owner.l.getString("Aggiungi"));
			aggiungi.addActionListener(new AscoltaAggiungi());
			add(aggiungi);
			aggiungi.setToolTipText(owner.l.getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));
			
			JButton rimuovi = new JButton(owner.l.getString("Rimuovi"));
			rimuovi.setToolTipText(owner.l.getString("Elimina_una_condizione_inserita"));
			rimuovi.addActionListener(new AscoltaRemove());
			add(rimuovi);			
		}
		
		private class AscoltaAggiungi implements ActionListener {
			
			/**
			 * The last row shows its AND/OR choice, so it can link to the new row, and it loses
			 * the add button. The new row starts empty with no table name and uses fieldsName.
			 */
			public void actionPerformed(ActionEvent e){				
				Riga ultima = (Riga)owner.boxList.getLast();
				ultima.opLogici.setVisible(true);
				ultima.opLogici.setToolTipText(owner.l.getString("Selezionare_un_operatore_logico"));				
				ultima.aggiungi.setEnabled(false);
				aggiungi.setToolTipText(owner.l.getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));
				owner.conferma.setToolTipText(owner.l.getString("Per_confermare_occorre_riempire_i_campi"));
				
				String vuoto[] = {"", "", "", ""}; 
				Riga riga = new Riga(owner, "", vuoto);				
				// Adding panComandi again moves it after the new row, so the buttons stay at the
				// bottom of the grid.
				owner.panRows.add(riga, BorderLayout.CENTER);
				owner.panRows.add(owner.panComandi, BorderLayout.SOUTH);
				owner.opDialog.getContentPane().add(owner.panRows, BorderLayout.SOUTH);
				// Appended last, so it becomes the row the next add or remove treats as the end.
				owner.boxList.addLast(riga);				
				
				owner.opDialog.pack();
			}			
		}
		
		
		/**
		 * Removes this row when at least two rows exist. The row that is then last hides its
		 * connector and gets its add button back, because no row follows it.
		 */
		private class AscoltaRemove implements ActionListener {
			
			public void actionPerformed(ActionEvent e){
				
				if (owner.boxList.size() > 1) {
					owner.panRows.remove(riga);
					owner.boxList.remove(riga);					
					Riga ultima = (Riga)owner.boxList.getLast();
					ultima.opLogici.setVisible(false);
					ultima.aggiungi.setEnabled(true);
					ultima.aggiungi.setToolTipText(owner.l.getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));					
					owner.opDialog.pack();
				}
				else JOptionPane.showMessageDialog(null,
				owner.l.getString("Non_puoi_rimuovere_il_componente"),
				owner.l.getString("Errore..."),
				JOptionPane.ERROR_MESSAGE);
			}
		}
		
		
		/**
		 * Enables or disables the owner's confirm button and this row's add button as text is
		 * typed or erased.
		 */
		private class AscoltaTextField implements DocumentListener {
			
			/**
			 * Empty because attribute changes carry no text change in a plain text field.
			 */
			public void changedUpdate(DocumentEvent e) {
			}
			
			public void removeUpdate(DocumentEvent e) {
				// Deleting disables both buttons only when the value or the selected field is
				// empty afterwards.
				if (val.getText().equals("") || fields.getValue().equals("")) {
					owner.conferma.setEnabled(false);
					owner.conferma.setToolTipText(owner.l.getString("Per_confermare_occorre_riempire_i_campi"));
					aggiungi.setEnabled(false);
					aggiungi.setToolTipText(owner.l.getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));				
				}
			}
			
			/**
			 * Any insertion re-enables both buttons, whatever the state of the other rows.
			 */
			public void insertUpdate(DocumentEvent e) {
				owner.conferma.setEnabled(true);
				owner.conferma.setToolTipText(owner.l.getString("Conferma_dati_immessi..."));
				aggiungi.setEnabled(true);
				aggiungi.setToolTipText(owner.l.getString("Aggiungi_una_nuova_condizione"));			
			}
		}
	}
	
	
	/**
	 * A combo panel that keeps the current selection in campo.
	 */
	public static class CheckCombo extends JPanel {
		JComboBox opCombo;
		String campo;
		
		final SelectionOperatorDialog owner;
		
		public CheckCombo(final SelectionOperatorDialog owner, Set opzioni, String campoItem) {
			this.owner = owner;
			// The combo is built from a copy of the set taken now, so later changes to the set do
			// not alter its choices.
			opCombo = new JComboBox(opzioni.toArray());
			opCombo.addActionListener(new AscoltaCombo());
			// In a non-editable combo an item not in the list leaves the selection unchanged. A
			// blank stored value therefore keeps the first choice, or null when there are no
			// choices.
			opCombo.setSelectedItem(campoItem);
			campo = (String)opCombo.getSelectedItem();
			add(opCombo);
		}
			
		public String getValue() {
			return campo;
		}
	
		private class AscoltaCombo implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox)e.getSource();        
			campo = (String)cb.getSelectedItem();
		}      			
		}
	}
		
	
	/**
	 * An AND/OR pair in one button group, with the choice kept as a string.
	 */
	public static class RadioButton extends JPanel implements ActionListener {
		String and;
		String or;
		String operator;
		
		final SelectionOperatorDialog owner;
		
		public RadioButton(final SelectionOperatorDialog owner, String defaultValue) {
			this.owner = owner;
			and = "AND";
			or = "OR";
			// AND is the result for any default other than "OR".
			operator = and;
			
			JRadioButton andButton = new JRadioButton(and);
			andButton.setMnemonic(KeyEvent.VK_B);
			andButton.setActionCommand(and);
						
			JRadioButton orButton = new JRadioButton(or);
			orButton.setMnemonic(KeyEvent.VK_C);
			orButton.setActionCommand(or);
		
			if (defaultValue.equals(and)) {
				andButton.setSelected(true);
				operator = "AND";
			}
			else if (defaultValue.equals(or)) {
				orButton.setSelected(true);
				operator = "OR";
			}
			else andButton.setSelected(true);
					
			// raggruppo i radio button
			ButtonGroup group = new ButtonGroup();
			group.add(andButton);
			group.add(orButton);
			
			andButton.addActionListener(this);
			orButton.addActionListener(this);
			
			JPanel radioPanel = new JPanel();
			radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			radioPanel.add(andButton);
			radioPanel.add(orButton);
		
			setLayout(new BorderLayout());		
			add(radioPanel, BorderLayout.EAST);
		}
		
		/** Listens to the radio buttons. */
		
		public void actionPerformed(ActionEvent e) {
			// The action commands are set to "AND" and "OR", so the operator always holds one of
			// those two strings.
			operator = e.getActionCommand();
		}
		
		public String getOperator() {
			return operator;
		}
	}
}
