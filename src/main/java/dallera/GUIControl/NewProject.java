/*
 * Builds and shows a modal dialog that collects a project name, a database file and, optionally, a
 * driver, URL and temporary-table prefix, then creates a new project from them. The constructor
 * lays out the widgets with defaults read from DalleRa.cfgMap and blocks at setVisible until the
 * dialog is disposed. The listeners share the dialog's fields: AscoltaCheck toggles the connection
 * fields, AscoltaApriSfoglia fills in the database path, and AscoltaCrea validates the input, asks
 * where to save the .vra file, registers the ProjectFile with Project, connects through DBManager
 * and enables the main GUI's project commands. Pressing F1 runs actionPerformed, which opens the
 * help page.
 */
package dallera.GUIControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

import dallera.Language;
import dallera.LogManager;
import dallera.Project;
import dallera.ProjectFile;
import dallera.DalleRa;
import dallera.database.DBManager;
import dallera.database.DBManagerException;

/**<p>Questa classe implementa la finestra di dialogo utilizzata per creare
 * un nuovo progetto DalleRa. Dopo aver specificato il nome del progetto
 * e dopo aver scelto il file del database, va inserito il percorso in cui
 * verrà salvato il progetto stesso. I dati relativi al progetto vengono
 * inseriti all'interno del file <b>&lt;nome_progetto&gt;.vra</b>.</p>
<p>Se l'utente lo desidera, può specificare in modo esplicito i parametri
 * di connessione di DalleRa al database agendo sulla casella di selezione
 * etichettata <b>Specifica parametri di connessione?</b> in modo da attivare i
 * relativi menù a tendina. Altrimenti, i parametri di connessione saranno presi
 * dalla configurazione.*/
public class NewProject extends JDialog implements ActionListener
{
	JLabel titolo;
	JPanel pannelloInfo;
	JPanel pannelloNomeProgetto;
	JLabel nomeProgetto;
	JTextField casellaNome;
	JPanel pannelloSceltaFile;
	JLabel labelDataBase;
	JTextField casellaFile;
	JButton sfoglia;
	JCheckBox check;
	JPanel pannelloNomeDriver;
	JLabel nomeDriver;
	JComboBox elencoDriver;
	JPanel pannelloURL;
	JLabel nomeURL;
	JComboBox elencoURL;
	JPanel pannelloPrefisso;
	JLabel nomePrefisso;
	JTextField tipoPrefisso;
	JPanel pannelloTasti;
	JButton crea;
	JButton annulla;
	/**
	 * Main window whose menu items, text areas and tabs AscoltaCrea updates once a project is
	 * created.
	 */
	GUI gui;
	/**
	 * Set only by the Browse listener; project creation reads the path from casellaFile instead,
	 * so a typed path works just as well as a browsed one.
	 */
	File file;
	/**
	 * Holds this dialog so the listeners can use it as the parent of message boxes and choosers
	 * and can dispose it.
	 */
	JDialog window;
	
	public NewProject(GUI g)
	{
		gui = g;
		window = this;
		setTitle(Language.getInstance().getString("Nuovo_Progetto_DalleRa"));
		getContentPane().setLayout(new BorderLayout());
		pannelloInfo = new JPanel(new GridLayout(6,1,4,4));

		// Crea il menù di aiuto (che viene in realtà nascosto).
		JMenu help = new JMenu();
		// The item has empty text inside an empty menu, so it is reached only through its F1
		// accelerator, which routes to this dialog's actionPerformed.
		JMenuItem helpTopics = new JMenuItem("",KeyEvent.VK_G);
		helpTopics.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpTopics.addActionListener(this);
		help.add(helpTopics);
		JMenuBar bar = new JMenuBar();
		bar.add(help);
		setJMenuBar(bar);

		titolo = new JLabel("<html><b><font color=blue size=5>" + Language.getInstance().getString("Nuovo_Progetto_DalleRa") + "</font></b>");
		JPanel contieneTitolo = new JPanel(new FlowLayout(FlowLayout.CENTER));
		contieneTitolo.add(titolo);
		getContentPane().add(contieneTitolo, BorderLayout.NORTH);
		pannelloNomeProgetto = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nomeProgetto = new JLabel("<html><b><font color=blue size=2>" + Language.getInstance().getString("Nome_Progetto") + "</font></b>");
		casellaNome = new JTextField(15);
		pannelloNomeProgetto.add(nomeProgetto);
		pannelloNomeProgetto.add(casellaNome);
		pannelloInfo.add(pannelloNomeProgetto);
		pannelloSceltaFile = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelDataBase = new JLabel("<html><b><font color=blue size=2>" + Language.getInstance().getString("Data_Base") + "</font></b>");
		casellaFile = new JTextField(20);
		// Prefilled with the database file used last; AscoltaCrea stores a new value there only
		// when a project is actually created.
		casellaFile.setText((String)DalleRa.cfgMap.get("LAST_USED_DB_FILE"));		
		sfoglia = new JButton("Sfoglia");
		pannelloSceltaFile.add(labelDataBase);
		pannelloSceltaFile.add(casellaFile);
		pannelloSceltaFile.add(sfoglia);
		pannelloInfo.add(pannelloSceltaFile);
		sfoglia.addActionListener(new AscoltaApriSfoglia(this));
		check = new JCheckBox("<html><b><font color=blue size=2>" + Language.getInstance().getString("Specifica_Parametri_di_Connessione") + "</font></b>");
		check.addItemListener(new AscoltaCheck());
		pannelloInfo.add(check);
		pannelloNomeDriver = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nomeDriver = new JLabel("<html><b><font color=blue size=2>" + Language.getInstance().getString("Driver") + "</font></b>");
		// Each combo starts with a single entry taken from the configuration. It is made editable
		// so the user can type a different value, which getSelectedItem then returns.
		String[] driver = {(String)DalleRa.cfgMap.get("DB_DRIVER")};
		elencoDriver = new JComboBox(driver);
		elencoDriver.setEditable(true);
		elencoDriver.setEnabled(false);
		pannelloNomeDriver.add(nomeDriver);
		pannelloNomeDriver.add(elencoDriver);
		pannelloInfo.add(pannelloNomeDriver);
		pannelloURL = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nomeURL = new JLabel("<html><b><font color=blue size=2>" + Language.getInstance().getString("Url") + "</font></b>");
		String[] url = {(String)DalleRa.cfgMap.get("DB_URL")};
		elencoURL = new JComboBox(url);
		elencoURL.setEditable(true);
		elencoURL.setEnabled(false);
		pannelloURL.add(nomeURL);
		pannelloURL.add(elencoURL);
		pannelloInfo.add(pannelloURL);
		pannelloPrefisso = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nomePrefisso = new JLabel("<html><b><font color=blue size=2>" + Language.getInstance().getString("Prefisso") + "</font></b>");
		tipoPrefisso = new JTextField((String)DalleRa.cfgMap.get("DB_TEMPTAB_PREFIX"),10);
		tipoPrefisso.setEnabled(false);
		pannelloPrefisso.add(nomePrefisso);
		pannelloPrefisso.add(tipoPrefisso);
		pannelloInfo.add(pannelloPrefisso);
		pannelloTasti = new JPanel(new FlowLayout(FlowLayout.CENTER));
		crea = new JButton(Language.getInstance().getString("Crea_Progetto"));
		crea.addActionListener(new AscoltaCrea(this));
		pannelloTasti.add(crea);
		annulla = new JButton(Language.getInstance().getString("Annulla"));
		annulla.addActionListener(new AscoltaAnnulla());
		pannelloTasti.add(annulla);
		getContentPane().add(pannelloTasti, BorderLayout.SOUTH);
		getContentPane().add(pannelloInfo, BorderLayout.CENTER);
		// The dialog must be modal before it becomes visible: setVisible(true) then blocks the
		// caller until window.dispose() runs in one of the listeners.
		setModal(true);
		pack();
		centra();
		setVisible(true);
	}

	/**Questo metodo serve a centrare la finestra di dialogo.*/
	private void centra()
	{
		//Center the window.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The size comes from pack() and is clamped to the screen before centring. For example, a
		// 400x300 dialog on a 1920x1080 screen is placed at (760, 390).
		Dimension frameSize = getSize();
		if (frameSize.height > screenSize.height)
		  frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
		  frameSize.width = screenSize.width;
		setSize(frameSize);
		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	/**Questa classe serve ad ascoltare la pressione del pulsante <b>Annulla</b>.*/
	private class AscoltaAnnulla implements ActionListener
	{
		AscoltaAnnulla(){}
		public void actionPerformed(ActionEvent e)
		{
			window.dispose();
		}
	}

	/**Questa classe serve ad ascoltare la scelta di inserimento dei parametri
	 * di connessione esplicitamente.*/
	private class AscoltaCheck implements ItemListener
	{
		AscoltaCheck(){}
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				elencoDriver.setEnabled(true);
				elencoURL.setEnabled(true);
				tipoPrefisso.setEnabled(true);
			}
			else
			{
				elencoDriver.setEnabled(false);
				elencoURL.setEnabled(false);
				tipoPrefisso.setEnabled(false);
				// Unchecking restores the defaults: index 0 is the single configured entry each
				// combo was built with, and the prefix text is reloaded from the configuration,
				// discarding anything the user typed.
				tipoPrefisso.setBackground(Color.white);
				elencoDriver.setSelectedIndex(0);
				elencoURL.setSelectedIndex(0);
				tipoPrefisso.setText((String)DalleRa.cfgMap.get("DB_TEMPTAB_PREFIX"));
			}
		}
	}

	/**Verifica l'input dell'utente e accede al database*/
	private static class AscoltaCrea implements ActionListener
	{
		final NewProject project;
		
		AscoltaCrea(NewProject project)
		{
			this.project = project;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			boolean trovatoErrore = false;
			// The project name is rejected if it is empty or contains any of these characters; for
			// example "my-proj" fails on '-'. The same list is used for the prefix below.
			char[] caratteriVietati = {'@','#','-','<','>','.','/','\\',',',';','\'','&','%','$','"','!','|'};
			// Controlla gli eventuali caratteri vietati.
			for(int i=0;i<caratteriVietati.length;i++)
			{
				String carattere = String.valueOf(caratteriVietati[i]);
				if(project.casellaNome.getText().indexOf(carattere,0)!=-1||project.casellaNome.getText().equals(""))
				{
					JOptionPane.showMessageDialog(project.window, Language.getInstance().getString("Il_nome_del_progetto_inserito_è_vuoto_o_non_è_valido") + Language.getInstance().getString("I_seguenti_caratteri_non_sono_ammessi") + "@  #  -  .  /  \\  ;  | <  >  !  &  %  $  £  (  )  ?  [  ]  ^  §  °", Language.getInstance().getString("Errore_inserimento_dati"), JOptionPane.WARNING_MESSAGE);
					trovatoErrore = true;
					break;
				}
			}			
			// Controlla l'esistenza del file.
			if(!trovatoErrore)
			{
				// Only the existence of the path is checked, not its type, so any existing file or
				// directory passes this test.
				File file = new File(project.casellaFile.getText());
				if(!file.exists())
				{
					JOptionPane.showMessageDialog(project.window, Language.getInstance().getString("Il_nome_del_file_del_Data_Base_non_esiste") + Language.getInstance().getString("Controllare_il_nome_del_file_o_il_percorso_specificato"), Language.getInstance().getString("Errore_inserimento_dati"), JOptionPane.WARNING_MESSAGE);
					trovatoErrore = true;				
				}
			}
			// Controlla che il prefisso sia sintatticamente lecito.
			if(project.tipoPrefisso.isEnabled())
			{
				for(int i=0;i<caratteriVietati.length;i++)
				{
					String carattere = String.valueOf(caratteriVietati[i]);
					if(project.tipoPrefisso.getText().indexOf(carattere,0)!=-1||project.tipoPrefisso.getText().equals(""))
					{
						JOptionPane.showMessageDialog(project.window, Language.getInstance().getString("Il_prefisso_inserito_è_vuoto_o_non_è_valido") + Language.getInstance().getString("I_seguenti_caratteri_non_sono_ammessi") + "@  #  -  .  /  \\  ;  | <  >  !  &  %  $  £  (  )  ?  [  ]  ^  §  °", Language.getInstance().getString("Errore_inserimento_dati"), JOptionPane.WARNING_MESSAGE);
						trovatoErrore = true;
						break;
					}
				}
			}			
			if(!trovatoErrore)
			{
				JFileChooser creaFile = new JFileChooser((String)DalleRa.cfgMap.get("LAST_PROJECT_PATH"));
				creaFile.setFileFilter(new FiltroVRA(this));
				File vraFileName = null;
				creaFile.setDialogTitle(Language.getInstance().getString("Crea_nuovo_progetto"));
				// The chooser opens in the last project directory and proposes the project name as
				// the file name.
				creaFile.setSelectedFile(new File(project.casellaNome.getText()));
				int scelta = creaFile.showDialog(project.window, Language.getInstance().getString("Crea"));
				if (scelta == JFileChooser.APPROVE_OPTION)
				{
					vraFileName = creaFile.getSelectedFile();
					DalleRa.cfgMap.put("LAST_USED_DB_FILE",project.casellaFile.getText());
					String fileWithPath = vraFileName.getAbsolutePath();
					// Stores the parent directory of the chosen file. For example, "/home/u/p.vra"
					// is 13 characters long and its name "p.vra" is 5, so 13 - 5 - 1 = 7
					// characters are kept, giving "/home/u".
					DalleRa.cfgMap.put("LAST_PROJECT_PATH", fileWithPath.substring(0, fileWithPath.length() - vraFileName.getName().length() - 1));
					DefaultTreeModel fakeTree = ProjectFile.getFakeTree();
					// Driver and URL come from the combo boxes whether or not the box is checked.
					// The project file name is the chosen path with ".vra" appended, unless it already
					// ends with it.
					String vraPath = fileWithPath.endsWith(".vra") ? fileWithPath : fileWithPath + ".vra";
					// The tree passed in is the one returned by ProjectFile.getFakeTree, and the
					// database file is taken from the text field rather than from the browsed
					// file.
					ProjectFile projectFile = new ProjectFile((String)project.elencoDriver.getSelectedItem(), (String)project.elencoURL.getSelectedItem(), project.casellaFile.getText(), project.tipoPrefisso.getText(), vraPath, project.casellaNome.getText(), fakeTree);
					// This must come before connetti, because connetti reads the driver, URL, file
					// name and prefix back through Project's getters.
					Project.setNewProjectFile(projectFile);
					connetti();
					// These commands are enabled only after connetti returns. A failed connection
					// just appends its message in connetti, so the commands are enabled in either
					// case.
					project.gui.salvafile.setEnabled(true);
					project.gui.saveProject.setEnabled(true);
					project.gui.saveAsProject.setEnabled(true);
					project.gui.modificaNodo.setEnabled(true);
					project.gui.deleteQuery.setEnabled(true);
					project.gui.opUnario.setEnabled(true);
					project.gui.opBinario.setEnabled(true);
					project.gui.modificaOp.setEnabled(true);
					project.gui.eliminaOp.setEnabled(true);
					project.gui.saveAsTable.setEnabled(true);
					project.gui.queryWindow.setText("");
					// Gives the node table a new, empty 10x6 grid.
					project.gui.tabelleNodi.setModel(new DefaultTableModel(10,6));
				}
				// Runs whether the save chooser was approved or cancelled, so cancelling it also
				// closes this dialog, and no project is created in that case.
				project.window.dispose();
			}
		}
		/**Si contatta il database con i parametri scelti o inseriti.*/
		private void connetti()
		{
			try
			{
				DBManager.connect(Project.getDBDriver(), new File(Project.getDBFileName()), Project.getDBUrl(), Project.getDBTemptabPrefix());
				project.gui.dialogWindow.setTextVRA(LogManager.prepareMsg(Language.getInstance().getString("Il_programma_è_connesso_al_Database"), false));
				project.gui.logWindow.setTextVRA(LogManager.prepareMsg(Language.getInstance().getString("Il_programma_è_connesso_al_Database"), false));
				// Clears the tabs left over from any previous database before the table names of
				// the new connection are added.
				project.gui.tabellaDB.removeAll();
				Set dbTables = DBManager.getTables();
				Iterator itr = dbTables.iterator();
				while(itr.hasNext())
				{
					String name = (String)itr.next();
					// Each table name gets a tab with no component of its own; the shared
					// panTabelleDB panel is then placed on the first tab.
					project.gui.tabellaDB.addTab(name,null);
					project.gui.tabellaDB.setComponentAt(0,project.gui.panTabelleDB);
				}
			}
			catch(DBManagerException dbmex)
			{
				// A connection failure is not rethrown; its message is appended to the GUI's
				// dialog area.
				project.gui.dialogWindow.append(dbmex.getMessage());
			}
		}
		// Filtro per i soli file con estensione .vra
		private static class FiltroVRA extends FileFilter
		{
			/**
			 * Kept by the constructor but not read by accept or getDescription.
			 */
			final AscoltaCrea crea;
			
			FiltroVRA(AscoltaCrea crea)
			{
				this.crea = crea;
			}
			
			public String getDescription()
			{
				return Language.getInstance().getString("File_di_DalleRa");
			}
	
			public boolean accept(File file)
			{
				if (file.isDirectory())
				{
					return true;
				}
				String nome = file.getName();
				// The extension is the text after the last dot. With no dot, lastIndexOf returns
				// -1, so the whole name is compared. For example, "progetto.vra" yields "vra",
				// which is compared with the string Language returns for the key "vra".
				String ext  = nome.substring(nome.lastIndexOf(".") + 1,nome.length());
				return ext.equals(Language.getInstance().getString("vra"));
			}
		}
	}

	/**Apre un selettore di file per scegliere il file del database
	 * e ne riporta il percorso nella relativa casella di testo.*/
	private static class AscoltaApriSfoglia implements ActionListener
	{
		final NewProject project;
		
		AscoltaApriSfoglia(NewProject project)
		{
			this.project = project;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// The chooser starts from the database file used last; when the user approves a
			// choice, that file is stored in project.file and its path is written into
			// casellaFile.
			JFileChooser apriFile = new JFileChooser((String)DalleRa.cfgMap.get("LAST_USED_DB_FILE"));
			apriFile.setFileFilter(new FiltroMDB(this));
			int scelta = apriFile.showOpenDialog(project.window);
			if (scelta == JFileChooser.APPROVE_OPTION)
			{
				project.file = apriFile.getSelectedFile();
				project.casellaFile.setText(project.file.getPath());
			}
		}
		
		private static class FiltroMDB extends FileFilter
		{
			final AscoltaApriSfoglia sfoglia;
			
			FiltroMDB(AscoltaApriSfoglia sfoglia)
			{
				this.sfoglia = sfoglia;
			}
			
			public String getDescription()
			{
				return Language.getInstance().getString("File_di_MS_Access");
			}
	
			public boolean accept(File file)
			{
				if (file.isDirectory())
				{
					return true;
				}
				String nome = file.getName();
				// The extension is extracted as in FiltroVRA and compared with the string Language
				// returns for the key "mdb". Directories are always accepted so the user can
				// navigate into them.
				String ext  = nome.substring(nome.lastIndexOf(".") + 1,nome.length());
				return ext.equals(Language.getInstance().getString("mdb"));
			}
		}
	}

	/**Mostra l'help in linea.*/
	public void actionPerformed(ActionEvent e)
	{
		// Called only through the hidden F1 menu item, since that item is the only component
		// registered with this dialog as its listener.
		gui.showHelp(null,this,"help12.html");
	}
}
