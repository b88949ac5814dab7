/*
 * Shows a modal dialog that asks for a table name and saves the given ResultSet as a new database
 * table under that name. The Crea listener checks the name against a set of forbidden characters,
 * then creates the table, adds a tab for it in the GUI, closes the result set and deletes the
 * temporary tables. Annulla and closing the window skip the creation but run the same cleanup of
 * the result set and temporary tables. Database errors are appended to the GUI's message area, and
 * those flagged by isRACaused also turn the GUI's semaforo red.
 */
package dallera.GUIControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import dallera.Language;
import dallera.database.DBManager;
import dallera.database.DBManagerException;

public class SaveResultTableDialog extends JDialog{
		
	JLabel titolo;
	JPanel pannelloTotal;
	JPanel pannelloTableName;
	JLabel labelTableName;
	JTextField casellaTableName;
	JPanel pannelloTasti;
	JButton crea;
	JButton annulla;
	/**
	 * Result set whose columns become the fields of the new table; each exit path passes it to
	 * closeRS.
	 */
	ResultSet rs;
	GUI gui;
	/**
	 * Holds this dialog so the inner listeners can use it as the message parent and dispose it.
	 */
	JDialog window;
	
	public SaveResultTableDialog(GUI g, ResultSet resset){
		super();
		gui=g;
		window=this;
		rs=resset;
		setTitle(Language.getInstance().getString("Creazione_tabella_risultato"));
		getContentPane().setLayout(new BorderLayout());
		
		pannelloTableName = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelTableName = new JLabel("<html><b><font color=blue size=2>"
				+ Language.getInstance().getString("Nome_Tabella")
				+ "</font></b>");
		casellaTableName = new JTextField(20);
		pannelloTableName.add(labelTableName);
		pannelloTableName.add(casellaTableName);
		
		pannelloTasti = new JPanel(new FlowLayout(FlowLayout.CENTER));
		crea = new JButton(Language.getInstance().getString("Crea"));
		crea.addActionListener(new AscoltaCrea());
		pannelloTasti.add(crea);
		annulla = new JButton(Language.getInstance().getString("Annulla"));
		annulla.addActionListener(new AscoltaAnnulla());
		pannelloTasti.add(annulla);
		
		addWindowListener(new AscoltaExit(this));
		
		getContentPane().add(pannelloTableName,BorderLayout.NORTH);
		getContentPane().add(pannelloTasti,BorderLayout.CENTER);
		
		// Because the dialog is modal, setVisible(true) blocks and the constructor returns only
		// after a listener disposes the dialog.
		setModal(true);
		pack();
		centra();
		setVisible(true);
	}
	
	/**
	 * Clamps the packed size to the screen, then centres it; a 400x100 dialog on a 1920x1080
	 * screen lands at (760, 490).
	 */
	private void centra(){
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	        Dimension frameSize = getSize();
	        if (frameSize.height > screenSize.height) {
	            frameSize.height = screenSize.height;
	        }
	        if (frameSize.width > screenSize.width) {
	            frameSize.width = screenSize.width;
	        }
	                setSize(frameSize);
	        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
	
	/**
	 * Ascoltatore del bottone crea.
	 */
	private class AscoltaCrea implements ActionListener{
		
		AscoltaCrea(){}
		
		public void actionPerformed(ActionEvent e){
		
			String tabName = casellaTableName.getText();
			boolean trovatoErrore = false;
			char[] caratteriVietati = {'@','#','-','<','>','.','/','\\',',',';','\'','&','%','$','"','!','|','£','(',')','?','[',']','^','§','°'};
			
			for(int i=0;i<caratteriVietati.length;i++){
				String carattere= String.valueOf(caratteriVietati[i]);
				// An empty name also matches here, so it is rejected on the first pass of the
				// loop.
				if(tabName.indexOf(carattere, 0)!=-1 || tabName.equals("")){
					JOptionPane.showMessageDialog(window,
							Language.getInstance().getString("Il_nome_della_tabella_inserito_\u00e8_vuoto_o_non_\u00e8_valido")
							+ Language.getInstance().getString("I_seguenti_caratteri_non_sono_ammessi")
							+ "@  #  -  .  /  \\  ;  | <  >  !  &  %  $  £  (  )  ?  [  ]  ^  §  °",
							Language.getInstance().getString("Errore_inserimento_dati"),
							JOptionPane.WARNING_MESSAGE);
					// The dialog stays open after the warning so the name can be corrected.
					trovatoErrore = true;
					break;
				}
			}
			if(trovatoErrore==false){
				//aggiorno il database creando una nuova tabella che ha come 
				//campi i campi del ResultSet rs
				try{
					// The result set is closed only after createTable has read it.
					DBManager.createTable(rs,tabName);
					gui.tabellaDB.addTab(tabName,null);
					DBManager.closeRS(rs);
					// The new name is taken off the temporary list before the bulk delete of
					// temporary tables runs.
					DBManager.removeFromTempTables(tabName);
					DBManager.deleteAllTempTables();
				}catch(DBManagerException dbmex){
					if(dbmex.isRACaused()) gui.semaforo.setRosso();
					gui.dialogWindow.append(dbmex.getMessage());
					// A failed creation releases the result and the temporary tables as Annulla does.
					new AscoltaAnnulla().actionPerformed(e);
				}
				window.dispose();
			}
		}
	}
	
	/**
	 * Ascoltatore del bottone annulla.
	 */
	private class AscoltaAnnulla implements ActionListener{
		
		AscoltaAnnulla(){}
		
		public void actionPerformed(ActionEvent e){
			try{
			DBManager.closeRS(rs);
			DBManager.deleteAllTempTables();
			}catch(DBManagerException dbmex){
				if(dbmex.isRACaused()) gui.semaforo.setRosso();
				gui.dialogWindow.append(dbmex.getMessage());
			}
			window.dispose();
		}
	}
	
	/**
	 * Ascoltatore della finestra.
	 */
	private static class AscoltaExit extends WindowAdapter{
		
		/**
		 * Static listener, so it reaches the result set and GUI through this reference.
		 */
		final SaveResultTableDialog owner;
		
		AscoltaExit(SaveResultTableDialog dialog){
			owner = dialog;
		}
		
		/**
		 * Closing the window cleans up the same way as Annulla, so the result set is also released
		 * when neither button is pressed.
		 */
		public void windowClosing(WindowEvent e){
			try{
				DBManager.closeRS(owner.rs);
				DBManager.deleteAllTempTables();
			}catch(DBManagerException dbmex){
				if(dbmex.isRACaused()) owner.gui.semaforo.setRosso();
				owner.gui.dialogWindow.append(dbmex.getMessage());
			}
			owner.window.dispose();
		}
	}
}
