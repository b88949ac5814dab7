/*
 * Builds the main Swing window of the application: a left panel with a toolbar, the query tree and
 * operator buttons, and a right tabbed area for the query built from the selected node, the
 * database tables and a free SQL editor with its result table and log. Every label comes from
 * Language.getInstance().getString, so the text follows the locale active when the frame is built.
 * The constructor only creates and lays out components. setAscoltatori must run afterwards: it
 * creates one Ascoltatori bound to this frame and wires it to every menu item, button, pane and
 * the window itself. Most fields are package-private, so classes in the same package, such as
 * Ascoltatori, can reach the components directly. The nested Help and Tutorial dialogs load local
 * HTML pages and keep their menu item disabled while they are open.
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
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import dallera.Language;
import dallera.Project;

/**
* La classe GUI costruisce l'interfaccia
* 
*/
@SuppressWarnings("serial")
public class GUI extends JFrame {

    /**
     * Public and starts as an empty string; it is kept apart from the frame title, which the
     * constructor sets through setTitle.
     */
    public String title = new String();

    /**
     * Null until setAscoltatori runs; it then holds the one Ascoltatori whose listeners are
     * attached to the controls, and getAscoltatori hands it out.
     */
    private Ascoltatori ascoltatori;// oggetti della classe Ascoltatori

    /**
     * The initializer makes a JTree with Swing's default sample model; the constructor replaces it
     * with a tree over Project.getTree() before any listener is attached.
     */
    JTree albero = new JTree();

    JScrollPane scrollTree;

    OpNode selected;

    /** menubar */
    JMenuBar barra;

    /** menu File */
    JMenu file;

    JMenuItem newProject;

    JMenuItem openProject;

    /**
     * Starts disabled, as do saveAsProject and the salvafile button; no code in this file enables
     * them.
     */
    JMenuItem saveProject;

    JMenuItem saveAsProject;

    JMenuItem exit;

    /** menu Help */
    JMenu help;

    JMenuItem helpTopics;

    JMenuItem tutorial;

    JMenuItem about;

    /** menu Operatori */
    JMenu inserisciOp;

    JMenuItem selezioneOp;

    JMenuItem proiezioneOp;

    JMenuItem ridenominazioneOp;

    /**
     * Holds the selection, projection and renaming items; it starts disabled, like opBinario.
     */
    JMenu opUnario;

    JMenuItem joinOp;

    JMenuItem insiemisticiOp;

    /**
     * Holds the join and set-operator items; it starts disabled.
     */
    JMenu opBinario;

    JMenu strumenti;

    JMenuItem modificaOp;

    JMenuItem eliminaOp;

    /**
     * Starts disabled and is the first control that setAscoltatori wires.
     */
    JMenuItem saveAsTable;

    /** menu cambia lingua */
    JMenu cambiaLingua;

    /**
     * Its accelerator is Ctrl+Alt+I, and inglese uses Ctrl+Alt+E, so neither collides with the
     * Alt+E of exit.
     */
    JMenuItem italiano;

    JMenuItem inglese;

    /** barra degli strumenti */
    JToolBar toolBar;

    /** barra Pulsanti */
    JPanel barraPulsanti;

    JButton newfile;

    JButton openfile;

    JButton salvafile;

    JButton modificaNodo;

    /**
     * The only toolbar button whose tooltip is set in the constructor; the other buttons get
     * theirs in setAscoltatori.
     */
    JButton deleteQuery;

    /** barra comandi */
    JPanel barraComandi;

    JButton ridenomina;

    JButton selezione;

    JButton proiezione;

    JButton join;

    /**
     * Command button for set operators; it shares its listener with the insiemisticiOp menu item.
     */
    JButton set;

    /** parte sinistra */
    JPanel panTree;

    /** parte destra */
    JPanel panMain;

    /** pannello query */
    JPanel panMainQuery;

    /** pannello dialog */
    JPanel panMainDialog;

    /**
     * Read-only HTML pane; text put here must be HTML, because an HTMLEditorKit is installed.
     */
    JTextPane queryWindow;

    JPanel panLabQueryBuilder;

    JLabel labelQueryBuilder;

    JScrollPane scrollQueryWindow;

    /**
     * Built as an empty 10 by 6 table with a default model; column auto-resize is off, so wide
     * content scrolls horizontally.
     */
    JTable tabelleNodi;

    /** area di testo del log dell'interrogazione */
    VRAJTextPane dialogWindow;

    JPanel panLabDialogWindow;

    JPanel panContaRigheTab;

    /**
     * Empty label next to the row-count caption of the query tab; the constructor gives it no
     * text.
     */
    JLabel labContaRigheTab;

    JLabel labelDialogWindow;

    JScrollPane scrollDialogWindow;

    /**
     * Shared 14-point title font built with a null family name, which the Font class maps to its
     * logical "Default" font.
     */
    Font titoli;

    /**
     * 9-point plain Courier New for the query pane.
     */
    Font fontQuery;

    /**
     * 10-point bold Courier New, shared by the query log, the SQL log and the SQL editor.
     */
    Font fontDialog;

    /** componenti relative alla tabella database */
    JTabbedPane archivio;

    JPanel listaTabelleDB;

    /**
     * Scrolling tab row inside the DataBase tab; its change listener is added in setAscoltatori.
     */
    JTabbedPane tabellaDB;

    JTable tabella;

    /**
     * The constructor fills it with a title strip and the scroll pane of tabella; the constructor
     * does not add it to the frame.
     */
    JPanel panTabelleDB = new JPanel(new BorderLayout());

    /**
     * The combo box that ends up in the toolbar is the one built from the language set; its
     * listener is added in setAscoltatori.
     */
    JComboBox lingua;

    /**
     * Display text of the language shown in the combo box when the frame was built.
     */
    String linguaDefault;

    /**
     * Splits the frame: the tree panel on the left, the tabbed area on the right.
     */
    JSplitPane splitPane = new JSplitPane();

    /** componenti relative all'esecuzione di query in sql */
    /** pulsanti del pannello inferiore */
    JButton cancellaAreaTesto;

    JButton inviaQuerySql;

    JButton inizializza;

    /** area di testo interrogazionesql */
    JTextPane editorSql;

    /**
     * Result table of the SQL tab, built empty at 10 rows by 6 columns.
     */
    JTable tabellaQuery;

    /** area di testo del log sql */
    VRAJTextPane logWindow;

    JScrollPane scrollTabellaSql;

    JPanel pannelloRisultatoSql;

    /**
     * Empty label next to the row-count caption of the SQL tab.
     */
    JLabel labContaRighe;

    /** finestra di help */
    JDialog finestraHelp;

    /** finestra del tutorial */
    JDialog finestraTutorial;

    /** popup */
    JPopupMenu popUpMenu;

    /**
     * Submenu of the tree popup that groups the five operator help entries.
     */
    JMenu subPopUpMenu;

    JMenu subPopUpMenu2;

    JMenuItem helpItem;

    /**
     * All eight tree popup items use the same help listener.
     */
    JMenuItem popUpMenuItem1;

    JMenuItem popUpMenuItem2;

    JMenuItem popUpMenuItem3;

    JMenuItem popUpMenuItem4;

    JMenuItem popUpMenuItem5;

    JMenuItem popUpMenuItem6;

    JMenuItem popUpMenuItem7;

    JMenuItem popUpMenuItem8;

    /** pagina di help */
    String paginaHelp;

    /** popup per la query */
    JPopupMenu popUpMenuQuery;

    JMenu subPopUpMenuQuery;

    JMenu subPopUpMenuQuery2;

    JMenuItem helpItemQuery;

    /**
     * All six query popup items use the same help listener as the tree popup.
     */
    JMenuItem popUpMenuItem1Query;

    JMenuItem popUpMenuItem2Query;

    JMenuItem popUpMenuItem3Query;

    JMenuItem popUpMenuItem4Query;

    JMenuItem popUpMenuItem5Query;

    JMenuItem popUpMenuItem6Query;

    /** pagina di help della query */
    String paginaHelpQuery;

    /** popup per l'editor di sql */
    JPopupMenu popUpMenu1;

    JMenu subPopUpMenu1;

    JMenuItem helpItemEditor;

    /**
     * Bare item that receives subPopUpMenu1 before the popup takes it over.
     */
    JMenuItem popUpMenuItem;

    /** semaforo per il log di controllo esecuzione operatori */
    Semaforo semaforo;

    /**
     * Costruisce l'interfaccia grafica.
     */
    public GUI() {
        // set the JFrame title
        setTitle(Language.getInstance().getString("versione"));
        // The image path is relative to the working directory; ImageIcon throws nothing when the
        // file is missing.
        setIconImage((new ImageIcon("images/dallera.gif")).getImage());

        getContentPane().setLayout(new BorderLayout());

        /** popup per l'albero */
        /** livello 1 */
        popUpMenu = new JPopupMenu();
        subPopUpMenu = new JMenu(Language.getInstance().getString("Guida_DalleRa"));
        // Created without text; it only serves as a first parent for the submenu below.
        helpItem = new JMenuItem();
        popUpMenuItem1 = new JMenuItem(Language.getInstance().getString("lettura_albero"));
        popUpMenuItem2 = new JMenuItem(Language.getInstance().getString("inserimento_operatore"));
        popUpMenuItem3 = new JMenuItem(Language.getInstance().getString("eliminazione_operatore"));
        /** livello 2 */
        subPopUpMenu2 = new JMenu(Language.getInstance().getString("operatori_relazionali"));
        popUpMenuItem4 = new JMenuItem(Language.getInstance().getString("Ridenominazione"));
        popUpMenuItem5 = new JMenuItem(Language.getInstance().getString("Insiemistici"));
        popUpMenuItem6 = new JMenuItem(Language.getInstance().getString("Proiezione"));
        popUpMenuItem7 = new JMenuItem(Language.getInstance().getString("Selezione"));
        popUpMenuItem8 = new JMenuItem(Language.getInstance().getString("Join"));
        /** aggiungo i JMenuItem */
        subPopUpMenu.add(popUpMenuItem1);
        // Separators split the tree-reading entry, the insert and delete entries, and the operator
        // submenu.
        subPopUpMenu.addSeparator();
        subPopUpMenu.add(popUpMenuItem2);
        subPopUpMenu.add(popUpMenuItem3);
        subPopUpMenu.addSeparator();
        subPopUpMenu2.add(popUpMenuItem4);
        subPopUpMenu2.add(popUpMenuItem5);
        subPopUpMenu2.add(popUpMenuItem6);
        subPopUpMenu2.add(popUpMenuItem7);
        subPopUpMenu2.add(popUpMenuItem8);
        subPopUpMenu.add(subPopUpMenu2);
        /** aggiungi il menu */
        helpItem.add(subPopUpMenu);
        popUpMenu.add(subPopUpMenu);

        /** popup per la query a destra */
        /** livello 1 */
        popUpMenuQuery = new JPopupMenu();
        subPopUpMenuQuery = new JMenu(Language.getInstance().getString("Guida_DalleRa"));
        // Same pattern as helpItem: the later add to popUpMenuQuery moves the submenu into the
        // popup.
        helpItemQuery = new JMenuItem();
        popUpMenuItem1Query = new JMenuItem(Language.getInstance().getString("highlighting"));
        /** livello 2 */
        subPopUpMenuQuery2 = new JMenu(Language.getInstance().getString("operatori_relazionali"));
        popUpMenuItem2Query = new JMenuItem(Language.getInstance().getString("Ridenominazione"));
        popUpMenuItem3Query = new JMenuItem(Language.getInstance().getString("Insiemistici"));
        popUpMenuItem4Query = new JMenuItem(Language.getInstance().getString("Proiezione"));
        popUpMenuItem5Query = new JMenuItem(Language.getInstance().getString("Selezione"));
        popUpMenuItem6Query = new JMenuItem(Language.getInstance().getString("Join"));
        /** aggiungo i JMenuItem */
        subPopUpMenuQuery.add(popUpMenuItem1Query);
        subPopUpMenuQuery.addSeparator();
        // The submenu is attached before it is filled; Swing menus read their children when they
        // open, so the order does not matter.
        subPopUpMenuQuery.add(subPopUpMenuQuery2);
        subPopUpMenuQuery2.add(popUpMenuItem2Query);
        subPopUpMenuQuery2.add(popUpMenuItem3Query);
        subPopUpMenuQuery2.add(popUpMenuItem4Query);
        subPopUpMenuQuery2.add(popUpMenuItem5Query);
        subPopUpMenuQuery2.add(popUpMenuItem6Query);
        /** aggiungi il menu */
        helpItemQuery.add(subPopUpMenuQuery);
        popUpMenuQuery.add(subPopUpMenuQuery);

        /** popup per l'editor query sql */
        popUpMenu1 = new JPopupMenu();
        subPopUpMenu1 = new JMenu(Language.getInstance().getString("Guida_DalleRa"));
        helpItemEditor = new JMenuItem(Language.getInstance().getString("leggere_editor_SQL"));
        /** aggiungo i JMenuItem */
        subPopUpMenu1.add(helpItemEditor);
        /** aggiungi il menu */
        popUpMenuItem = new JMenuItem();
        // As with the other two popups, the following add to popUpMenu1 moves subPopUpMenu1 into
        // the popup.
        popUpMenuItem.add(subPopUpMenu1);
        popUpMenu1.add(subPopUpMenu1);

        // create the JMenuBar
        barra = new JMenuBar();
        // add Menuvoci as required

        /** /////////////////////////////// */
        /** menu FILE */
        /** /////////////////////////////// */

        file = new JMenu("File");

        // 'New Project'
        newProject = new JMenuItem(Language.getInstance().getString("Nuovo_progetto"), KeyEvent.VK_N);
        // The second constructor argument is the mnemonic (N inside the open File menu), and the
        // accelerator fires Alt+N from anywhere in the frame.
        newProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.ALT_MASK));

        // 'Open Project'
        openProject = new JMenuItem(Language.getInstance().getString("Apri_progetto..."), KeyEvent.VK_A);
        // Open uses A, for mnemonic and accelerator, where many programs would use O.
        openProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK));

        // 'Save'
        saveProject = new JMenuItem(Language.getInstance().getString("Salva_progetto"), KeyEvent.VK_S);
        saveProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
        // Disabled at startup, so Alt+S does nothing until some other code enables the item.
        saveProject.setEnabled(false);

        // Salva Progetto Con Nome
        saveAsProject = new JMenuItem(Language.getInstance().getString("Salva_progetto_con_nome..."), KeyEvent.VK_S);
        // ALT_MASK and CTRL_MASK are separate bits, so their sum is the Ctrl+Alt combination:
        // Alt+S saves, Ctrl+Alt+S saves under a new name. Both items share the mnemonic S.
        saveAsProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK + ActionEvent.CTRL_MASK));
        saveAsProject.setEnabled(false);

        // 'Exit'
        exit = new JMenuItem(Language.getInstance().getString("Esci"), KeyEvent.VK_E);
        // Alt+E closes through the exit listener; the window close button goes through the window
        // listener that setAscoltatori adds.
        exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.ALT_MASK));

        /** /////////////////////////////// */
        /** menu OPERATORI */
        /** /////////////////////////////// */

        inserisciOp = new JMenu(Language.getInstance().getString("inserisci"));

        // Starts disabled, so the unary operators cannot be picked from the menu bar, although the
        // buttons under the tree stay enabled.
        opUnario = new JMenu(Language.getInstance().getString("operatori_unari"));
        opUnario.setEnabled(false);

        opBinario = new JMenu(Language.getInstance().getString("operatori_binari"));
        opBinario.setEnabled(false);

        // Selezione
        selezioneOp = new JMenuItem(Language.getInstance().getString("Selezione"), KeyEvent.VK_1);
        // The five operator items use Alt+1 to Alt+5 in menu order: selection, projection,
        // renaming, join, set operators.
        selezioneOp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));

        // Proiezione
        proiezioneOp = new JMenuItem(Language.getInstance().getString("Proiezione"), KeyEvent.VK_2);
        proiezioneOp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, ActionEvent.ALT_MASK));

        // Ridenominazione
        ridenominazioneOp = new JMenuItem(Language.getInstance().getString("Ridenominazione"), KeyEvent.VK_3);
        ridenominazioneOp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, ActionEvent.ALT_MASK));

        // Join
        joinOp = new JMenuItem(Language.getInstance().getString("Join"), KeyEvent.VK_4);
        joinOp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, ActionEvent.ALT_MASK));

        // Insiemistici
        insiemisticiOp = new JMenuItem(Language.getInstance().getString("Insiemistici"), KeyEvent.VK_5);
        insiemisticiOp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, ActionEvent.ALT_MASK));

        // Strumenti
        strumenti = new JMenu(Language.getInstance().getString("strumenti"));

        // Modifica
        modificaOp = new JMenuItem(Language.getInstance().getString("modifica"), KeyEvent.VK_M);
        // Starts disabled and shares its listener with the modificaNodo toolbar button.
        modificaOp.setEnabled(false);
        modificaOp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.ALT_MASK));

        // Elimina
        eliminaOp = new JMenuItem(Language.getInstance().getString("elimina"), KeyEvent.VK_D);
        // Alt+D deletes; it shares its listener with the deleteQuery toolbar button and starts
        // disabled like it.
        eliminaOp.setEnabled(false);
        eliminaOp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.ALT_MASK));

        // Save As Table
        saveAsTable = new JMenuItem(Language.getInstance().getString("saveTable"), KeyEvent.VK_T);
        // Alt+T saves a table; the Tutorial item also has mnemonic T, but it sits in another menu
        // and uses F3.
        saveAsTable.setEnabled(false);
        saveAsTable.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.ALT_MASK));

        // Cambia Lingua
        cambiaLingua = new JMenu(Language.getInstance().getString("cambiaLingua"));

        // Cambia Lingua: Italiano
        italiano = new JMenuItem(Language.getInstance().getString("linguaSelezionata1"));
        italiano.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.ALT_MASK + ActionEvent.CTRL_MASK));
        // Cambia Lingua: Inglese
        inglese = new JMenuItem(Language.getInstance().getString("linguaSelezionata2"));
        inglese.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.ALT_MASK + ActionEvent.CTRL_MASK));

        /** /////////////////////////////// */
        /** menu HELP */
        /** /////////////////////////////// */

        help = new JMenu(Language.getInstance().getString("Help"));

        // 'Help Topics'
        helpTopics = new JMenuItem(Language.getInstance().getString("Guida"), KeyEvent.VK_G);
        // F1 with no modifier opens the help; F3 opens the tutorial and F4 the about box.
        helpTopics.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        // The component name carries the help page file name, which can be read back with getName.
        helpTopics.setName("index.html");

        // 'Tutorial'
        tutorial = new JMenuItem(Language.getInstance().getString("Tutorial"), KeyEvent.VK_T);
        tutorial.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

        // 'About'
        about = new JMenuItem(Language.getInstance().getString("Info_DalleRa"), KeyEvent.VK_I);
        about.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));

        /** ////////////////////////////////////////////////////////////// */
        /** TOOLBAR */
        /** ////////////////////////////////////////////////////////////// */

        // bottoni
        newfile = new JButton(new ImageIcon("images/new.gif"));

        openfile = new JButton(new ImageIcon("images/open.gif"));

        salvafile = new JButton(new ImageIcon("images/save.gif"));
        salvafile.setEnabled(false);

        modificaNodo = new JButton(new ImageIcon("images/modify.gif"));
        modificaNodo.setEnabled(false);

        deleteQuery = new JButton(new ImageIcon("images/delete.gif"));
        // The tooltip is read from the language bundle at construction, like every other text
        // here.
        deleteQuery.setToolTipText(Language.getInstance().getString("Tip_Elimina_Query_dall'albero"));
        deleteQuery.setEnabled(false);

        // This first combo box is replaced a few steps later by the one built from setLingue,
        // which is the instance placed in the toolbar.
        lingua = new JComboBox();
        JLabel opLingua = new JLabel("<html><b><font color=#0099E2>" + Language.getInstance().getString("Scegli_Lingua") + "</font></b>");
        
        // set with the two languages offered by the application
        Set setLingue = new LinkedHashSet(6);
        setLingue.add(Language.getInstance().getString("linguaSelezionata1"));
        setLingue.add(Language.getInstance().getString("linguaSelezionata2"));
        
        // add the items on the combo box
        lingua = new JComboBox(setLingue.toArray());
        // set default selection
        lingua.setSelectedItem(Language.getInstance().getLocale().getDisplayLanguage());
        // set default language
        linguaDefault = (String) lingua.getSelectedItem();

        /** ////////////////////////////////////////////////////////////// */
        // Aggiungi menuvoci
        // File
        file.add(newProject);
        file.add(openProject);
        file.add(saveProject);
        file.add(saveAsProject);
        file.addSeparator();
        file.add(exit);
        barra.add(file);
        // Operatori
        opUnario.add(selezioneOp);
        opUnario.add(proiezioneOp);
        opUnario.add(ridenominazioneOp);
        opBinario.add(joinOp);
        opBinario.add(insiemisticiOp);
        inserisciOp.add(opUnario);
        inserisciOp.add(opBinario);
        barra.add(inserisciOp);
        // Strumenti
        strumenti.add(modificaOp);
        strumenti.add(eliminaOp);
        strumenti.addSeparator();
        strumenti.add(saveAsTable);
        // The language submenu goes at the bottom of the tools menu, after a second separator.
        cambiaLingua.add(italiano);
        cambiaLingua.add(inglese);
        strumenti.addSeparator();
        strumenti.add(cambiaLingua);
        barra.add(strumenti);
        // Help
        help.add(helpTopics);
        help.add(tutorial);
        help.addSeparator();
        help.add(about);
        barra.add(help);
        // The bar is installed only after all four menus are filled, so it appears complete.
        setJMenuBar(barra);

        // A left-aligned FlowLayout keeps the toolbar at its natural width instead of stretching
        // it.
        barraPulsanti = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolBar = new JToolBar();

        toolBar.add(newfile);
        toolBar.add(openfile);
        toolBar.add(salvafile);
        toolBar.addSeparator();
        toolBar.add(modificaNodo);
        toolBar.add(deleteQuery);
        toolBar.addSeparator();
        // Two separators in a row; the second one adds a fixed 20-pixel gap before the language
        // label.
        toolBar.addSeparator(new Dimension(20, 0));
        toolBar.add(opLingua);
        toolBar.add(lingua);
        barraPulsanti.add(toolBar);

        barraComandi = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // utilizzo la riga seg per centrare i pulsanti
        barraComandi = new JPanel(new GridLayout(3, 2)); // 3 righe 2 colonne

        // The assignment inside add both stores the button in its field and places it; the HTML
        // label makes the text bold and colored.
        barraComandi.add(selezione = new JButton("<html><b><font color=#0099E2>" + Language.getInstance().getString("Selezione") + "</font></b>", new ImageIcon("images/selop.gif")));
        selezione.setToolTipText(Language.getInstance().getString("Aggiungi_selezione"));

        barraComandi.add(proiezione = new JButton("<html><b><font color=#0099E2>" + Language.getInstance().getString("Proiezione") + "</font></b>", new ImageIcon("images/projop.gif")));
        proiezione.setToolTipText(Language.getInstance().getString("Aggiungi_proiezione"));

        barraComandi.add(ridenomina = new JButton("<html><b><font color=#0099E2>" + Language.getInstance().getString("Ridenominazione") + "</font></b>", new ImageIcon("images/renop.gif")));
        ridenomina.setToolTipText(Language.getInstance().getString("Aggiungi_ridenominazione"));

        barraComandi.add(join = new JButton("<html><b><font color=#0099E2>" + Language.getInstance().getString("Join") + "</font></b>", new ImageIcon("images/joinop.gif")));
        join.setToolTipText(Language.getInstance().getString("Aggiungi_join"));

        barraComandi.add(set = new JButton("<html><b><font color=#0099E2>" + Language.getInstance().getString("Insiemistici") + "</font></b>", new ImageIcon("images/setop.gif")));
        set.setToolTipText(Language.getInstance().getString("Aggiungi_operatore_insiemistico"));

        // Takes the sixth cell of the grid; its action listener is added in setAscoltatori.
        semaforo = new Semaforo();
        barraComandi.add(semaforo);

        // albero della richiesta utente
        panTree = new JPanel(new BorderLayout());

        // Runs before Project.getTree, so the tree view is built from the project state left after
        // this reset.
        Project.clearAll();

        albero = new JTree(Project.getTree());

        // The cast holds because a new JTree's default renderer is a DefaultTreeCellRenderer;
        // installing another renderer before this point would make it throw ClassCastException.
        DefaultTreeCellRenderer tcr = (DefaultTreeCellRenderer) albero.getCellRenderer();
        tcr.setBackground(Color.BLUE);
        // Unselected rows show white behind the label; the selected row shows yellow with a gray
        // border.
        tcr.setBackgroundNonSelectionColor(Color.WHITE);
        tcr.setBackgroundSelectionColor(Color.YELLOW);
        tcr.setBorderSelectionColor(Color.GRAY);

        // The same icon for leaf, open and closed nodes, so inner nodes and leaves look alike.
        tcr.setLeafIcon(new ImageIcon("images/node.gif"));
        tcr.setClosedIcon(new ImageIcon("images/node.gif"));
        tcr.setOpenIcon(new ImageIcon("images/node.gif"));
        // assegno il renderer creato all'albero
        albero.setCellRenderer(tcr);

        // Ten clicks are needed to expand or collapse a node by clicking, so a double-click does
        // not toggle it; the root handles still toggle with one click.
        albero.setToggleClickCount(10);
        albero.setShowsRootHandles(true);
        // Single selection means at most one node is selected at a time.
        albero.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        albero.repaint();
        // aggiungo la scrollbar
        scrollTree = new JScrollPane(albero);
        // dimensiona la scrollbar
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Only a screen of exactly 800 by 600 takes the small sizes; 1024 by 768, or even 800 by
        // 480, takes the else branch.
        if ((screenSize.getWidth() == 800) && (screenSize.getHeight() == 600)) {
            Dimension dimension = new Dimension(210, 290);
            scrollTree.setPreferredSize(dimension);
        } else {
            // Larger screens get 350 by 500 preferred, and a 300-pixel minimum width that the
            // split divider respects.
            Dimension dimension = new Dimension(350, 500);
            scrollTree.setPreferredSize(dimension);
            Dimension dim = new Dimension(300, 500);
            scrollTree.setMinimumSize(dim);
        }
        //inserisco le scrollbar
        scrollTree.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollTree.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Tree panel layout: toolbar on top, scrolling tree in the center, operator grid at the
        // bottom.
        panTree.add(scrollTree, BorderLayout.CENTER);
        panTree.setBorder(BorderFactory.createLineBorder(Color.black));
        panTree.add(barraPulsanti, BorderLayout.NORTH);
        panTree.add(barraComandi, BorderLayout.SOUTH);
        barraComandi.setBorder(BorderFactory.createEtchedBorder());

        // font per la query window
        fontQuery = new Font("Courier New", Font.PLAIN, 9);
        // font per la dialog window
        fontDialog = new Font("Courier New", Font.BOLD, 10);

        // font comune per i titoli
        // INSERITO IL DEFAULT DI SISTEMA
        titoli = new Font(null, Font.PLAIN, 14);

        // pannello contenitore delle componenti relative alla query
        panMainQuery = new JPanel(new BorderLayout(5, 5));

        // pannello contenitore delle componenti relative alla dialog
        panMainDialog = new JPanel(new BorderLayout(5, 5));

        labelQueryBuilder = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Interrogazione_dal_nodo_selezionato") + "</font></b>");

        labelQueryBuilder.setFont(titoli);

        // The title label is centered in a bordered strip at the top of the query tab.
        panLabQueryBuilder = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panLabQueryBuilder.add(labelQueryBuilder);
        panLabQueryBuilder.setBorder(BorderFactory.createEtchedBorder());

        panMainQuery.add(panLabQueryBuilder, BorderLayout.NORTH);
        // Pannello centrale -----------------------

        queryWindow = new JTextPane();
        // Set before any text is inserted, so later text is read as HTML.
        queryWindow.setEditorKit(new HTMLEditorKit());
        queryWindow.setEditable(false);
        queryWindow.setBackground(Color.WHITE);
        queryWindow.setFont(fontQuery);
        // Selected text in the query pane is white on red.
        queryWindow.setSelectionColor(Color.RED);
        queryWindow.setSelectedTextColor(Color.WHITE);

        // inserisco la scrollbar relativa alla queryWindow
        scrollQueryWindow = new JScrollPane(queryWindow);
        // Both scroll bars always show, so the pane keeps the same layout whether its content fits
        // or not.
        scrollQueryWindow.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollQueryWindow.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollQueryWindow.setPreferredSize(new Dimension(130, 130));

        panMainQuery.add(scrollQueryWindow, BorderLayout.CENTER);

        // Pannello sud -----------------------

        tabelleNodi = new JTable(10, 6);

        tabelleNodi.setCellSelectionEnabled(false);// disabilita la selezione delle celle
        tabelleNodi.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);// disabilita il ridimensionamento automatico delle colonne

        JScrollPane editor = new JScrollPane(tabelleNodi);
        // Same exact 800 by 600 test as for the tree: 430 by 120 there, 500 by 230 elsewhere, each
        // with a minimum width 20 or 90 pixels below.
        if ((screenSize.getWidth() == 800) && (screenSize.getHeight() == 600)) {
            Dimension dim = new Dimension(430, 120);
            editor.setPreferredSize(dim);
            Dimension dim1 = new Dimension(400, 120);
            editor.setMinimumSize(dim1);
        } else {
            Dimension dim = new Dimension(500, 230);
            editor.setPreferredSize(dim);
            Dimension dim1 = new Dimension(410, 230);
            editor.setMinimumSize(dim1);
        }

        editor.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        editor.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // The node table sits south of the query pane, which takes the remaining center space.
        panMainQuery.add(editor, BorderLayout.SOUTH);

        // Mostro il numero di righe in una tabella
        panContaRigheTab = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel labRigheTab = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Numero_righe_tabella") + "</font></b>");
        labContaRigheTab = new JLabel();
        panContaRigheTab.add(labRigheTab);
        panContaRigheTab.add(labContaRigheTab);
        panMainDialog.add(panContaRigheTab, BorderLayout.NORTH);

        // pannello contenitore dell'etichetta della dialog window
        panLabDialogWindow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelDialogWindow = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Log") + "</font></b>");

        labelDialogWindow.setFont(titoli);
        panLabDialogWindow.add(labelDialogWindow);
        panLabDialogWindow.setBorder(BorderFactory.createEtchedBorder());

        // The log title takes the center, so it absorbs any extra height while the log itself sits
        // south at its 130-pixel preferred height.
        panMainDialog.add(panLabDialogWindow, BorderLayout.CENTER);

        // VRAJTextPane offers setTextVRA, which Help and Tutorial use to report a page that fails
        // to load.
        dialogWindow = new VRAJTextPane();
        dialogWindow.setEditable(false);
        dialogWindow.setEditorKit(new HTMLEditorKit());
        // Black background; the log's text color comes from the HTML that is written into it.
        dialogWindow.setBackground(Color.BLACK);
        dialogWindow.setFont(fontDialog);
        dialogWindow.setSelectionColor(Color.RED);
        dialogWindow.setSelectedTextColor(Color.WHITE);

        // inserisco la scrollbar relativa alla dialogWindow
        scrollDialogWindow = new JScrollPane(dialogWindow);
        scrollDialogWindow.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollDialogWindow.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollDialogWindow.setPreferredSize(new Dimension(130, 130));

        panMainDialog.add(scrollDialogWindow, BorderLayout.SOUTH);

        panMain = new JPanel(new BorderLayout());

        // sistemo sopra panMainQuery e sotto PanMainDialog
        panMain.add(panMainQuery, BorderLayout.NORTH);
        panMain.add(panMainDialog, BorderLayout.SOUTH);

        // tabbed pane
        archivio = new JTabbedPane(JTabbedPane.TOP);
        archivio.add(panMain, "<html><b><font color=#0099E2 size=3>" + Language.getInstance().getString("Interrogazione") + "</html></b>");

        // pannello per inserire un insieme di tabelle con relativi attributi facenti parte del DB
        listaTabelleDB = new JPanel(new BorderLayout());
        // The tab holds only the scrolling tabellaDB tab row, one tab per table.
        archivio.add(listaTabelleDB, "<html><b><font color=#0099E2 size=3>" + Language.getInstance().getString("DataBase") + "</html></b>");

        tabellaDB = new JTabbedPane();
        tabellaDB.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        listaTabelleDB.add(tabellaDB);

        // set dimension of pane archivio
        if ((screenSize.getWidth() == 800) && (screenSize.getHeight() == 600)) {
            Dimension dimension = new Dimension(450, 500);
            archivio.setPreferredSize(dimension);
        }// else: dimensione per default

        // Database table view; like the other tables, it disables cell selection and column
        // auto-resize.
        tabella = new JTable();

        tabella.setCellSelectionEnabled(false);// disabilita la selezione delle celle
        tabella.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);// disabilita il ridimensionamento automatico delle colonne
        JLabel tabelleLab = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Lista_Tabelle_DataBase") + "</font></b>");

        tabelleLab.setFont(titoli);
        JPanel inglobaTabelleLab = new JPanel(new FlowLayout(FlowLayout.CENTER));
        inglobaTabelleLab.add(tabelleLab);
        inglobaTabelleLab.setBorder(BorderFactory.createEtchedBorder());
        panTabelleDB.add(inglobaTabelleLab, BorderLayout.NORTH);

        JScrollPane pane = new JScrollPane(tabella);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The scroll pane shows bars only when the table outgrows it.
        panTabelleDB.add(pane, BorderLayout.CENTER);

        // pannelloSql identifica il pannello in cui va scritta la query in linguaggio sql
        JPanel pannelloSql = new JPanel(new BorderLayout());
        archivio.add(pannelloSql, "<html><b><font color=#0099E2 size=3>" + Language.getInstance().getString("Sql") + "</html></b>");

        JPanel pannelloQuerySql = new JPanel(new BorderLayout());

        JLabel labelSQL = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Interrogazione_Sql") + "</font></b>");

        labelSQL.setFont(titoli);
        JPanel pannelloLabel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        pannelloLabel.setBorder(BorderFactory.createEtchedBorder());
        pannelloLabel.add(labelSQL);

        // Editable and without an HTML editor kit, so the user types plain SQL text.
        editorSql = new JTextPane();
        editorSql.setEditable(true);// L'utente puo scrivere in sql
        editorSql.setBackground(Color.WHITE);
        editorSql.setFont(fontDialog);
        editorSql.setSelectionColor(Color.RED);
        editorSql.setSelectedTextColor(Color.WHITE);

        // inserisco la scrollbar relativa all'editor SQL
        JScrollPane scrollQuery = new JScrollPane(editorSql);
        scrollQuery.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollQuery.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        scrollQuery.setPreferredSize(new Dimension(130, 130));

        // The SQL buttons use the same bold colored HTML labels as the operator buttons.
        cancellaAreaTesto = new JButton("<html><b><font color=#0099E2>" + Language.getInstance().getString("cancella_area_testo") + "</font></b>");
        cancellaAreaTesto.setToolTipText(Language.getInstance().getString("Tip_cancella_editor"));
        inviaQuerySql = new JButton("<html><b><font color=#0099E2>" + Language.getInstance().getString("invia_query_sql") + "</font></b>");
        inviaQuerySql.setToolTipText(Language.getInstance().getString("Tip_invia_query"));
        inizializza = new JButton("<html><b><font color=#0099E2>" + Language.getInstance().getString("inizializza_query") + "</font></b>");
        inizializza.setToolTipText(Language.getInstance().getString("Tip_inizializza_query"));

        // Grid order top to bottom: initialize, send query, clear text area.
        JPanel pannelloPulsanti = new JPanel(new GridLayout(3, 1));
        pannelloPulsanti.setBorder(BorderFactory.createEtchedBorder());
        pannelloPulsanti.add(inizializza);
        pannelloPulsanti.add(inviaQuerySql);
        pannelloPulsanti.add(cancellaAreaTesto);

        pannelloQuerySql.add(pannelloLabel, BorderLayout.NORTH);
        pannelloQuerySql.add(scrollQuery, BorderLayout.CENTER);
        // Buttons go east of the editor, and the title strip goes north.
        pannelloQuerySql.add(pannelloPulsanti, BorderLayout.EAST);

        pannelloSql.add(pannelloQuerySql, BorderLayout.NORTH);

        // panello con la tabella e scrollbar in cui mostro il risultato di una query sql
        pannelloRisultatoSql = new JPanel(new BorderLayout());
        JLabel labelRisultatoSQL = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Risultato_Sql") + "</font></b>");

        labelRisultatoSQL.setFont(titoli);
        JPanel pannelloLabelRisultato = new JPanel(new FlowLayout(FlowLayout.CENTER));
        pannelloLabelRisultato.setBorder(BorderFactory.createEtchedBorder());
        pannelloLabelRisultato.add(labelRisultatoSQL);

        // Same empty 10 by 6 starting model as the node table.
        tabellaQuery = new JTable(10, 6);
        tabellaQuery.setCellSelectionEnabled(false);
        tabellaQuery.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollTabellaSql = new JScrollPane(tabellaQuery);

        // Same exact 800 by 600 sizing rule as the node table.
        if ((screenSize.getWidth() == 800) && (screenSize.getHeight() == 600)) {
            Dimension dim = new Dimension(430, 120);
            scrollTabellaSql.setPreferredSize(dim);
            Dimension dim1 = new Dimension(400, 120);
            scrollTabellaSql.setMinimumSize(dim1);
        } else {
            Dimension dim = new Dimension(500, 230);
            scrollTabellaSql.setPreferredSize(dim);
            Dimension dim1 = new Dimension(410, 230);
            scrollTabellaSql.setMinimumSize(dim1);
        }

        scrollTabellaSql.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollTabellaSql.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        // mostro numero di righe in una tabella
        JPanel panContaRighe = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel labelNumeroRighe = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Numero_righe_tabella") + "</font></b>");

        labContaRighe = new JLabel();
        panContaRighe.add(labelNumeroRighe);
        panContaRighe.add(labContaRighe);

        pannelloRisultatoSql.add(pannelloLabelRisultato, BorderLayout.NORTH);
        pannelloRisultatoSql.add(scrollTabellaSql, BorderLayout.CENTER);
        // Row-count strip below the result table.
        pannelloRisultatoSql.add(panContaRighe, BorderLayout.SOUTH);

        // The result panel takes the center of the SQL tab, between the editor above and the log
        // below.
        pannelloSql.add(pannelloRisultatoSql, BorderLayout.CENTER);

        // aggiungo pannelloLogSql
        JPanel pannelloLogSql = new JPanel(new BorderLayout());

        JPanel pannelloLabelLog = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel labelLog = new JLabel("<html><b><font color=blue>" + Language.getInstance().getString("Log") + "</font></b>");

        labelLog.setFont(titoli);
        pannelloLabelLog.add(labelLog);
        pannelloLabelLog.setBorder(BorderFactory.createEtchedBorder());
        pannelloLogSql.add(pannelloLabelLog, BorderLayout.NORTH);

        // Same black HTML pane as the query log, but no selection colors are set here.
        logWindow = new VRAJTextPane();
        logWindow.setEditable(false);
        logWindow.setEditorKit(new HTMLEditorKit());
        logWindow.setBackground(Color.BLACK);
        logWindow.setFont(fontDialog);

        // inserisco la scrollbar relativa alla logWindow
        JScrollPane scrollLogWindow = new JScrollPane(logWindow);
        scrollLogWindow.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollLogWindow.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollLogWindow.setPreferredSize(new Dimension(130, 130));

        pannelloLogSql.add(scrollLogWindow, BorderLayout.CENTER);

        // The SQL log goes at the bottom of the SQL tab.
        pannelloSql.add(pannelloLogSql, BorderLayout.SOUTH);

        // aggiungo splitPane al frame
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(panTree);
        splitPane.setRightComponent(archivio);

        // One-touch arrows let the user collapse either side of the divider.
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(12);

        // The split pane fills the whole content area.
        getContentPane().add(splitPane, BorderLayout.CENTER);

        // The order matters: pack gives the frame its real size, centra reads that size, and
        // setResizable(false) then fixes it.
        pack();
        centra();
        setResizable(false);
    }

    /** centra la finestra */
    public void centra() {
        // center the JFrame
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a new Dimension, so clamping this copy changes nothing until setSize.
        Dimension frameSize = getSize();
        // Each side is clamped to the screen so the frame never starts larger than the display.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        setSize(frameSize);
        // Centered, then raised 20 pixels. Example: a 900 by 700 frame on 1024 by 768 goes to (62,
        // 14), because (768 - 700) / 2 = 34 and 34 - 20 = 14. A frame clamped to the full height
        // lands at y = -20.
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2 - 20);
    }

    /**
     * Must run once, after the constructor. Each call makes a new Ascoltatori and adds another
     * copy of every listener, so a second call would run each handler twice.
     */
    public void setAscoltatori() {
        ascoltatori = new Ascoltatori(this);
        /** salva la tabella su file */
        saveAsTable.addActionListener(ascoltatori.getAscoltaSaveAsTable());

        // Aggiungiamo ascoltatori
        helpItemEditor.addActionListener(ascoltatori.getAscoltaHelp());
        // All help entries of the three popups, plus helpTopics, share one help listener instance.
        popUpMenuItem1.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem2.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem3.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem4.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem5.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem6.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem7.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem8.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem1Query.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem2Query.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem3Query.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem4Query.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem5Query.addActionListener(ascoltatori.getAscoltaHelp());
        popUpMenuItem6Query.addActionListener(ascoltatori.getAscoltaHelp());
        // The SQL editor gets a mouse listener, which can raise popUpMenu1.
        editorSql.addMouseListener(ascoltatori.getAscoltaEditorSQL());
        // Window events for the main frame, closing included, go to Ascoltatori, which decides
        // whether the window closes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(ascoltatori.getAscoltaFinestra());
        // File
        exit.addActionListener(ascoltatori.getAscoltaExit());
        // The menu item and the toolbar button share one listener, so both start a new project the
        // same way.
        newProject.addActionListener(ascoltatori.getAscoltaNuovo());
        newfile.addActionListener(ascoltatori.getAscoltaNuovo());
        newfile.setToolTipText(Language.getInstance().getString("Tip_Crea_nuovo_progetto"));
        openProject.addActionListener(ascoltatori.getAscoltaApri());
        openfile.addActionListener(ascoltatori.getAscoltaApri());
        openfile.setToolTipText(Language.getInstance().getString("Tip_Apri_progetto_esistente"));
        // modificaNodo and modificaOp share this listener; deleteQuery and eliminaOp share the
        // delete listener.
        modificaNodo.addActionListener(ascoltatori.getAscoltaModifica());
        modificaNodo.setToolTipText(Language.getInstance().getString("Tip_Modifica_nodo_selezionato"));
        // Help
        helpTopics.addActionListener(ascoltatori.getAscoltaHelp());
        tutorial.addActionListener(ascoltatori.getAscoltaTutorial());
        about.addActionListener(ascoltatori.getAscoltaAboutDallera());
        deleteQuery.addActionListener(ascoltatori.getAscoltaDeleteQuery());
        // salva progetto
        saveProject.addActionListener(ascoltatori.getAscoltaSalva());
        saveAsProject.addActionListener(ascoltatori.getAscoltaSalvaConNome());
        salvafile.addActionListener(ascoltatori.getAscoltaSalva());
        salvafile.setToolTipText(Language.getInstance().getString("Tip_Salva_progetto"));
        // Pannello tabelle Database
        tabellaDB.addChangeListener(ascoltatori.getAscoltaTabelle());
        // pannello destro utente
        selezione.addActionListener(ascoltatori.getAscoltaSelezione());
        proiezione.addActionListener(ascoltatori.getAscoltaProiezione());
        ridenomina.addActionListener(ascoltatori.getAscoltaRidenominazione());
        set.addActionListener(ascoltatori.getAscoltaSet());
        join.addActionListener(ascoltatori.getAscoltaJoin());

        // selezione comboLingua
        lingua.addActionListener(ascoltatori.getAscoltaComboLingua());

        // scrive nella query window
        queryWindow.addMouseListener(ascoltatori.getAscoltaQueryWindow());
        queryWindow.addMouseMotionListener(ascoltatori.getAscoltaQueryWindow());

        // rinfresca i rami sull'albero
        albero.addTreeSelectionListener(ascoltatori.getAscoltaSelezioneAlbero());

        // popup per leggere l'albero
        albero.addMouseListener(ascoltatori.getAscoltaSelezioneAlbero());

        // cancella dall'area di testo
        cancellaAreaTesto.addActionListener(ascoltatori.getAscoltaCancellaAreaTesto());
        // invia query sql
        inviaQuerySql.addActionListener(ascoltatori.getAscoltaInviaQuerySql());
        // inizializza query sql
        inizializza.addActionListener(ascoltatori.getAscoltaInizializza());

        // operatori
        selezioneOp.addActionListener(ascoltatori.getAscoltaSelezione());
        proiezioneOp.addActionListener(ascoltatori.getAscoltaProiezione());
        ridenominazioneOp.addActionListener(ascoltatori.getAscoltaRidenominazione());
        joinOp.addActionListener(ascoltatori.getAscoltaJoin());
        insiemisticiOp.addActionListener(ascoltatori.getAscoltaSet());

        // semaforo del log
        semaforo.addActionListener(ascoltatori.getAscoltaSelezioneLog());

        // modificaOp, eliminaOp
        modificaOp.addActionListener(ascoltatori.getAscoltaModifica());
        eliminaOp.addActionListener(ascoltatori.getAscoltaDeleteQuery());

        // Cambia linguaDefault
        italiano.addActionListener(ascoltatori.getAscoltaItaliano());
        inglese.addActionListener(ascoltatori.getAscoltaInglese());
    }

    /** mostra la finestra di help */
    public void showHelp(JFrame jf, JDialog jd, String paginaHelp) {
        // Creating the Help is enough to show it: its constructor makes it visible, or shows an
        // error and disposes it. The new dialog replaces the previous reference in finestraHelp.
        // Asked from a modal dialog, the Help is owned by it, or that dialog would block it.
        if (jd != null) finestraHelp = new Help(this, jd, paginaHelp);
        else finestraHelp = new Help(this, paginaHelp);
    }

    /** mostra la finestra di tutorial */
    public void showTutorial(JFrame jf, JDialog jd) {
        // Always uses the constructor without an owner. Creating the dialog is enough: it shows
        // itself, or reports a missing file and disposes itself.
        finestraTutorial = new Tutorial(this);
    }

    /**
     * Finestra di Help di Dallera.
     */
    @SuppressWarnings("serial")
    public static class Help extends JDialog implements HyperlinkListener {

        /**
         * Shows the current help page; link clicks load the target page into this same pane.
         */
        private JEditorPane editorPane;
        /**
         * Gives access to the helpTopics item and to the query log used for error output.
         */
        final GUI gui;

        /** apre la finestra */
        public Help(GUI gui, String pagina) {
            // The constructor without an owner uses JDialog's default one; like the others, it
            // builds the content and shows the dialog before returning.
            this.gui = gui;
            constr(pagina);
        }

        public Help(GUI gui, JFrame jf, String paginaHelp) {
            // false makes the dialog non-modal, so the main window keeps working while help is
            // open.
            super(jf, false);
            this.gui = gui;
            constr(paginaHelp);
        }

        public Help(GUI gui, JDialog jd, String paginaHelp) {
            super(jd, false);
            this.gui = gui;
            constr(paginaHelp);
        }

        /**
         * Disables helpTopics before loading, so one more Help cannot be opened while this one is
         * open or loading; each exit path enables it again.
         */
        private void constr(String paginaHelp) {
            setTitle(Language.getInstance().getString("Guida_DalleRa"));
            getContentPane().setLayout(new BorderLayout());
            gui.helpTopics.setEnabled(false);
            editorPane = new JEditorPane();
            editorPane.setEditable(false);


            String url = null;
            // setta la URL file:<user.dir>/help/<paginaHelp>
            try {
                // Example: with user.dir /home/u and page index.html this gives
                // file:/home/u/help/index.html.
                url = "file:" +
                        System.getProperty("user.dir") +
                        System.getProperty("file.separator") +
                        "help" +
                        System.getProperty("file.separator") +
                        paginaHelp;
                // MalformedURLException is an IOException, so a bad URL and a missing page both
                // reach the same catch.
                URL helpURL = new URL(url);
                editorPane.setPage(helpURL);
                editorPane.addHyperlinkListener(this);

            } catch (IOException e) {
                // A null parent centers the message on the screen.
                JOptionPane.showMessageDialog(null, Language.getInstance().getString("Manca_un_file_guida"), Language.getInstance().getString("Errore"), JOptionPane.ERROR_MESSAGE);

                gui.helpTopics.setEnabled(true);
                // Disposes and returns before the window is sized or shown, so a failed load never
                // displays an empty dialog.
                dispose();
                return;
            }
            JScrollPane editorScrollPane = new JScrollPane(editorPane);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Placed against the right edge of the screen, 800 pixels wide and full height.
            setSize(new Dimension(800, screenSize.height));
            setLocation(screenSize.width - 800, 0);
            editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            editorScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Sizes come from the current 800-pixel size. With a 768-pixel screen the scroll pane
            // prefers 770 by 658, and the dialog then shrinks to 780 by 668. The position stays
            // where it was, so a 20-pixel gap remains on the right.
            editorScrollPane.setPreferredSize(scrollDimension(10));
            getContentPane().add(editorScrollPane, BorderLayout.CENTER);
            setSize(scrollDimension(0));
            setVisible(true);
            // Added after setVisible; the close listener only has to be present before the user
            // closes the dialog.
            addWindowListener(new AscoltaChiudiFinestraHelp(this));
        }

        /** calcola le dimensioni della scrollbar rispetto alla finestra */
        public Dimension scrollDimension(int gap) {
            // dimensione della scrollbar
            Dimension frameSize = getSize();
            // Subtracts 100 pixels plus the gap from the height and 20 plus the gap from the
            // width; with gap 0 and 800 by 768 this gives 780 by 668.
            frameSize.height = frameSize.height - 100 - gap;
            frameSize.width = frameSize.width - 20 - gap;
            return frameSize;
        }

        /** gestione dei link */
        public void hyperlinkUpdate(HyperlinkEvent event) {
            // Only activation (a click) loads a page; entering or leaving a link is ignored.
            if (event.getEventType() ==
                    HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    // The new page replaces the old one in the same pane, and there is no back
                    // history.
                    editorPane.setPage(event.getURL());

                } catch (IOException ioe) {
                    // The error is appended to the current text of the query log, not shown in the
                    // help window.
                    gui.dialogWindow.setTextVRA(gui.dialogWindow.getText() + "Errore: " + ioe);
                }
            }
        }

        /**
         * Alla chiusura della finestra riabilita la voce di menu della guida.
         */
        private static class AscoltaChiudiFinestraHelp extends WindowAdapter {

            /**
             * The Help whose closing this listener handles.
             */
            final Help help;

            AscoltaChiudiFinestraHelp(Help help) {
                this.help = help;
            }

            /**
             * Fires on a user close request. Closing disposes the dialog, and a later request
             * builds a new one.
             */
            public void windowClosing(WindowEvent e) {
                // Runs on the user's close request. dispose then fires windowClosed, which sets
                // the same flag again.
                help.gui.helpTopics.setEnabled(true);
                help.dispose();
            }

            /** Un Help di un dialogo si chiude con esso senza windowClosing. */
            public void windowClosed(WindowEvent e) {
                // Runs when a dialog that owns the Help disposes it. No windowClosing comes then,
                // so this handler is what enables the help item again.
                help.gui.helpTopics.setEnabled(true);
            }
        }
    }

    /**
     * Finestra del tutorial di Dallera.
     */
    @SuppressWarnings("serial")
    public static class Tutorial extends JDialog implements HyperlinkListener {

        /**
         * Shows the tutorial pages and follows their links in place.
         */
        private JEditorPane editorPane;
        final GUI gui;

        /** apre la finestra */
        public Tutorial(GUI gui) {
            // showTutorial uses this constructor; like the others, it loads the page and shows the
            // dialog before returning.
            this.gui = gui;
            constr();
        }

        public Tutorial(GUI gui, JFrame jf) {
            // false keeps the dialog non-modal, as with Help.
            super(jf, false);
            this.gui = gui;
            constr();
        }

        public Tutorial(GUI gui, JDialog jd) {
            super(jd, false);
            this.gui = gui;
            constr();
        }

        private void constr() {
            setTitle(Language.getInstance().getString("Tutorial_DalleRa"));
            getContentPane().setLayout(new BorderLayout());
            // The tutorial menu item stays disabled while this dialog is open. It is enabled again
            // by AscoltaChiudiFinestraTutorial on close, or by the failure branch below.
            gui.tutorial.setEnabled(false);
            editorPane = new JEditorPane();
            editorPane.setEditable(false);


            String url = null;
            // setta la URL file:<user.dir>/tutorial/index.html
            try {
                // Always loads index.html from the tutorial folder under the working directory,
                // for example file:/home/u/tutorial/index.html.
                url = "file:" +
                        System.getProperty("user.dir") +
                        System.getProperty("file.separator") +
                        "tutorial" +
                        System.getProperty("file.separator") +
                        "index.html";
                URL helpURL = new URL(url);
                editorPane.setPage(helpURL);
                editorPane.addHyperlinkListener(this);

            } catch (IOException e) {
                // Same failure path as Help: a message, the menu item enabled again, and dispose
                // before the dialog is shown.
                JOptionPane.showMessageDialog(null, Language.getInstance().getString("Manca_un_file_tutorial"), Language.getInstance().getString("Errore"), JOptionPane.ERROR_MESSAGE);

                gui.tutorial.setEnabled(true);
                dispose();
                return;
            }
            JScrollPane editorScrollPane = new JScrollPane(editorPane);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Same right-edge placement and sizing as Help, so the two dialogs open over each
            // other.
            setSize(new Dimension(800, screenSize.height));
            setLocation(screenSize.width - 800, 0);
            editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            editorScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            editorScrollPane.setPreferredSize(scrollDimension(10));
            getContentPane().add(editorScrollPane, BorderLayout.CENTER);
            setSize(scrollDimension(0));
            setVisible(true);

            // WindowListener per la finestra Tutorial
            addWindowListener(new AscoltaChiudiFinestraTutorial(this));
        }

        /** calcola le dimensioni della scrollbar rispetto alla finestra */
        public Dimension scrollDimension(int gap) {
            // dimensione della scrollbar
            Dimension frameSize = getSize();
            // Same arithmetic as Help.scrollDimension: 100 pixels plus the gap off the height and
            // 20 plus the gap off the width.
            frameSize.height = frameSize.height - 100 - gap;
            frameSize.width = frameSize.width - 20 - gap;
            return frameSize;
        }

        /** gestione dei link */
        public void hyperlinkUpdate(HyperlinkEvent event) {
            // Only activated links load pages; hover events are ignored.
            if (event.getEventType() ==
                    HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    editorPane.setPage(event.getURL());

                } catch (IOException ioe) {
                    // Errors are appended to the main window's query log, as in Help.
                    gui.dialogWindow.setTextVRA(gui.dialogWindow.getText() + "Errore: " + ioe);
                }
            }
        }

        /**
         * Alla chiusura della finestra riabilita la voce di menu del tutorial.
         */
        private static class AscoltaChiudiFinestraTutorial extends WindowAdapter {

            /**
             * Like the listener inside Help, but it belongs to Tutorial and re-enables the
             * tutorial menu item instead.
             */
            final Tutorial tutorial;

            /**
             * Keeps the dialog, so the handler can reach the tutorial menu item through it and
             * dispose it.
             */
            AscoltaChiudiFinestraTutorial(Tutorial tutorial) {
                this.tutorial = tutorial;
            }

            /**
             * Unlike the Help listener there is no windowClosed handler, so the tutorial item
             * comes back only through this user close request or the load failure path.
             */
            public void windowClosing(WindowEvent e) {
                tutorial.gui.tutorial.setEnabled(true);
                tutorial.dispose();
            }
        }
    }

    /** restituisce l'oggetto Ascoltatori */
    public Ascoltatori getAscoltatori() {
        // Returns null if setAscoltatori has not run yet.
        return ascoltatori;
    }
 
}
