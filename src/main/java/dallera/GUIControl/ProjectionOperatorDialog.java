/*
 * Builds a modal Swing dialog where the user picks the fields of a relational-algebra projection,
 * then writes the resulting RAProjection into a tree node. The constructor takes the fields either
 * from a database table chosen in a combo box (through DBManager) or from the schema that RAQuery
 * derives from the subexpression under the clicked node. It then fills panCampi with one CheckBox
 * per field. Each CheckBox keeps the shared listaSelected vector up to date. Conferma turns that
 * vector into an ordered field array, while Annulla and window closing either restore the old
 * operator or clear newNode.
 */
package dallera.GUIControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import dallera.Language;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;
import dallera.ra2sql.RAException;
import dallera.ra2sql.RAProjection;

public class ProjectionOperatorDialog extends JDialog implements ActionListener{
  private static final boolean EDIT_MODE = true;
  private static final boolean INSERT_MODE = false;
  private static final boolean UP_DIRECTION = true;
  private static final boolean DOWN_DIRECTION = false;
  /**
   * True when the dialog reopens the projection already held by clickedNode, whose operator is
   * then cast to RAProjection; false when a new one is inserted.
   */
  private boolean isEditing;
  /**
   * When false (DOWN_DIRECTION), the table combo can appear and a new operator carries the table
   * name; when true, the fields come from the subexpression schema.
   */
  private boolean editDirection;
  /**
   * Read only on cancel or close of an edit: if true, the old operator is put back into newNode;
   * otherwise newNode is cleared.
   */
  private boolean treeValid;

  JDialog opDialog;
  JPanel panTabField = new JPanel(new FlowLayout(FlowLayout.CENTER));
  JPanel pulsanti = new JPanel(new FlowLayout(FlowLayout.CENTER));
  String tabelle[];
  Vector fieldsName = new Vector(); //conterr&agrave; i campi dei schema della tabella
  JButton conferma, annulla;
  JPanel panCampi = new JPanel(new GridLayout(0,1));
  /**
   * Table whose fields are listed; it stays empty when the fields come from a subexpression, which
   * changes the heading built by titoloCampi.
   */
  String nomeTabella = "";
  /**
   * Names of the checked boxes in click order, maintained by the CheckBox listeners and cleared by
   * creaListaCampi.
   */
  Vector listaSelected = new Vector();
  String nameFields;
  /**
   * After creaListaCampi this is the same Vector object as fieldsName, so refilling one refills
   * the other.
   */
  Vector listacampi = null;
  TableSchema ts = null;
  OpNode newNode;
  OpNode clickedNode;
  JPanel nome = new JPanel(new FlowLayout(FlowLayout.LEFT));
  JLabel titoloTabella;
  Language l = Language.getInstance();
  GUI gui;

  /**
   * Because the dialog is made modal before setVisible, this constructor does not return until a
   * listener disposes it. Every load failure disposes early and returns without touching newNode.
   */
  public ProjectionOperatorDialog(OpNode clickedNode,  OpNode newNode, boolean isEditing, boolean editDirection, boolean treeValid, GUI g){
    gui =g;
    this.newNode = newNode; //ci serve per aggiornare l'excursus se si annulla l'operazione
    this.clickedNode = clickedNode;
    this.isEditing = isEditing;
    this.editDirection = editDirection;
    this.treeValid = treeValid;
    opDialog = this;
    opDialog.setTitle(l.getString("Proiezione"));
    opDialog.getContentPane().setLayout(new BorderLayout());

    JMenu help = new JMenu();
    JMenuItem helpTopics = new JMenuItem("", KeyEvent.VK_G);
    helpTopics.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    helpTopics.addActionListener(this);
    help.add(helpTopics);
    JMenuBar bar = new JMenuBar();
    bar.add(help);
    opDialog.setJMenuBar(bar);

    //per l'intestazione
    Font title = new Font(null, Font.PLAIN, 18);
    JLabel intestazione = new JLabel("<html><b><font color=blue>" + l.getString("Proiezione") + "</font></b>");
    intestazione.setFont(title);
    JPanel panTitle = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panTitle.add(intestazione);
    opDialog.getContentPane().add(panTitle, BorderLayout.NORTH);

    // The table combo is shown only when the node lacks a child for its operands and the
    // projection goes below it; otherwise the fields come from the schema of the subexpression.
    if( (((clickedNode.getChildCount() != 2) && (clickedNode.getOp().getArgSize() == 2))	|| ((clickedNode.getChildCount() != 1) && (clickedNode.getOp().getArgSize() == 1))) && !editDirection){
      JPanel contieneTabelle = new JPanel(new GridLayout(2,1));
      JLabel tabelle = new JLabel ("<html><b><font color=blue>" + l.getString("Lista_Tabelle") + "</font></b>");
      contieneTabelle.add(tabelle);

      String tabList[] = creaListaTabelle(); //crea struttura dati che contiene tutte le tabelle caricate
      // Senza l'elenco delle tabelle (errore gia' nella finestra dei messaggi) il dialogo non si apre.
      if (tabList == null) { opDialog.dispose(); return; }
      JComboBox tabCombo = new JComboBox(tabList);
      if (isEditing){
        String[] tabsInOp = clickedNode.getOp().getTables();
        // When editing, the first table stored in the operator is preselected, so the boxes match
        // the table the projection was built on.
        nomeTabella = tabsInOp[0];
      } else{
        nomeTabella = (String)tabCombo.getItemAt(0); //seleziono la prima tabella nella combobox
      }
      tabCombo.setSelectedItem(nomeTabella);
      tabCombo.addActionListener(new AscoltaComboTab());
      contieneTabelle.add(tabCombo);
      panTabField.add(contieneTabelle);
      opDialog.getContentPane().add(panTabField, BorderLayout.CENTER);

      try{
         ts = dallera.database.DBManager.getTableFields(nomeTabella);
         // creaListaCampi clears listaSelected and panCampi before the boxes below are added, and
         // it returns fieldsName itself.
         listacampi = creaListaCampi(ts);
        for(int i=0; i < listacampi.size(); i++){
          nameFields = (String)listacampi.get(i);
          CheckBox box = new CheckBox(this, nameFields);
          panCampi.add(box);
          panTabField.add(panCampi);
          opDialog.getContentPane().add(panTabField, BorderLayout.CENTER);
          opDialog.pack();
        }
      }catch (DBManagerException dbmex) {
         // Only RA-caused database errors call setRosso; the message is appended in either case.
         if (dbmex.isRACaused()) gui.semaforo.setRosso();
	     gui.dialogWindow.append(dbmex.getMessage());
	     // Senza i campi il dialogo non si apre e non produce alcun operatore.
	     opDialog.dispose(); return;
      }
    } else{
        //Nel caso in cui l'utente edita un proiezione non di livello inferiore,la lista di campi
        //deve essere quella disponibile dei discendenti ed <u>non</u> ricavata dalla tabella
      try{
	    // semaforo is set with setVerde first, so only a failure below switches it with setRosso.
	    gui.semaforo.setVerde();
	    if (isEditing)
          ts = dallera.ra2sql.RAQuery.getSchemaFromNode((OpNode) this.clickedNode.getChildAt(0)); //il primo figlio a partire da zero.
        else
          ts = dallera.ra2sql.RAQuery.getSchemaFromNode(this.clickedNode); //ricavo schema per l'operazione successiva (unaria)
		listacampi = creaListaCampi(ts);
      }catch (DBManagerException dbmex) {
		  if (dbmex.isRACaused()) gui.semaforo.setRosso();
		  gui.dialogWindow.append(dbmex.getMessage());
		  opDialog.dispose(); return;
      } catch(RAException raex){
      	    gui.semaforo.setRosso();
        	gui.dialogWindow.append(raex.getMessage());
        	opDialog.dispose(); return;
      }
    }

    // For a new operator, the heading and boxes are rebuilt from listacampi, replacing the boxes
    // added in the table branch; no box starts checked.
    if(!isEditing){
      nome.removeAll();panCampi.removeAll();
      titoloCampi();
      for(int i=0; i < listacampi.size(); i++){
        nameFields = (String)listacampi.get(i);
        CheckBox box = new CheckBox(this, nameFields);
        panCampi.add(box);
        panTabField.add(panCampi);
        opDialog.getContentPane().add(panTabField, BorderLayout.CENTER);
        opDialog.pack();
      }
    } else{
      // The stored projection's field names drive preselection: a box is checked when its name
      // matches one of them.
      String[] stringCampi = ((RAProjection)clickedNode.getOp()).getFields();
      if(!stringCampi[0].equals("")){
        nome.removeAll();panCampi.removeAll();
        titoloCampi();
        for(int i=0; i < listacampi.size(); i++){
          nameFields = (String)listacampi.get(i);
          CheckBox box = new CheckBox(this, nameFields);
          panCampi.add(box);
          for(int j=0; j < stringCampi.length;j++){
            // setSelected(true) fires itemStateChanged, so the preselected names also enter
            // listaSelected and the edit can be confirmed without touching any box.
            if(stringCampi[j].equals(fieldsName.get(i)))
              box.campo.setSelected(true);
          }
          panTabField.add(panCampi);
          opDialog.getContentPane().add(panTabField, BorderLayout.CENTER);
          opDialog.pack();
        }
      }
    }
    conferma = new JButton(l.getString("Conferma"));
    conferma.addActionListener(new AscoltaConferma());
    pulsanti.add(conferma);
    annulla = new JButton(l.getString("Annulla"));
    annulla.addActionListener(new AscoltaAnnulla());
    pulsanti.add(annulla);
    opDialog.getContentPane().add(pulsanti, BorderLayout.SOUTH);

    // Closing through the window frame goes to AscoltaExit, which applies the same
    // restore-or-clear rule as Annulla.
    opDialog.addWindowListener( new AscoltaExit(this));
    opDialog. setResizable(false);
    opDialog.setModal(true);
    centra();
    opDialog.pack();
    opDialog.setVisible(true);
  }

  /**
   * Only the help menu item (accelerator F1) registers this dialog as its listener, so every
   * action here opens help14.html.
   */
  public void actionPerformed(ActionEvent e) {
      gui.showHelp(null, this, "help14.html");
  }

  /**
   * Sets the etched border and appends a heading label to nome, then nome to panCampi. The heading
   * uses the Campi_di text plus nomeTabella when a table is set, otherwise the Campi_Disponibili
   * text. Callers clear nome and panCampi first so the heading is not duplicated.
   */
  public void titoloCampi(){
    if (!nomeTabella.equals("")){
      panCampi.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),"",TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION,new Font(null,Font.ITALIC,16)));
      titoloTabella=new JLabel("<html><font size=4 color=blue>" + l.getString("Campi_di") + nomeTabella + "</font>");
    } else {
      panCampi.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),"",TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION,new Font(null,Font.ITALIC,16)));
      titoloTabella=new JLabel("<html><font size=4 color=blue>" + l.getString("Campi_Disponibili") + "</font>");
    }
    nome.add(titoloTabella);
    panCampi.add(nome);
  }

  private class AscoltaComboTab implements ActionListener{
   /**
    * Switching tables discards the old boxes and every selection, then builds boxes for the new
    * table. Since creaListaCampi refills the shared fieldsName vector, listacampi read by Conferma
    * follows the new table too.
    */
   public void actionPerformed(ActionEvent e){
     fieldsName.clear();
     nome.removeAll();
     panCampi.removeAll();
	 listaSelected.clear();
     JComboBox cb = (JComboBox)e.getSource();
     nomeTabella = (String)cb.getSelectedItem();
  	 try{
	    TableSchema ts = dallera.database.DBManager.getTableFields(nomeTabella);
        Vector listaCampi = creaListaCampi(ts);
        for(int i=0; i < listaCampi.size(); i++){
          nameFields = (String)listaCampi.get(i);
          CheckBox box = new CheckBox(ProjectionOperatorDialog.this, nameFields);
          panCampi.add(box);
        }
        panTabField.add(panCampi);
        opDialog.getContentPane().add(panTabField, BorderLayout.CENTER);
        opDialog.pack();
     }catch (DBManagerException dbmex) {
         if (dbmex.isRACaused())
            gui.semaforo.setRosso();
         gui.dialogWindow.append(dbmex.getMessage());
     }
    }
  }

  private class AscoltaConferma implements ActionListener{// Conferma l'operazione
   public void actionPerformed(ActionEvent e){
     JFrame frame = new JFrame();

     // An empty selection is refused with a warning, and the dialog stays open.
     if(listaSelected.isEmpty()){
       JOptionPane.showMessageDialog(frame,l.getString("Occorre_selezionare_almeno_un_campo_della_tabella_prima_di_procedere"),l.getString("Errore..."),JOptionPane.WARNING_MESSAGE);
       return;
     }
     int n = JOptionPane.showConfirmDialog(frame, l.getString("Confermare_i_dati_selezionati?"), l.getString("Conferma_dati_immessi..."), JOptionPane.OK_CANCEL_OPTION);
     // An OK_CANCEL_OPTION dialog returns OK_OPTION, which has the same value as YES_OPTION.
     if (n == JOptionPane.YES_OPTION){
       String[] arrayCampi = new String[listaSelected.size()];
       // Walking listacampi emits the fields in schema order rather than click order. Example:
       // with schema [id, name, age] and clicks on age then id, listaSelected is [age, id] and
       // arrayCampi becomes [id, age].
       for (int i=0, j=0; i < listacampi.size(); i++){
         if(listaSelected.contains(listacampi.get(i))){
           arrayCampi[j] = (String) listacampi.get(i);
           j++;
         }
       }
       RAProjection op;
       // The table name is passed only when the projection reads a table directly: when editing,
       // if the clicked operator reports isLastOp; when inserting, if editDirection is false.
       // Otherwise null is passed.
       if(isEditing){
         if(clickedNode.getOp().isLastOp())
           op = new RAProjection(arrayCampi, nomeTabella);
         else
           op = new RAProjection(arrayCampi, null);
       }  else {
          if(!editDirection)
            op = new RAProjection(arrayCampi, nomeTabella);
          else
            op = new RAProjection(arrayCampi, null);
        }
        // newNode is updated before dispose, so the caller finds the new operator once the modal
        // constructor returns.
        newNode.updateOp("<html>" + op.toString(),op);
        opDialog.dispose();
     }
   }
  }

   private class AscoltaAnnulla implements ActionListener{//Annulla l'inserimento
    public void actionPerformed(ActionEvent e){
      JFrame frame = new JFrame();
      int n = JOptionPane.showConfirmDialog(frame, l.getString("Vuoi_annullare_davvero_l'operazione?"), l.getString("Esci_da_Proiezione..."), JOptionPane.OK_CANCEL_OPTION);
      if (n == JOptionPane.YES_OPTION){
        // Cancelling an edit of a valid tree restores the clicked node's existing operator into
        // newNode; every other case sets newNode to nulls.
        if(isEditing){
          if(treeValid){
            newNode.updateOp("<html>" + clickedNode.getOp().toString(),clickedNode.getOp());
          } else{
            newNode.updateOp(null,null);
          }
        } else{
            newNode.updateOp(null,null);
          }
        opDialog.dispose();
      }
    }
   }

  /**
   * Static listener that holds the dialog in owner and applies AscoltaAnnulla's restore-or-clear
   * rule, without asking for confirmation.
   */
  private static class AscoltaExit extends WindowAdapter {
     final ProjectionOperatorDialog owner;

     AscoltaExit(ProjectionOperatorDialog dialog){
        owner=dialog;
     }
     public void windowClosing(WindowEvent e) {//chiude la finestra dei campi
        if(owner.isEditing){
          if(owner.treeValid){
            owner.newNode.updateOp("<html>" + owner.clickedNode.getOp().toString(),owner.clickedNode.getOp());
          } else{
            owner.newNode.updateOp(null,null);
          }
        } else{
            owner.newNode.updateOp(null,null);
          }
        owner.opDialog.dispose();
     }
  }

  /**
   * Copies the table names from the TreeSet in its iteration order. If DBManager fails before
   * tabelle was ever filled, null is returned and the constructor aborts.
   */
  public String[] creaListaTabelle(){
    try{
      java.util.TreeSet ts = dallera.database.DBManager.getTables();
      tabelle = new String[ts.size()];
      ts.toArray(tabelle);
    }catch(DBManagerException dbmex){
      if(dbmex.isRACaused())
          gui.semaforo.setRosso();
     gui.dialogWindow.append(dbmex.getMessage());
    }
    return tabelle;
  }

  /**
   * Clamps the dialog to the screen size and centres it. Example: a 400x300 dialog on a 1280x800
   * screen is placed at (440, 250).
   */
  private void centra() {
   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   Dimension frameSize = opDialog.getSize();
   if (frameSize.height > screenSize.height)
          frameSize.height = screenSize.height;
   if (frameSize.width > screenSize.width)
          frameSize.width = screenSize.width;
   opDialog.setSize(frameSize);
   opDialog.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
  }

  /**
   * Resets the field vector, the panel and the selection, then fills fieldsName from the schema.
   * The LinkedHashSet cast keeps the schema's insertion order, which sets both the box order and
   * the confirmed field order; any other Set type would raise ClassCastException.
   */
  public Vector creaListaCampi(TableSchema ts){
    fieldsName.clear();
    panCampi.removeAll();
    listaSelected.clear();

    Set set = (java.util.LinkedHashSet)ts.getFieldNames();
    Iterator it = set.iterator();
    while (it.hasNext()){
      String nome = (String)it.next();
      fieldsName.addElement(nome);
    }
    titoloCampi();//chiamo qui il metodo perch&egrave; bisogna inserrirlo in panCampi alla sua partenza (panCampi.removeAll() resetta tutto!!
    return fieldsName;
  }

  /**
   * Panel wrapping one JCheckBox labelled with a field name. Its listener keeps the owner's
   * listaSelected in step with the box.
   */
  public static class CheckBox extends JPanel implements ItemListener{
    JCheckBox campo;
    final ProjectionOperatorDialog owner;
    public CheckBox(ProjectionOperatorDialog dialog, String nomeCampo){
      owner=dialog;
      campo = new JCheckBox(nomeCampo);
      campo.setMnemonic(KeyEvent.VK_C);
      campo.setSelected(false);
      campo.addItemListener(this);
      JPanel checkPanel = new JPanel();
      checkPanel.setLayout(new GridLayout(0,1));
      checkPanel.add(campo);
      setLayout(new BorderLayout());
      add(checkPanel, BorderLayout.BEFORE_LINE_BEGINS);
    }

    /**
     * ItemEvents arrive only on real state changes, so each check adds the label once and each
     * uncheck removes its first occurrence from the Vector.
     */
    public void itemStateChanged(ItemEvent e) {
      if(e.getStateChange() == e.SELECTED){
        JCheckBox check = (JCheckBox)e.getItem();
        String nome= check.getText();
        owner.listaSelected.add(nome);
      }else
        if (e.getStateChange() == e.DESELECTED){
          JCheckBox check1 = (JCheckBox)e.getItem();
          String nome= check1.getText();
          owner.listaSelected.remove(nome);
        }
    }
  }

}
