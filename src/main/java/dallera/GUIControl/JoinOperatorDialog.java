/*
 * Builds a modal window in which the user creates or edits one join operator of a
 * relational-algebra tree: full, left or right outer join, natural join or theta join. The
 * constructor takes the two operand names either from the database table list or from the operator
 * being edited. It builds left and right operand panels (CampoJoinSx, CampoJoinDx), the join-type
 * radio set and, for a theta join, a column of condition rows (Riga). The nested panels' listeners
 * write shared state on the outer instance: operatoreLogico, nomeTabSx/nomeTabDx,
 * fieldsNameSx/fieldsNameDx, boxList and panRows. Conferma reads that state to build an
 * RAOperator, attach its table names and pass it to newNode.updateOp. Annulla and closing the
 * window either restore the edited operator or clear the node, and each of the three exits
 * disposes opDialog.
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

import dallera.Language;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableField;
import dallera.database.TableSchema;
import dallera.ra2sql.RAException;
import dallera.ra2sql.RAFullOuterJoin;
import dallera.ra2sql.RALeftOuterJoin;
import dallera.ra2sql.RANaturalJoin;
import dallera.ra2sql.RAOperator;
import dallera.ra2sql.RAQuery;
import dallera.ra2sql.RARightOuterJoin;
import dallera.ra2sql.RAThetaJoin;

/**
 * Questa classe costruisce una interfaccia, sotto forma di finestra di dialogo,
 * con la quale l'utente può inserire le diverse condizioni che determinano un'operazione
 * di join. In particolare si possono generare join esterni completi, join esterni a sinistra, join esterni
 * a destra, join naturali e theta join.<p>
 * Ogni condizione è una combinazione fra nomi di attributi (o numeri), operatori di confronto, operatori
 * logici ed altro.
 */
public class JoinOperatorDialog extends JDialog implements ActionListener{

    /**
     * Each pair names the true and false values of one boolean constructor argument, so the
     * branches below can compare against a name instead of a bare literal.
     */
    private static final boolean EDIT_MODE = true;
    private static final boolean INSERT_MODE = false;
    private static final boolean UP_DIRECTION = true;
    private static final boolean DOWN_DIRECTION = false;
    private static final boolean LINK_LEFT = true;
    private static final boolean LINK_RIGHT = false;
    /**
     * isEditing is true when an existing join node is reopened. For an insertion, editDirection
     * decides whether both operands are base tables (down) or one is the clicked subtree (up), and
     * selectedNodeLinkPosition decides which side that subtree takes. treeValid decides whether
     * cancelling restores the old operator or clears the node.
     */
    private boolean isEditing, editDirection, selectedNodeLinkPosition, treeValid;
    /**
     * Holds the Riga condition rows in display order, matching the children of panRows. Conferma
     * walks it from first to last to build the theta-join token array. Every row except the last
     * shows its AND/OR choice.
     */
    private LinkedList boxList=new LinkedList();
    private JDialog opDialog;
    /**
     * A single column of condition rows. It is attached to subPanel only while a theta join is
     * shown; choosing another join type detaches and empties it.
     */
    private JPanel panRows = new JPanel(new GridLayout(0, 1));
    private JPanel panComandi;
    private JButton conferma, esci;
    /**
     * A shared scratch reference, reassigned by the constructor and by several listeners to
     * whichever row they are building or reading at that moment.
     */
    Riga riga;
    /**
     * Column names of the current left and right operands, refilled by creaListaCampiSx and
     * creaListaCampiDx, which clear them first. LinkedHashSet keeps the schema order. Riga combos
     * built without a table name take these very sets as their option lists.
     */
    Set fieldsNameSx = new LinkedHashSet(), fieldsNameDx = new LinkedHashSet();
    /**
     * newNode receives the result through updateOp on every exit path. clickedNode supplies the
     * operator being edited or, when inserting upward, the subtree whose schema becomes one
     * operand.
     */
    OpNode newNode, clickedNode;
    JPanel subPanel;
    CampoJoinSx campoSinistra;
    CampoJoinDx campoDestra;
    RadioButtonOpSet joinRadio;
    /**
     * Flat condition tokens read from an edited theta join, grouped as left field, comparison,
     * right field and logical operator, with the last condition having no logical operator. The
     * field is null for every other case, so no condition rows are prebuilt.
     */
    String[] stringCampi=null;
    /**
     * A null name marks a side filled by an existing subtree rather than a base table. Conferma
     * copies these names, nulls included, into the new operator's tables.
     */
    String nomeTabSx = "", nomeTabDx = "";
    /**
     * The localized label of the chosen join type. Conferma compares it with the same Language
     * strings to pick the operator class; it starts on the full outer join.
     */
    String operatoreLogico=Language.getInstance().getString("Join_Esterno_Completo");
    GUI gui;

    /**
     * Costruttore della classe che inizializza l'interfaccia grafica e finestra di dialogo.
     * @param g Riferimento alla <code>GUI</code> principale visualizzata.
     */
    public JoinOperatorDialog(OpNode clickedNode, OpNode newNode, boolean isEditing, boolean editDirection,
                              boolean selectedNodeLinkPosition, boolean treeValid, GUI g){
        gui = g;
        this.newNode = newNode;
        this.clickedNode = clickedNode;
        this.isEditing = isEditing;
        this.editDirection = editDirection;
        this.selectedNodeLinkPosition = selectedNodeLinkPosition;
        this.treeValid = treeValid;
        // Holds every table name in the order returned by DBManager.getTables. If that call fails
        // the error goes to the message window and the dialog does not open.
        String [] nomiTabSxDx=null;
        try {
            // Copying into a Vector gives indexed access in the set's iteration order, so index 0
            // is the first listed table used for the defaults below.
            Vector tabs = new Vector(DBManager.getTables());
            nomiTabSxDx = new String[tabs.size()];
            for (int i=0; i < tabs.size(); i++) {
                nomiTabSxDx[i] = (String)tabs.elementAt(i);
            }
        } catch (DBManagerException dbmex) {
            if (dbmex.isRACaused())
                gui.semaforo.setRosso();
            gui.dialogWindow.append(dbmex.getMessage());
            // Senza l'elenco delle tabelle il dialogo non si apre e non produce alcun operatore.
            return;
        }

        // The operator type is read before isEditing is checked, so clickedNode must carry an
        // operator even when a new node is being inserted.
        int opType = clickedNode.getOp().getType();
        if (isEditing) {
            // This two-slot array is replaced by the matching operator's getTables. In the default
            // branch it stays as created, so both names come out null.
            nomiTabSxDx = new String[2];
            switch (opType) {
                case RAOperator.NATURALJOIN_OP : nomiTabSxDx = ((RANaturalJoin)clickedNode.getOp()).getTables();
                                                 operatoreLogico=Language.getInstance().getString("Join_Naturale");
                                                 break;
                case RAOperator.THETAJOIN_OP : nomiTabSxDx = ((RAThetaJoin)clickedNode.getOp()).getTables();
                                                 // Only the theta join carries conditions; the other
                                                 // join types leave stringCampi null, so no condition
                                                 // rows are built for them.
                                                 stringCampi = ((RAThetaJoin)clickedNode.getOp()).getConditions();
                                                 operatoreLogico=Language.getInstance().getString("Theta_Join");
                                                 break;
                case RAOperator.LEFTJOIN_OP : nomiTabSxDx = ((RALeftOuterJoin)clickedNode.getOp()).getTables();
                                                 operatoreLogico=Language.getInstance().getString("Join_Esterno_Sinistro");
                                                 break;
                case RAOperator.RIGHTJOIN_OP : nomiTabSxDx = ((RARightOuterJoin)clickedNode.getOp()).getTables();
                                                 operatoreLogico=Language.getInstance().getString("Join_Esterno_Destro");
                                                 break;
                case RAOperator.FULLJOIN_OP : nomiTabSxDx = ((RAFullOuterJoin)clickedNode.getOp()).getTables();
                                                 operatoreLogico=Language.getInstance().getString("Join_Esterno_Completo");
                                                 break;
                default          : break;
            }
            // Slot 0 is the left operand and slot 1 the right; a side that comes from a subtree
            // may be null here.
            nomeTabSx = nomiTabSxDx[0];
            nomeTabDx = nomiTabSxDx[1];
        } else {
            // When inserting downward both operands are base tables and the first two names are
            // the defaults; with tables A, B and C listed in that order the dialog opens on A and
            // B, and with a single table A on A and A.
            if (editDirection == DOWN_DIRECTION) {
                nomeTabSx = nomiTabSxDx[0];
                nomeTabDx = nomiTabSxDx[Math.min(1, nomiTabSxDx.length - 1)];
            } else {
                // When inserting upward the clicked subtree becomes one operand. With LINK_LEFT it
                // sits on the left, so only the right side needs a table, which defaults to the
                // first listed name; LINK_RIGHT is the mirror image.
                if (selectedNodeLinkPosition == LINK_LEFT) {
                    nomeTabSx = null;
                    nomeTabDx = nomiTabSxDx[0];
                } else {
                    nomeTabSx = nomiTabSxDx[0];
                    nomeTabDx = null;
                }
            }
        }

        // The window actually shown is opDialog, not this object; every listener packs and
        // disposes opDialog.
        opDialog = new JDialog();
        opDialog.setTitle(Language.getInstance().getString("Join"));
        opDialog.getContentPane().setLayout(new BorderLayout());
        // The help menu has an empty title. Its only item, bound to F1, is routed to this object's
        // actionPerformed, which opens the help page.
        JMenu help = new JMenu();
        JMenuItem helpTopics = new JMenuItem("", KeyEvent.VK_G);
        helpTopics.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        helpTopics.addActionListener(this);
        help.add(helpTopics);
        JMenuBar bar = new JMenuBar();
        bar.add(help);
        opDialog.setJMenuBar(bar);
        Font titolo = new Font(null, Font.PLAIN, 18);
        JLabel intestazione = new JLabel("<html><b><font color=blue>" +
                                             Language.getInstance().getString("Join") +
                                             "</font></b>");
        intestazione.setFont(titolo);
        JPanel panTitle = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panTitle.add(intestazione);
        opDialog.getContentPane().add(panTitle, BorderLayout.NORTH);

        subPanel = new JPanel(new BorderLayout());
        JPanel pannelloCampi=new JPanel(new FlowLayout(FlowLayout.CENTER));
        try {
          // The status light turns green before the panels are built; any database or algebra
          // failure below turns it red and appends the message to the message window.
          gui.semaforo.setVerde();
          TableSchema tsSx = null, tsDx = null;
          // A panel built from a table name shows a table combo plus that table's fields, so the
          // user can change that side. A panel built from a TableSchema lists only the subtree's
          // fields and offers no combo.
          if (isEditing) {
                // isLastOp means both children are base tables, so both sides get combos.
                // isLastOpLeft and isLastOpRight mean only one side is a table, and the single
                // subtree is child 0 whichever side it occupies. Otherwise children 0 and 1 give
                // the left and right schemas.
                if (this.clickedNode.getOp().isLastOp()) {
                    campoSinistra = new CampoJoinSx(this, nomeTabSx);
                    campoDestra = new CampoJoinDx(this, nomeTabDx);
                } else {
                    if (this.clickedNode.getOp().isLastOpLeft()) {
                        campoSinistra = new CampoJoinSx(this, nomeTabSx);
                        tsDx = RAQuery.getSchemaFromNode((OpNode)this.clickedNode.getChildAt(0));
                        campoDestra = new CampoJoinDx(this, tsDx);
                    }
                    else if (this.clickedNode.getOp().isLastOpRight()) {
                        tsSx = RAQuery.getSchemaFromNode((OpNode)this.clickedNode.getChildAt(0));
                        campoSinistra = new CampoJoinSx(this, tsSx);
                        campoDestra = new CampoJoinDx(this, nomeTabDx);
                    } else {
                        tsSx = RAQuery.getSchemaFromNode((OpNode)this.clickedNode.getChildAt(0));
                        campoSinistra = new CampoJoinSx(this, tsSx);
                        tsDx = RAQuery.getSchemaFromNode((OpNode)this.clickedNode.getChildAt(1));
                        campoDestra = new CampoJoinDx(this, tsDx);
                    }
                }
            } else {
                // The insertion branches mirror the name choice made earlier: going down gives two
                // table combos; going up lets clickedNode's own schema fill the side whose name
                // was set to null.
                if (editDirection == DOWN_DIRECTION) {
                    campoSinistra = new CampoJoinSx(this, nomeTabSx);
                    campoDestra = new CampoJoinDx(this, nomeTabDx);
                } else {
                    if (selectedNodeLinkPosition == LINK_LEFT) {
                        tsSx = RAQuery.getSchemaFromNode(this.clickedNode);
                        campoSinistra = new CampoJoinSx(this, tsSx);
                        campoDestra = new CampoJoinDx(this, nomeTabDx);
                    } else {
                        campoSinistra = new CampoJoinSx(this, nomeTabSx);
                        tsDx = RAQuery.getSchemaFromNode(this.clickedNode);
                        campoDestra = new CampoJoinDx(this, tsDx);
                    }
                }
            }
            // The radio set starts on operatoreLogico, which holds either the edited operator's
            // type or the full outer join default.
            joinRadio = new RadioButtonOpSet(this, operatoreLogico);
            subPanel.add(joinRadio, BorderLayout.CENTER);
            pannelloCampi.add(campoSinistra);
            pannelloCampi.add(campoDestra);
            subPanel.add(pannelloCampi, BorderLayout.NORTH);
            opDialog.getContentPane().add(subPanel, BorderLayout.CENTER);
        } catch(DBManagerException dbmex){
          if (dbmex.isRACaused())
            gui.semaforo.setRosso();
          gui.dialogWindow.append(dbmex.getMessage());
        } catch(RAException raex){
          gui.semaforo.setRosso();
          gui.dialogWindow.append(raex.getMessage());
        }
        // Rebuilds theta conditions four tokens per row. Worked example with [A.x, =, B.y, AND,
        // A.z, <, B.w], seven tokens: the first row takes tokens 0 to 3; the loop starts at i=4,
        // and 4 < 7-3 fails, so no middle row is made; the final row takes tokens 4, 5 and 6 with
        // an empty logical operator.
        if (stringCampi != null) {
            // A single condition has exactly three tokens and every extra condition adds four,
            // giving lengths 3, 7, 11 and so on. More than three tokens therefore means at least
            // two rows.
            if (stringCampi.length > 3) {
                String[] condizioneRiga = new String[4];
                for (int i = 0; i < 4; i++)
                    condizioneRiga[i] = stringCampi[i];
                riga = new Riga(this, nomeTabSx, nomeTabDx, condizioneRiga);
                panRows.add(riga);
                boxList.addLast(riga);
                // Only the final row keeps Aggiungi enabled, so a new condition can be appended
                // only after the last one.
                riga.aggiungi.setEnabled(false);
                if (condizioneRiga[3] != "") {
                    // i advances by four and stops before the last three tokens. With 11 tokens,
                    // i=4 makes one middle row from tokens 4 to 7, then 8 < 8 ends the loop, and
                    // tokens 8 to 10 form the final row.
                    for (int i = 4; i < stringCampi.length - 3; i = i+4) {
                        condizioneRiga = new String[4];
                        for (int j = 0; j < 4; j++)
                            condizioneRiga[j] = stringCampi[i+j];
                        riga = new Riga(this, nomeTabSx, nomeTabDx, condizioneRiga);
                        panRows.add(riga);
                        boxList.addLast(riga);
                        riga.aggiungi.setEnabled(false);
                    }
                    condizioneRiga = new String[4];
                    condizioneRiga[0] = stringCampi[stringCampi.length - 3];
                    condizioneRiga[1] = stringCampi[stringCampi.length - 2];
                    condizioneRiga[2] = stringCampi[stringCampi.length - 1];
                    condizioneRiga[3] = "";
                    riga = new Riga(this, nomeTabSx, nomeTabDx, condizioneRiga);
                    panRows.add(riga);
                    boxList.addLast(riga);
                    riga.aggiungi.setEnabled(true);
                }
            } else {
                String[] condizioneRiga = new String[4];
                for (int i = 0; i < 3; i++)
                    condizioneRiga[i] = stringCampi[i];
                condizioneRiga[3] = "";
                riga = new Riga(this, nomeTabSx, nomeTabDx, condizioneRiga);
                panRows.add(riga);
                boxList.addLast(riga);
                riga.aggiungi.setEnabled(true);
            }
            TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                  Language.getInstance().getString("Condizioni"),
                                                                  TitledBorder.DEFAULT_JUSTIFICATION,
                                                                  TitledBorder.DEFAULT_POSITION,
                                                                  new Font(null, Font.ITALIC, 16)
                                                                  );
            title.setTitleColor(Color.blue);
            panRows.setBorder(title);
            // The condition column goes into subPanel's south slot. Adding subPanel again at
            // CENTER keeps the content pane to a single centre component.
            subPanel.add(panRows, BorderLayout.SOUTH);
            opDialog.getContentPane().add(subPanel, BorderLayout.CENTER);
        }

        panComandi = new JPanel(new FlowLayout(FlowLayout.CENTER));
        conferma = new JButton(Language.getInstance().getString("Conferma"));
        conferma.addActionListener(new AscoltaConferma());
        panComandi.add(conferma, BorderLayout.SOUTH);
        esci = new JButton(Language.getInstance().getString("Annulla"));
        esci.addActionListener(new AscoltaEsci());
        panComandi.add(esci);
        opDialog.getContentPane().add(panComandi, BorderLayout.SOUTH);

        // Closing with the title-bar button runs the same restore-or-clear logic as Annulla but
        // asks no confirmation.
        opDialog.addWindowListener(new AscoltaExit(this));
        opDialog.setResizable(false);
        // A modal dialog blocks in setVisible(true), so this constructor returns only after one of
        // the exit paths has disposed opDialog.
        opDialog.setModal(true);
        opDialog.pack();
        centra();
        opDialog.setVisible(true);
    }

    /**
     * This object is registered only on the F1 help item, so every event received here opens the
     * join help page.
     */
    public void actionPerformed(ActionEvent e){
      gui.showHelp(null, opDialog, "help16.html");
    }

    // centra la finestra al centro dello schermo.
    private void centra() {
        // The size is clamped to the screen and then the window is placed with equal margins; on a
        // 1280x800 screen a 900x500 dialog lands at (190, 150).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = opDialog.getSize();
        if (frameSize.height > screenSize.height)
          frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
          frameSize.width = screenSize.width;
        opDialog.setSize(frameSize);
        opDialog.setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);
    }

    /**
     * Cancel button handler: after confirmation it undoes this dialog's effect on newNode.
     */
    private class AscoltaEsci implements ActionListener {
        // gestisce le scelte fatte in base alla pressione di questo bottone.
        AscoltaEsci(){
        }
        public void actionPerformed(ActionEvent e){
        JFrame frame = new JFrame();
        int n = JOptionPane.showConfirmDialog(
                frame,
                Language.getInstance().getString("Vuoi_annullare_davvero_l'operazione?"),
                Language.getInstance().getString("Esci_da_Selezione..."),
                JOptionPane.OK_CANCEL_OPTION);
                // With OK_CANCEL_OPTION the OK button returns OK_OPTION, which has the same value
                // as YES_OPTION, so this test matches OK.
                if (n == JOptionPane.YES_OPTION) {
                    // Editing a valid tree gives the node back its original operator and its
                    // "<html>" label; every other case clears the node with updateOp(null, null).
                    if (isEditing == EDIT_MODE) {
                        if (treeValid) {
                            newNode.updateOp("<html>" + clickedNode.getOp().toString(), clickedNode.getOp());
                        } else
                            newNode.updateOp(null, null);
                    } else
                        newNode.updateOp(null, null);
                    opDialog.dispose();
                }
         }
    }

    /**
     * Window-close handler; being static, it reaches the dialog's state through the outer
     * reference passed in.
     */
    private static class AscoltaExit extends WindowAdapter {
        // gestisce la chiusura della finestra così come specificata nella scelta del comando
        // Esci da Selezione...
        final JoinOperatorDialog outer;
        AscoltaExit(JoinOperatorDialog d) {
          outer = d;
        }
        public void windowClosing(WindowEvent e) {
            if (outer.isEditing == EDIT_MODE) {
                if (outer.treeValid) {
                    outer.newNode.updateOp("<html>" + outer.clickedNode.getOp().toString(), outer.clickedNode.getOp());
                    } else
                    outer.newNode.updateOp(null, null);
            } else
                outer.newNode.updateOp(null, null);
            outer.opDialog.dispose();
        }
    }

    /**
     * Confirm handler: maps the chosen join type to an operator class, attaches the operand table
     * names and stores the result in newNode.
     */
    private class AscoltaConferma implements ActionListener {
        // gestisce la creazione di nodi relativi a nuovi comandi che si vogliono aggiungere.
        AscoltaConferma(){
        }
        public void actionPerformed(ActionEvent e){
            JFrame frame = new JFrame();
            Vector condizioni = new Vector();
            int n = JOptionPane.showConfirmDialog(
            frame,
            Language.getInstance().getString("Confermare_i_dati_selezionati?"),
            Language.getInstance().getString("Conferma_dati_immessi..."),
            JOptionPane.OK_CANCEL_OPTION);
            RAOperator op=null;

            if (n == JOptionPane.YES_OPTION) {
                // The class is chosen by comparing localized labels in turn; the last else, the
                // theta join, also receives any label that matches none of the four before it.
                if (operatoreLogico.equals(Language.getInstance().getString("Join_Esterno_Completo"))) {
                        // Both operand arguments are null here; the only operand data attached to
                        // the new operator is the table-name pair set through setTables below.
                        op = new RAFullOuterJoin(null, null);
                } else {
                  if (operatoreLogico.equals(Language.getInstance().getString("Join_Esterno_Sinistro"))) {
                        op = new RALeftOuterJoin(null, null);
                  } else {
                    if (operatoreLogico.equals(Language.getInstance().getString("Join_Esterno_Destro"))) {
                        op = new RARightOuterJoin(null, null);
                    } else {
                      if (operatoreLogico.equals(Language.getInstance().getString("Join_Naturale"))) {
                            op= new RANaturalJoin(null, null);
                        } else {
                            // Flattens boxList into tokens, three per row plus the logical
                            // operator when it is shown. A checked NOT wraps the row as "(NOT
                            // left" and "right)". Example: A.x = B.y with AND, followed by a
                            // negated A.z < B.w, gives [A.x, =, B.y, AND, (NOT A.z, <, B.w)].
                            for (int i=0;i < boxList.size(); i++) {
                                riga = (Riga)boxList.get(i);
                                if (riga.check.isSelected()) {
                                    condizioni.addElement("(NOT " + riga.fieldsSx.opCombo.getSelectedItem().toString());
                                    condizioni.addElement(riga.operatori.opCombo.getSelectedItem().toString());
                                    condizioni.addElement(riga.fieldsDx.opCombo.getSelectedItem().toString() + ")");
                                } else {
                                    condizioni.addElement(riga.fieldsSx.opCombo.getSelectedItem().toString());
                                    condizioni.addElement(riga.operatori.opCombo.getSelectedItem().toString());
                                    condizioni.addElement(riga.fieldsDx.opCombo.getSelectedItem().toString());
                                }
                                // Visibility marks a row that has a successor: AscoltaAggiungi
                                // shows the panel and AscoltaRemove hides it on the new last row,
                                // so the last row adds no logical operator.
                                if (riga.opLogici.isVisible()) {
                                    condizioni.addElement(riga.opLogici.getOperator());
                                }
                            }
                            String[] arrayCondizioni = new String[condizioni.size()];
                            for (int i = 0; i < condizioni.size(); i++)
                             arrayCondizioni[i] = (String)condizioni.get(i);
                            op = new RAThetaJoin(null, null, arrayCondizioni);
                        }
                    }
                  }
                }
                // A null slot marks a side supplied by a subtree. When editing, the pattern
                // follows the old operator's isLastOp flags; when inserting, it follows the
                // direction and link position, matching the panel choice made in the constructor.
                String[] selectedTabs = new String[2];
                if (isEditing) {
                    if (clickedNode.getOp().isLastOp()) {
                        selectedTabs[0] = nomeTabSx;
                        selectedTabs[1] = nomeTabDx;
                    } else if (clickedNode.getOp().isLastOpLeft()) {
                        selectedTabs[0] = nomeTabSx;
                        selectedTabs[1] = null;
                    } else if (clickedNode.getOp().isLastOpRight()) {
                        selectedTabs[0] = null;
                        selectedTabs[1] = nomeTabDx;
                    } else {
                        selectedTabs[0] = null;
                        selectedTabs[1] = null;
                    }
                } else {
                     if (editDirection == DOWN_DIRECTION) {
                        selectedTabs[0] = nomeTabSx;
                        selectedTabs[1] = nomeTabDx;
                     } else {
                         if (selectedNodeLinkPosition == LINK_LEFT) {
                            selectedTabs[0] = null;
                            selectedTabs[1] = nomeTabDx;
                         } else {
                            selectedTabs[0] = nomeTabSx;
                            selectedTabs[1] = null;
                         }
                     }
                }
                // op is non-null here, because every branch of the type chain assigns it.
                op.setTables(selectedTabs);
                // The label gets the same "<html>" prefix that the cancel path uses when it
                // restores an old operator.
                newNode.updateOp("<html>" + op.toString(), op);
                opDialog.dispose();
            }
        }
    }

    /**
         * Definisce un comboBox per la scelta dell'operatore di confronto fra una delle sue sottoclassi.
         */

    public static class CheckCombo extends JPanel {

        String campo;
        JComboBox opCombo;
        Set campi = new LinkedHashSet();
        final JoinOperatorDialog outer;

        /**
         * Costruttore della classe che costruisce un ComboBox da uno <code>speciale Set</code> di Stringhe.
         *
         * @param opzioni Contiene la lista di stringhe da impostare nel ComboBox.
         * @param campoItem Indica l'operatore selezionato nel ComboBox.
         */

        public CheckCombo(JoinOperatorDialog dialog, Set opzioni, String campoItem){
        outer = dialog;
        // The combo's items are copied from the set when it is built. Later changes to that set,
        // such as creaListaCampiSx refilling fieldsNameSx, do not change this combo's items.
        opCombo = new JComboBox(opzioni.toArray());
        opCombo.addActionListener(new AscoltaCombo());
        // On a non-editable combo, setSelectedItem leaves the selection unchanged when the value
        // is not among the items. An empty token from a blank row therefore leaves the first
        // option selected, or null for an empty set.
        opCombo.setSelectedItem(campoItem);
        campo=(String)opCombo.getSelectedItem();
        add(opCombo);
        // The same Set object is kept, not a copy, so getCampi reflects any later clear and refill
        // of fieldsNameSx or fieldsNameDx.
        this.campi = opzioni;
        }

        public Set getCampi(){
            return campi;
        }

        /**
         * Restituisce il valore selezionato nel ComboBox.
         *
         * @return Una stringa contenente l'operatore selezionato nel ComboBox.
         */

        public String getValue(){
            return campo;
        }

        private class AscoltaCombo implements ActionListener{
        // per il comando di visualizzazione relativo ad un elemento del comboBox.
        public void actionPerformed(ActionEvent e){
            JComboBox cb=(JComboBox)e.getSource();
            // Keeps campo in step with the combo, so getValue returns the user's latest choice.
            campo=(String)cb.getSelectedItem();
            }
        }
    }

    /**
     * Definisce una riga di condizioni dalla quale generare i dati che costituiranno
     * i parametri di una operazione di confronto.
     * Per condizione si intende l'insieme formato da due attributi (o numeri), un operatore
     * di confronto e un operatore logico.
     */
    public static class Riga extends JPanel{

        JCheckBox check;
        JTextField val;
        RadioButtonOpLogici opLogici;
        JButton aggiungi;
        JButton remove;
        JPanel riga;
        /**
         * The four tokens the row was built from. The widgets do not update them, and Conferma
         * reads the combos directly instead.
         */
        String campo1, operatore, campo2, funLogica;
        CheckCombo fieldsSx, fieldsDx, operatori;
        final JoinOperatorDialog outer;

        /**
         * Costruttore della classe che costruisce una riga, ossia una condizione completa di operatore
         * logico con dei bottoni per l'inserimento di altre condizioni o la cancellazione della condizione
         * inserita.
         *
         * @param condizione Contiene il primo attributo, l'operatore di confronto, il secondo attributo
         * e l'operatore logico della riga.
         */

        public Riga(JoinOperatorDialog dialog, String nomeTabSx, String nomeTabDx, String[] condizione){
        outer = dialog;
        campo1 = condizione[0];
        operatore = condizione[1];
        campo2 = condizione[2];
        funLogica = condizione[3];
        riga=this;
        setLayout(new FlowLayout(FlowLayout.LEFT));

        check = new JCheckBox("<html><b><font color=blue size=2> NOT </font></b>");
        // A left token beginning with '(' marks a negated condition, in the form Conferma writes.
        // substring(5) removes the five-character "(NOT " prefix, so "(NOT A.x" becomes "A.x".
        if (!campo1.equals("") && (campo1.charAt(0) == '('))
            check.setSelected(true);
        else
            check.setSelected(false);
        add(check);

        // With a table name, the left list is rebuilt from that table's schema through
        // creaListaCampiSx, which also redraws the left field panel and refills fieldsNameSx. With
        // a null or empty name, the current fieldsNameSx is used as it stands.
        if (nomeTabSx != null && !nomeTabSx.equals("")) {
             try {
                TableSchema ts = DBManager.getTableFields(nomeTabSx);
                Set listaCampi = dialog.campoSinistra.creaListaCampiSx(ts);
                if (check.isSelected())
                  fieldsSx = new CheckCombo(dialog, listaCampi, campo1.substring(5));
                else
                  fieldsSx = new CheckCombo(dialog, listaCampi, campo1);
                add(fieldsSx);
            } catch (DBManagerException dbmex) {
               if (dbmex.isRACaused())
                  dialog.gui.semaforo.setRosso();
               dialog.gui.dialogWindow.append(dbmex.getMessage());
            }
        } else {
            if (check.isSelected())
              fieldsSx = new CheckCombo(dialog, dialog.fieldsNameSx, campo1.substring(5));
            else
              fieldsSx = new CheckCombo(dialog, dialog.fieldsNameSx, campo1);
            add(fieldsSx);
        }

        // Comparison operators in a fixed order; "=" is selected whenever the row has no
        // comparison token.
        Set opConfronto = new LinkedHashSet(6);
        opConfronto.add("=");
        opConfronto.add("<>");
        opConfronto.add(">");
        opConfronto.add("<");
        opConfronto.add(">=");
        opConfronto.add("<=");

        // An empty comparison token, as in a blank row, falls back to "=" rather than leaving the
        // first item selected by accident.
        if(!operatore.equals(""))
          operatori = new CheckCombo(dialog, opConfronto, operatore);
        else
          operatori = new CheckCombo(dialog, opConfronto, "=");
        add(operatori);

        if (nomeTabDx != null && !nomeTabDx.equals("")) {
            try {
                TableSchema ts = DBManager.getTableFields(nomeTabDx);
                Set listaCampi = dialog.campoDestra.creaListaCampiDx(ts);
                if (check.isSelected()) {
                    // A negated right token ends with ')', and the last character is dropped, so
                    // "B.y)" becomes "B.y".
                    if (campo2.charAt(campo2.length() - 1) == ')') {
                      int numeroCaratteri = campo2.length();
                      fieldsDx = new CheckCombo(dialog, listaCampi, campo2.substring(0, numeroCaratteri - 1));
                    }
                } else
                    fieldsDx = new CheckCombo(dialog, listaCampi, campo2);
                  add(fieldsDx);
            } catch (DBManagerException dbmex){
                if (dbmex.isRACaused())
                   dialog.gui.semaforo.setRosso();
                dialog.gui.dialogWindow.append(dbmex.getMessage());
            }
        } else {
            if (check.isSelected()) {
                if (campo2.charAt(campo2.length() - 1) == ')') {
                  int numeroCaratteri = campo2.length();
                  fieldsDx = new CheckCombo(dialog, dialog.fieldsNameDx, campo2.substring(0, numeroCaratteri - 1));
                }
            } else
                  fieldsDx = new CheckCombo(dialog, dialog.fieldsNameDx, campo2);
              add(fieldsDx);
        }
        // With no logical token the AND/OR choice is hidden, which marks this row as the last
        // condition.
        opLogici = new RadioButtonOpLogici(dialog, funLogica);
        add(opLogici);
        if (funLogica.equals(""))
          opLogici.setVisible(false);
        else
          opLogici.setVisible(true);
        // Aggiungi appends a blank row after the last one; Rimuovi deletes this row. Both act
        // through outer.boxList and outer.panRows.
        aggiungi = new JButton(Language.getInstance().getString("Aggiungi"));
        aggiungi.addActionListener(new AscoltaAggiungi());
        add(aggiungi);
        aggiungi.setToolTipText(Language.getInstance().getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));
        JButton rimuovi = new JButton(Language.getInstance().getString("Rimuovi"));
        rimuovi.setToolTipText(Language.getInstance().getString("Elimina_una_condizione_inserita"));
        rimuovi.addActionListener(new AscoltaRemove());
        add(rimuovi);
        }

        /**
         * Both field lists are given as sets, so no schema is read. AscoltaTabsSx builds its
         * replacement blank row with this constructor, passing fieldsNameSx and the previous last
         * row's right options.
         */
        public Riga(JoinOperatorDialog dialog, Set fieldsNameSx, Set campi, String[] condizione){
        outer = dialog;
        campo1 = condizione[0];
        operatore = condizione[1];
        campo2 = condizione[2];
        funLogica = condizione[3];
        riga=this;
        setLayout(new FlowLayout(FlowLayout.LEFT));

        check = new JCheckBox("<html><b><font color=blue size=2> NOT </font></b>");
        if (!campo1.equals("") && (campo1.charAt(0) == '('))
            check.setSelected(true);
        else
          check.setSelected(false);
        add(check);

        if (check.isSelected())
            fieldsSx = new CheckCombo(dialog, fieldsNameSx, campo1.substring(5));
        else
            fieldsSx = new CheckCombo(dialog, fieldsNameSx, campo1);
        add(fieldsSx);

        // This list, like the one in the next constructor, offers "<>" for inequality.
        Set opConfronto = new LinkedHashSet(6);
        opConfronto.add("=");
        opConfronto.add("<>");
        opConfronto.add(">");
        opConfronto.add("<");
        opConfronto.add(">=");
        opConfronto.add("<=");
        if (!operatore.equals(""))
            operatori = new CheckCombo(dialog, opConfronto, operatore);
        else
            operatori = new CheckCombo(dialog, opConfronto, "=");
        add(operatori);

        if (check.isSelected()) {
             if (campo2.charAt(campo2.length()-1) == ')') {
                int numeroCaratteri = campo2.length();
                fieldsDx = new CheckCombo(dialog, campi, campo2.substring(0, numeroCaratteri - 1));
            }
        } else
          fieldsDx = new CheckCombo(dialog, campi, campo2);
        add(fieldsDx);

        opLogici = new RadioButtonOpLogici(dialog, funLogica);
        add(opLogici);
        if (funLogica.equals(""))
          opLogici.setVisible(false);
        else
          opLogici.setVisible(true);
        aggiungi = new JButton(Language.getInstance().getString("Aggiungi"));
        aggiungi.addActionListener(new AscoltaAggiungi());
        add(aggiungi);
        aggiungi.setToolTipText(Language.getInstance().getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));
        JButton rimuovi = new JButton(Language.getInstance().getString("Rimuovi"));
        rimuovi.setToolTipText(Language.getInstance().getString("Elimina_una_condizione_inserita"));
        rimuovi.addActionListener(new AscoltaRemove());
        add(rimuovi);
        }

        /**
         * Left options come from the given set and right options from the named table's schema.
         * AscoltaTabsDx uses this constructor after the right table changes.
         */
        public Riga(JoinOperatorDialog dialog, Set campi, String nomeTabDx, String[] condizione){
        outer = dialog;
        campo1 = condizione[0];
        operatore = condizione[1];
        campo2 = condizione[2];
        funLogica = condizione[3];
        riga=this;
        setLayout(new FlowLayout(FlowLayout.LEFT));

        check = new JCheckBox("<html><b><font color=blue size=2> NOT </font></b>");
        if (!campo1.equals("") && (campo1.charAt(0) == '('))
          check.setSelected(true);
        else
          check.setSelected(false);
        add(check);

        if (check.isSelected()) {
            if (campo2.charAt(campo2.length() - 1) == ')') {
              int numeroCaratteri = campo2.length();
              fieldsSx = new CheckCombo(dialog, campi, campo2.substring(0, numeroCaratteri-1));
            }
        } else
          fieldsSx = new CheckCombo(dialog, campi, campo2);
        add(fieldsSx);

        Set opConfronto = new LinkedHashSet(6);
        opConfronto.add("=");
        opConfronto.add("<>");
        opConfronto.add(">");
        opConfronto.add("<");
        opConfronto.add(">=");
        opConfronto.add("<=");
        if(!operatore.equals(""))
          operatori = new CheckCombo(dialog, opConfronto, operatore);
        else
          operatori = new CheckCombo(dialog, opConfronto, "=");
        add(operatori);

        // Unlike the first constructor, the right list here is always rebuilt from the named
        // table, which also refreshes the right field panel and fieldsNameDx.
        try {
          TableSchema ts = DBManager.getTableFields(nomeTabDx);
          Set listaCampi = dialog.campoDestra.creaListaCampiDx(ts);
          if (check.isSelected()) {
              if (campo2.charAt(campo2.length() - 1) == ')') {
                int numeroCaratteri=campo2.length();
                fieldsDx = new CheckCombo(dialog, listaCampi, campo2.substring(0, numeroCaratteri - 1));
              }
          } else
            fieldsDx = new CheckCombo(dialog, listaCampi, campo2);
          add(fieldsDx);
        } catch (DBManagerException dbmex){
          if (dbmex.isRACaused())
            dialog.gui.semaforo.setRosso();
          dialog.gui.dialogWindow.append(dbmex.getMessage());
        }
        opLogici = new RadioButtonOpLogici(dialog, funLogica);
        add(opLogici);
        if (funLogica.equals(""))
          opLogici.setVisible(false);
        else
          opLogici.setVisible(true);
        aggiungi = new JButton(Language.getInstance().getString("Aggiungi"));
        aggiungi.addActionListener(new AscoltaAggiungi());
        add(aggiungi);
        aggiungi.setToolTipText(Language.getInstance().getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));
        JButton rimuovi = new JButton(Language.getInstance().getString("Rimuovi"));
        rimuovi.setToolTipText(Language.getInstance().getString("Elimina_una_condizione_inserita"));
        rimuovi.addActionListener(new AscoltaRemove());
        add(rimuovi);
        }

        /**
         * Removes this row while keeping at least one. The row that is then last becomes terminal:
         * its AND/OR is hidden and its Aggiungi is enabled again. Removing r3 from r1, r2, r3
         * makes r2 terminal.
         */
        private class AscoltaRemove implements ActionListener{
            AscoltaRemove(){
        }

            public void actionPerformed(ActionEvent e){
                if (outer.boxList.size() > 1) {
                    // Here riga is the enclosing row's own field, the row whose button was
                    // pressed. The local variable declared just after shadows it with the new last
                    // row.
                    outer.panRows.remove(riga);
                    outer.boxList.remove(riga);
                    Riga riga = (Riga)outer.boxList.getLast();
                    riga.opLogici.setVisible(false);
                    riga.aggiungi.setEnabled(true);
                    riga.aggiungi.setToolTipText(Language.getInstance().getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));
                    outer.opDialog.pack();
                } else JOptionPane.showMessageDialog(null, Language.getInstance().getString("Non_puoi_rimuovere_il_componente") ,
                                                     Language.getInstance().getString("Errore..."), JOptionPane.ERROR_MESSAGE);
            }
        }

        private class AscoltaAggiungi implements ActionListener {
            AscoltaAggiungi(){
            }

            /**
             * Shows this row's AND/OR choice and disables its Aggiungi. It then appends a blank
             * row with empty table names, so the new row takes its options from the current
             * fieldsNameSx and fieldsNameDx.
             */
            public void actionPerformed(ActionEvent e){
                opLogici.setVisible(true);
                opLogici.setToolTipText(Language.getInstance().getString("Selezionare_un_operatore_logico"));
                aggiungi.setEnabled(false);
                aggiungi.setToolTipText(Language.getInstance().getString("Specificare_una_condizione_prima_di_aggiungerne_una_nuova"));
                outer.conferma.setToolTipText(Language.getInstance().getString("Per_confermare_occorre_riempire_i_campi"));

                String[] vuoto = {"", "", "", ""};
                Riga riga = new Riga(outer, "", "", vuoto);
                outer.panRows.add(riga);
                // Re-adding panRows and subPanel at the same BorderLayout positions keeps one of
                // each in place before the row is recorded in boxList.
                outer.subPanel.add(outer.panRows, BorderLayout.SOUTH);
                outer.opDialog.getContentPane().add(outer.subPanel, BorderLayout.CENTER);
                outer.boxList.addLast(riga);
                // pack resizes the dialog to fit the extra row.
                outer.opDialog.pack();
            }
        }
    }

    /**
     * Right-operand panel. Built from a table name, it shows a table combo and that table's
     * fields; built from a TableSchema, it shows only the schema's fields. Both paths draw the
     * list through creaListaCampiDx.
     */
    public static class CampoJoinDx extends JPanel {
        JPanel panFieldDx;
        String[] tabelle;
        JPanel panTabDx;
        JComboBox tabComboDx;
        final JoinOperatorDialog outer;

        public CampoJoinDx(JoinOperatorDialog dialog, String nomeTabDx) {
        outer = dialog;
        panFieldDx = new JPanel(new BorderLayout());
        panTabDx = new JPanel(new FlowLayout(FlowLayout.CENTER));
        setLayout(new FlowLayout(FlowLayout.LEFT));

        TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    Language.getInstance().getString("Operando_Destro"),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.TOP,
                    new Font(null, Font.BOLD, 14));
        title.setTitleColor(Color.blue);
        setBorder(title);

        JPanel contieneTabelle = new JPanel(new GridLayout(2,1));
        JLabel labelTabelle = new JLabel("<html><b><font color=blue>" +
                                             Language.getInstance().getString("Lista_Tabelle") +
                                             "</font></b>");
        contieneTabelle.add(labelTabelle);
        // The table list is fetched again from DBManager for every panel built this way.
        String[] tabList = creaListaTabelle();
        tabComboDx = new JComboBox(tabList);
        // The initial table is selected before the listener is registered, so the preset does not
        // trigger AscoltaTabsDx and its row reset.
        tabComboDx.setSelectedItem(nomeTabDx);
        tabComboDx.addActionListener(new AscoltaTabsDx());
        contieneTabelle.add(tabComboDx);

        panTabDx.add(contieneTabelle);
        add(panTabDx);
        try {
            // The constructor only takes this path with a real table name; a side whose name is
            // null is built from a TableSchema instead.
            TableSchema ts = DBManager.getTableFields(nomeTabDx);
            creaListaCampiDx(ts);
          } catch(DBManagerException dbmex) {
            if (dbmex.isRACaused())
              dialog.gui.semaforo.setRosso();
            dialog.gui.dialogWindow.append(dbmex.getMessage());
          }
        }

        public CampoJoinDx(JoinOperatorDialog dialog, TableSchema ts) {
        outer = dialog;
        panFieldDx = new JPanel(new BorderLayout());
        panTabDx = new JPanel(new FlowLayout(FlowLayout.CENTER));
        setLayout(new FlowLayout(FlowLayout.LEFT));

        TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    Language.getInstance().getString("Operando_Destro"),
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.TOP,
                    new Font(null, Font.BOLD, 14));
        title.setTitleColor(Color.blue);
        setBorder(title);

        // A subtree side gets only the field list; with no combo, the user cannot change the table
        // on this side.
        creaListaCampiDx(ts);
        }

       /**
        * Returns the tabelle field; if the database call fails, the field keeps whatever value it
        * held before.
        */
       public String[] creaListaTabelle(){
         try
           {
             TreeSet ts = DBManager.getTables();
             tabelle = new String[ts.size()];
             ts.toArray(tabelle);
           }
           catch(DBManagerException dbmex){
             if (dbmex.isRACaused())
               outer.gui.semaforo.setRosso();
             outer.gui.dialogWindow.append(dbmex.getMessage());
           }
             return tabelle;
       }

       /**
        * Clears panFieldDx and fieldsNameDx, then adds one label per column. It walks the name and
        * field iterators in step, so getFieldNames and getFields must list the same columns in the
        * same order. It returns the shared fieldsNameDx set itself.
        */
       public Set creaListaCampiDx(TableSchema ts){
            JPanel titoloCampiTabella = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel campiDx = new JPanel(new GridLayout(0, 1));
            JLabel titoloTabella;

            titoloCampiTabella.removeAll();
            panFieldDx.removeAll();
            outer.fieldsNameDx.clear();
            Set set = ts.getFieldNames();
            Set setField = ts.getFields();
            Iterator it = set.iterator(), itf = setField.iterator();

            // The header names the table when nomeTabDx is set and otherwise shows a generic
            // available-fields title. This follows the outer name, not the schema argument.
            if (outer.nomeTabDx!=null) {
                panFieldDx.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    "",
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    new Font(null, Font.ITALIC, 16)));
                titoloTabella = new JLabel("<html><font size=4 color=blue>" +
                                                 Language.getInstance().getString("Campi_di") +
                                                 " " +
                                                 outer.nomeTabDx +
                                                 "</font>");
              } else {
                  panFieldDx.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    "",
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    new Font(null, Font.ITALIC, 16)));
                  titoloTabella = new JLabel("<html><font size=4 color=blue>" +
                                                 Language.getInstance().getString("Campi_Disponibili") +
                                                 "</font>");
              }
            titoloCampiTabella.add(titoloTabella);
            campiDx.add(titoloCampiTabella);
            while(it.hasNext()) {
              String nome = (String)it.next();
              String tipo = ((TableField)itf.next()).getTypeAsITString();
              JLabel nomeCampo = new JLabel("<html><font face=\"Courier New\" size=3>" +
                                                                 "<b>" +
                                                nome +
                                                "</b>: <i>" +
                                                tipo +
                                                "</font></i>");
              campiDx.add(nomeCampo);
              // With an empty schema the loop never runs, campiDx is never attached, and the field
              // panel shows nothing, not even the header.
              panFieldDx.add(campiDx);
              outer.fieldsNameDx.add(nome);
             }
            // Adding a component that is already a child moves it to the end rather than
            // duplicating it, so repeated calls keep a single field panel.
            add(panFieldDx);
            return outer.fieldsNameDx;
       }

        private class AscoltaTabsDx implements ActionListener{
        // gestisce la visualizzazione dei componenti riferiti alla tabella selezionata.
        AscoltaTabsDx(){
        }

        /**
         * Stores the new right table and redraws its fields. If condition rows exist, which
         * happens only for a theta join, they are all discarded and replaced by one blank row.
         */
        public void actionPerformed(ActionEvent e) {
            JComboBox cb = (JComboBox)e.getSource();
            outer.nomeTabDx = (String)cb.getSelectedItem();
            try {
              TableSchema ts = DBManager.getTableFields(outer.nomeTabDx);
              creaListaCampiDx(ts);
              if (outer.boxList.size() >= 1) {
                  outer.riga = (Riga)outer.boxList.getLast();
                  Set campi = new LinkedHashSet();
                  // After the loop campi holds the last row's left option set from getCampi, so
                  // the blank row keeps the same left choices while its right choices come from
                  // the new table.
                  for(int i = 0; i < outer.riga.fieldsSx.getComponentCount(); i++) {
                      campi.add(outer.riga.fieldsSx.getComponent(i));
                      campi = outer.riga.fieldsSx.getCampi();
                  }
                  outer.panRows.removeAll();
                  outer.boxList.clear();
                  String[] vuoto = {"", "", "", ""};
                  outer.riga = new Riga(outer, campi, outer.nomeTabDx, vuoto);
                  outer.panRows.add(outer.riga);
                  outer.subPanel.add(outer.panRows, BorderLayout.SOUTH);
                  outer.opDialog.getContentPane().add(outer.subPanel, BorderLayout.CENTER);
                  outer.boxList.addLast(outer.riga);
                  TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                            Language.getInstance().getString("Condizioni"),
                                                                            TitledBorder.DEFAULT_JUSTIFICATION,
                                                                            TitledBorder.DEFAULT_POSITION,
                                                                            new Font(null, Font.ITALIC, 14));
                  title.setTitleColor(Color.blue);
                  outer.panRows.setBorder(title);
              }
              // The dialog is packed even when no rows were rebuilt, because the field list may
              // have changed size.
              outer.opDialog.pack();
            } catch(DBManagerException dbmex){
                if (dbmex.isRACaused())
                    outer.gui.semaforo.setRosso();
                outer.gui.dialogWindow.append(dbmex.getMessage());
               }
            }
        }
    }

    /**
     * Left-operand panel, mirroring CampoJoinDx. It fills fieldsNameSx and reacts to table changes
     * through AscoltaTabsSx.
     */
    public static class CampoJoinSx extends JPanel {
        JPanel panFieldSx;
        TreeSet tsSx;
        String[] tabelleSx;
        JPanel panTabSx;
        JComboBox tabComboSx;
        final JoinOperatorDialog outer;

        public CampoJoinSx(JoinOperatorDialog dialog, String nomeTabSx){
        outer = dialog;
        panFieldSx = new JPanel(new BorderLayout());
        panTabSx = new JPanel(new FlowLayout(FlowLayout.CENTER));
        setLayout(new FlowLayout(FlowLayout.LEFT));
        TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                  Language.getInstance().getString("Operando_Sinistro"),
                  TitledBorder.DEFAULT_JUSTIFICATION,
                  TitledBorder.TOP,
                  new Font(null, Font.BOLD, 14));
        title.setTitleColor(Color.blue);
        setBorder(title);

        JPanel contieneTabelle = new JPanel(new GridLayout(2,1));
        JLabel labelTabelle = new JLabel("<html><b><font color=blue>" +
                                             Language.getInstance().getString("Lista_Tabelle") +
                                             "</font></b>");
        contieneTabelle.add(labelTabelle);
        String[] tabList = creaListaTabelleSx();
        tabComboSx = new JComboBox(tabList);
        // The preset selection happens before the listener exists, so opening the dialog does not
        // reset the condition rows.
        tabComboSx.setSelectedItem(nomeTabSx);
        tabComboSx.addActionListener(new AscoltaTabsSx());
        contieneTabelle.add(tabComboSx);

        panTabSx.add(contieneTabelle);
        add(panTabSx);
        // An empty name shows the table combo without a field list.
        if (!nomeTabSx.equals(""))
            try {
            TableSchema ts = DBManager.getTableFields(nomeTabSx);
            creaListaCampiSx(ts);
          } catch(DBManagerException dbmex) {
            if (dbmex.isRACaused())
              dialog.gui.semaforo.setRosso();
            dialog.gui.dialogWindow.append(dbmex.getMessage());
        }
        }

        public CampoJoinSx(JoinOperatorDialog dialog, TableSchema ts){
        outer = dialog;
        panFieldSx = new JPanel(new BorderLayout());
        panTabSx = new JPanel(new FlowLayout(FlowLayout.CENTER));
        setLayout(new FlowLayout(FlowLayout.LEFT));
        TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                  Language.getInstance().getString("Operando_Sinistro"),
                  TitledBorder.DEFAULT_JUSTIFICATION,
                  TitledBorder.TOP,
                  new Font(null, Font.BOLD, 14));
        title.setTitleColor(Color.blue);
        setBorder(title);
        creaListaCampiSx(ts);
        }

       /**
        * Returns tabelleSx, also keeping the fetched set in tsSx; if the call fails, the previous
        * array is returned.
        */
       public String[] creaListaTabelleSx(){
           try {
              tsSx = DBManager.getTables();
              tabelleSx = new String[tsSx.size()];
              tsSx.toArray(tabelleSx);
              }catch(DBManagerException dbmex){
                if (dbmex.isRACaused())
                  outer.gui.semaforo.setRosso();
                outer.gui.dialogWindow.append(dbmex.getMessage());
            }
            return tabelleSx;
       }

       /**
        * Mirror of creaListaCampiDx for the left side: it clears and refills panFieldSx and the
        * shared fieldsNameSx, pairing each name with its type, and returns that live set.
        */
       public Set creaListaCampiSx(TableSchema ts){
            JPanel titoloCampiTabella = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel campi = new JPanel(new GridLayout(0, 1));
            JLabel titoloTabella;

            titoloCampiTabella.removeAll();
            panFieldSx.removeAll();
            outer.fieldsNameSx.clear();
            Set set = ts.getFieldNames();
            Set setField = ts.getFields();
            Iterator it = set.iterator(), itf = setField.iterator();

            if (outer.nomeTabSx!=null) {
                panFieldSx.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    "",
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    new Font(null, Font.ITALIC, 16)));
                titoloTabella = new JLabel("<html><font size=4 color=blue>" +
                                             Language.getInstance().getString("Campi_di") +
                                             " " +
                                             outer.nomeTabSx +
                                             "</font>");
              } else {
                  panFieldSx.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    "",
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION,
                    new Font(null, Font.ITALIC, 16)));
                  titoloTabella = new JLabel("<html><font size=4 color=blue>" +
                                               Language.getInstance().getString("Campi_Disponibili") +
                                               "</font>");
              }
            titoloCampiTabella.add(titoloTabella);
            campi.add(titoloCampiTabella);
            while(it.hasNext()) {
              String nome = (String)it.next();
              String tipo = ((TableField)itf.next()).getTypeAsITString();
              JLabel nomeCampo = new JLabel("<html><font face=\"Courier New\" size=3>" +
                                                                 "<b>" +
                                              nome +
                                              "</b>: <i>" +
                                              tipo +
                                              "</font></i>");
              campi.add(nomeCampo);
              panFieldSx.add(campi);
              outer.fieldsNameSx.add(nome);
             }
            add(panFieldSx);
            return outer.fieldsNameSx;
       }

        private class AscoltaTabsSx implements ActionListener {
        //gestisce la visualizzazione dei componenti riferiti alla tabella selezionata.
            AscoltaTabsSx(){
            }

            /**
             * Stores the new left table and redraws its fields. If rows exist, they are replaced
             * by one blank row with fieldsNameSx on the left and the previous last row's right
             * options. panRows keeps its existing border.
             */
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                outer.nomeTabSx = (String)cb.getSelectedItem();
                try {
                  TableSchema ts = DBManager.getTableFields(outer.nomeTabSx);
                  creaListaCampiSx(ts);
                  if (outer.boxList.size() >= 1) {
                    outer.riga = (Riga)outer.boxList.getLast();
                    Set campi = new LinkedHashSet();
                    for (int i = 0; i < outer.riga.fieldsDx.getComponentCount(); i++) {
                        campi.add(outer.riga.fieldsDx.getComponent(i));
                        campi = outer.riga.fieldsDx.getCampi();
                    }
                    outer.panRows.removeAll();
                    outer.boxList.clear();
                    String[] vuoto = {"", "", "", ""};
                    outer.riga = new Riga(outer, outer.fieldsNameSx, campi, vuoto);
                    outer.panRows.add(outer.riga);
                    outer.subPanel.add(outer.panRows, BorderLayout.SOUTH);
                    outer.opDialog.getContentPane().add(outer.subPanel, BorderLayout.CENTER);
                    outer.boxList.addLast(outer.riga);
                  }
                  outer.opDialog.pack();
                }catch(DBManagerException dbmex){
                    if (dbmex.isRACaused())
                      outer.gui.semaforo.setRosso();
                    outer.gui.dialogWindow.append(dbmex.getMessage());
                }
          }
       }
    }
    /**
     * Definisce una lista di bottoni per la scelta degli operatori logici fra una delle sue sottoclassi.
     */

    public static class RadioButtonOpLogici extends JPanel
                                implements ActionListener {
    /**
     * operator starts as "AND". A default that is neither "AND" nor "OR", such as the empty token
     * of a last row, also selects AND.
     */
    String and, or;
    String operator;
    final JoinOperatorDialog outer;

    /**
     * Costruttore della classe che costruisce una coppia di bottoni simili per la scelta di un
     * operatore logico.
     *
     * @param defaultValue Indica il nome dell'operatore logico selezionato di default, ossia "AND" o "OR".
     */
    public RadioButtonOpLogici(JoinOperatorDialog dialog, String defaultValue) {
        outer = dialog;
        and = "AND";
        or = "OR";
        operator = "AND";
        JRadioButton andButton = new JRadioButton(and);
        andButton.setMnemonic(KeyEvent.VK_B);
        andButton.setActionCommand(and);
        JRadioButton orButton = new JRadioButton(or);
        orButton.setMnemonic(KeyEvent.VK_C);
        orButton.setActionCommand(or);
        if (defaultValue.equals(and)) {
            andButton.setSelected(true);
            operator = "AND";
        } else if(defaultValue.equals(or)) {
            orButton.setSelected(true);
            operator = "OR";
        } else andButton.setSelected(true);
        //Group the radio buttons.
        ButtonGroup group = new ButtonGroup();
        group.add(andButton);
        group.add(orButton);

        //Register a listener for the radio buttons.
        andButton.addActionListener(this);
        orButton.addActionListener(this);

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        radioPanel.add(andButton);
        radioPanel.add(orButton);

        setLayout(new BorderLayout());
        add(radioPanel, BorderLayout.EAST);

    }

    /**
     * Memorizza l'operatore logico scelto dall'utente.
     */
     public void actionPerformed(ActionEvent e) {
        // The action commands are exactly "AND" and "OR", so operator always holds one of them
        // after a click.
        operator = e.getActionCommand();
     }

     /**
      * Conferma calls this only for rows whose AND/OR panel is visible.
      */
     public String getOperator(){
          return operator;
     }
    }

    /**
         * Definisce una lista di bottoni per la scelta del tipo di join fra una delle sue sottoclassi.
         */

    public static class RadioButtonOpSet extends JPanel
                                implements ActionListener {
        /**
         * Action commands equal the localized labels, so the value written to operatoreLogico
         * matches the strings Conferma compares against.
         */
        String joinEstCompleto, joinEstSinistro, joinEstDestro, joinNaturale, joinTheta;
        final JoinOperatorDialog outer;

        /**
         * Costruttore della classe che costruisce i tipi di join disponibili.
         *
         * @param defaultValue Indica il nome del tipo di join selezionato di default.
         */
        public RadioButtonOpSet(JoinOperatorDialog dialog, String defaultValue) {
            outer = dialog;
            joinEstCompleto = Language.getInstance().getString("Join_Esterno_Completo");
            joinEstSinistro = Language.getInstance().getString("Join_Esterno_Sinistro");
            joinEstDestro = Language.getInstance().getString("Join_Esterno_Destro");
            joinNaturale = Language.getInstance().getString("Join_Naturale");
            joinTheta = Language.getInstance().getString("Theta_Join");

            // Create the radio buttons.
            JRadioButton JEstConpletoButton = new JRadioButton(joinEstCompleto);
            JEstConpletoButton.setMnemonic(KeyEvent.VK_B);
            JEstConpletoButton.setActionCommand(joinEstCompleto);

            JRadioButton JEstSinistroButton = new JRadioButton(joinEstSinistro);
            JEstSinistroButton.setMnemonic(KeyEvent.VK_B);
            JEstSinistroButton.setActionCommand(joinEstSinistro);

            JRadioButton JEstDestroButton = new JRadioButton(joinEstDestro);
            JEstDestroButton.setMnemonic(KeyEvent.VK_B);
            JEstDestroButton.setActionCommand(joinEstDestro);

            JRadioButton JNaturalButton = new JRadioButton(joinNaturale);
            JNaturalButton.setMnemonic(KeyEvent.VK_B);
            JNaturalButton.setActionCommand(joinNaturale);

            JRadioButton JThetaButton = new JRadioButton(joinTheta);
            JThetaButton.setMnemonic(KeyEvent.VK_B);
            JThetaButton.setActionCommand(joinTheta);

            // A default label matching none of the five falls back to the full outer join button.
            if (defaultValue.equals(joinEstCompleto))
                JEstConpletoButton.setSelected(true);
            else if(defaultValue.equals(joinEstSinistro))
                JEstSinistroButton.setSelected(true);
            else if(defaultValue.equals(joinEstDestro))
                JEstDestroButton.setSelected(true);
            else if(defaultValue.equals(joinNaturale))
                JNaturalButton.setSelected(true);
            else if(defaultValue.equals(joinTheta))
                JThetaButton.setSelected(true);
            else JEstConpletoButton.setSelected(true);

            //Group the radio buttons.
            ButtonGroup group = new ButtonGroup();
            group.add(JEstConpletoButton);
            group.add(JEstSinistroButton);
            group.add(JEstDestroButton);
            group.add(JNaturalButton);
            group.add(JThetaButton);

            //Register a listener for the radio buttons.
            JEstConpletoButton.addActionListener(this);
            JEstSinistroButton.addActionListener(this);
            JEstDestroButton.addActionListener(this);
            JNaturalButton.addActionListener(this);
            JThetaButton.addActionListener(this);

            JPanel radioPanel = new JPanel();
            radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            radioPanel.add(JEstConpletoButton);
            radioPanel.add(JEstSinistroButton);
            radioPanel.add(JEstDestroButton);
            radioPanel.add(JNaturalButton);
            radioPanel.add(JThetaButton);

            setLayout(new BorderLayout());
            add(radioPanel, BorderLayout.EAST);
        }

     /**
      * Memorizza il tipo di join scelto; per il theta join ricostruisce le righe delle condizioni,
      * altrimenti le rimuove.
      */

       public void actionPerformed(ActionEvent e) {
               // The choice is written straight into the dialog's shared operatoreLogico, which
               // Conferma reads.
               outer.operatoreLogico = e.getActionCommand();
               // Choosing theta join empties all rows and rebuilds them from stringCampi, with the
               // same four-tokens-per-row layout as the constructor, or builds one blank row when
               // there are no stored conditions. Rows edited earlier are not carried over.
               if (outer.operatoreLogico.equals(Language.getInstance().getString("Theta_Join"))) {
                  outer.panRows.removeAll();
                  outer.subPanel.remove(outer.panRows);
                  outer.boxList.clear();
                  if (outer.stringCampi != null) {
                      if (outer.stringCampi.length > 3) {
                          String[] condizioneRiga = new String[4];
                          for (int i = 0; i < 4; i++)
                              condizioneRiga[i] = outer.stringCampi[i];
                          outer.riga = new Riga(outer, outer.nomeTabSx, outer.nomeTabDx, condizioneRiga);
                          outer.panRows.add(outer.riga);
                          outer.boxList.addLast(outer.riga);
                          outer.riga.aggiungi.setEnabled(false);
                          if (condizioneRiga[3]!="") {
                              for (int i = 4; i < outer.stringCampi.length - 3; i = i+4) {
                                  condizioneRiga = new String[4];
                                  for (int j = 0; j < 4; j++)
                                      condizioneRiga[j] = outer.stringCampi[i+j];
                                  outer.riga = new Riga(outer, outer.nomeTabSx, outer.nomeTabDx, condizioneRiga);
                                  outer.panRows.add(outer.riga);
                                  outer.boxList.addLast(outer.riga);
                                  outer.riga.aggiungi.setEnabled(false);
                              }
                              condizioneRiga = new String[4];
                              condizioneRiga[0] = outer.stringCampi[outer.stringCampi.length - 3];
                              condizioneRiga[1] = outer.stringCampi[outer.stringCampi.length - 2];
                              condizioneRiga[2] = outer.stringCampi[outer.stringCampi.length - 1];
                              condizioneRiga[3] = "";
                              outer.riga = new Riga(outer, outer.nomeTabSx, outer.nomeTabDx, condizioneRiga);
                          }
                      } else {
                          String[] condizioneRiga = new String[4];
                          for (int i=0;i< 3;i++)
                          condizioneRiga[i] = outer.stringCampi[i];
                          condizioneRiga[3] = "";
                          outer.riga = new Riga(outer, outer.nomeTabSx, outer.nomeTabDx, condizioneRiga);
                      }
                  } else {
                      String[] condizioneRiga = new String[4];
                      condizioneRiga[0] = "";
                      condizioneRiga[1] = "";
                      condizioneRiga[2] = "";
                      condizioneRiga[3] = "";
                      outer.riga = new Riga(outer, outer.nomeTabSx, outer.nomeTabDx, condizioneRiga);
                      outer.panRows.add(outer.riga, BorderLayout.CENTER);
                  }
                  // The shared tail appends the most recently built row and records it in boxList;
                  // in the multi-row path the earlier rows were already added inside the branch.
                  outer.panRows.add(outer.riga);
                  outer.boxList.addLast(outer.riga);
                  TitledBorder title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                        Language.getInstance().getString("Condizioni"),
                                                                        TitledBorder.DEFAULT_JUSTIFICATION,
                                                                        TitledBorder.DEFAULT_POSITION,
                                                                        new Font(null, Font.ITALIC, 14));
                  title.setTitleColor(Color.blue);
                  outer.panRows.setBorder(title);
                  outer.subPanel.add(outer.panRows, BorderLayout.SOUTH);
                  outer.opDialog.getContentPane().add(outer.subPanel, BorderLayout.CENTER);
                  outer.opDialog.pack();
               } else {
                      // Any other join type drops every row and detaches the condition panel;
                      // Conferma reads boxList only for the theta join.
                      outer.panRows.removeAll();
                      outer.subPanel.remove(outer.panRows);
                      outer.boxList.clear();
                      outer.opDialog.pack();
                      }
             }

      /**
       * Returns the dialog's shared field, so every instance reports the same current join type.
       */
      public String getOperator(){
          return outer.operatoreLogico;
      }
    }
}
