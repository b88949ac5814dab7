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
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import dallera.Language;
import dallera.database.DBManager;
import dallera.database.DBManagerException;
import dallera.database.TableSchema;
import dallera.ra2sql.RAException;
import dallera.ra2sql.RAQuery;
import dallera.ra2sql.RARename;

public class RenameOperatorDialog extends JDialog
                                  implements ActionListener {
  private static final boolean EDIT_MODE = true;
  private static final boolean INSERT_MODE = false;
  private static final boolean UP_DIRECTION = true;
  private static final boolean DOWN_DIRECTION = false;

  private boolean isEditing, editDirection, treeValid;
  JDialog opDialog;
  String[] tabelle;
  Vector fieldsName = new Vector();
  LinkedList boxList = new LinkedList();
  JPanel panTabField = new JPanel(new FlowLayout(FlowLayout.CENTER));
  JPanel pulsanti = new JPanel(new FlowLayout(FlowLayout.CENTER));
  /**
   * The negative vertical gap of 10 pulls the rows together so the list stays compact.
   */
  JPanel panRows = new JPanel(new GridLayout(0,1,0,-10));
  String nameFields;
  String[] tabList;
  Riga riga;
  JButton conferma, annulla;
  OpNode newNode, clickedNode;
  String nomeTab = "";
  Vector listacampi = null;
  TableSchema ts = null;
  JPanel nome = new JPanel(new FlowLayout(FlowLayout.LEFT));
  JLabel titoloTabella;
  Language l = Language.getInstance();

  GUI gui;


 public RenameOperatorDialog(OpNode clickedNode,OpNode newNode,boolean isEditing,
                                boolean editDirection, boolean treeValid, GUI g){
  gui = g;
  this.newNode = newNode;
  this.clickedNode = clickedNode;
  this.isEditing = isEditing;
  this.editDirection = editDirection;
  this.treeValid = treeValid;
  opDialog = this;

  opDialog.setTitle(l.getString("Ridenominazione"));
  opDialog.getContentPane().setLayout(new BorderLayout());

  //Crea un menu per poter abilitare la gestione degli help
  JMenu help = new JMenu();
  JMenuItem helpTopics = new JMenuItem("", KeyEvent.VK_G);
  helpTopics.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
  helpTopics.addActionListener(this);
  help.add(helpTopics);
  JMenuBar bar = new JMenuBar();
  bar.add(help);
  opDialog.setJMenuBar(bar);

  Font title = new Font(null,Font.PLAIN,18);
  JLabel intestazione = new JLabel("<html><b><font color=blue>" +
                                                    l.getString("Ridenominazione") +
                                                    "</font></b>");
  intestazione.setFont(title);
  JPanel panTitle = new JPanel(new FlowLayout(FlowLayout.CENTER));
  panTitle.add(intestazione);
  opDialog.getContentPane().add(panTitle,BorderLayout.NORTH);

  // Il nodo non ha ancora tutti i suoi figli: i campi si prendono da una tabella del database
  if (((clickedNode.getChildCount() != 2 && clickedNode.getOp().getArgSize() == 2) || (clickedNode.getChildCount() != 1 && clickedNode.getOp().getArgSize() == 1))
      	&& !editDirection){
    //-------------------------------------------------------------
    // In questo caso dovrò visualizzare il box con i nomi delle
    // tabelle e i rispettivi campi dati
    //------------------------------------------------------------
    JPanel contieneTabelle = new JPanel(new GridLayout(2,1));
    JLabel tabelle = new JLabel("<html><b><font color=blue>" +
                                                 l.getString("Lista_Tabelle") +
                                                 "</font></b>");
    contieneTabelle.add(tabelle);
    tabList = creaListaTabelle();
    // Senza l'elenco delle tabelle (errore gia' nella finestra dei messaggi) il dialogo non si apre.
    if (tabList == null) { opDialog.dispose(); return; }
    JComboBox tabCombo = new JComboBox(tabList);
    // Se sto editando la Ridenominazione, dovrò mettere la combo
    // in modo che abbia impostata come prima voce della stringa da visualizzare
    // nella faccia il nome della tabella associata al suo operatore
    if (isEditing){
     String[] tabsInOp = clickedNode.getOp().getTables();
     nomeTab = tabsInOp[0];
    }
    else{
     // Pongo a default la prima tabella nella lista
     nomeTab = (String)tabCombo.getItemAt(0);
    }
    // The item is selected before the listener is attached, so setting it up does not trigger a
    // reload of the fields.
    tabCombo.setSelectedItem(nomeTab);
    tabCombo.addActionListener(new AscoltaComboTab());
    contieneTabelle.add(tabCombo);

    panTabField.add(contieneTabelle);


    // Preparo la lista dei campi...
    try{
      ts = DBManager.getTableFields(nomeTab);

      listacampi = creaListaCampi(ts);

    }catch (DBManagerException dbmex){
      // Only errors flagged as RA-caused turn the light red; every error message is appended to
      // the dialog window.
      if (dbmex.isRACaused()){
        gui.semaforo.setRosso();
      }
      gui.dialogWindow.append(dbmex.getMessage());
      // Senza i campi il dialogo non si apre e non produce alcun operatore.
      opDialog.dispose(); return;
    }
  }

  //---------------------------------------------------------------------------------
  // Lo schema dei campi si ricava dal sottoalbero del nodo
  //---------------------------------------------------------------------------------
  else{

    try{
      // The light is set to green first, so only a failure in this block turns it red.
      gui.semaforo.setVerde();

      // When editing, the schema is that of the renamed operator's input, its first child;
      // otherwise it is the schema produced by clickedNode itself.
      if (isEditing==true) ts = RAQuery.getSchemaFromNode((OpNode)this.clickedNode.getChildAt(0));
      else  ts = RAQuery.getSchemaFromNode(this.clickedNode);
      listacampi = creaListaCampi(ts);

    }catch (DBManagerException dbmex){
      if (dbmex.isRACaused()) gui.semaforo.setRosso();
      gui.dialogWindow.append(dbmex.getMessage());
      opDialog.dispose(); return;
    }catch (RAException raex){
      gui.semaforo.setRosso();
      gui.dialogWindow.append(raex.getMessage());
      opDialog.dispose(); return;
    }

  }


 if (isEditing){
  int i=0;
  String[] stringCampi = ((RARename)clickedNode.getOp()).getFields();
  while (i<listacampi.size()) {
    String nomeCampo=null;
    String nomeText=null;
    boolean trovato = false;
    // stringCampi holds pairs (new name, old field name). Each current field is matched against
    // the old names, and a match becomes a pre-selected row showing its new name.
    for (int j=0; j<stringCampi.length; j+=2){
      // Il fatto che siano accoppiati  in stringCampi mi assicura che
      // dalla frangia successiva di due caselle, una sarà il campoBox e l'altra nomeText
      if (stringCampi[j+1].equals(listacampi.get(i))){
        nomeText = stringCampi[j];
        nomeCampo = stringCampi[j+1];
        riga = new Riga(this,nomeCampo,nomeText);
        boxList.addLast(riga);
        panRows.add(riga);
        trovato = true;
      }
    }
    // Fields without a stored rename get an unselected row, so the dialog always lists every field
    // of the schema.
    if (!trovato){
      riga = new Riga(this,(String)listacampi.get(i));
      boxList.addLast(riga);
      panRows.add(riga);
    }
    i++;
  }

 }else{
  for (int i=0; i<listacampi.size(); i++){
    riga = new Riga(this, (String)listacampi.get(i));
    boxList.addLast(riga);
    panRows.add(riga);
  }
 }

  // Setto la lista nel panal
  panTabField.add(panRows);

  opDialog.getContentPane().add(panTabField,BorderLayout.CENTER);

  // Setto i due pulsanti di controllo sull'operatore
  conferma = new JButton(l.getString("Conferma"));
  conferma.addActionListener(new AscoltaConferma());
  pulsanti.add(conferma);

  annulla = new JButton(l.getString("Annulla"));
  annulla.addActionListener(new AscoltaAnnulla());
  pulsanti.add(annulla);

  opDialog.getContentPane().add(pulsanti,BorderLayout.SOUTH);

  opDialog.addWindowListener(new AscoltaExit(this));

  opDialog.setResizable(false);
  opDialog.setModal(true);
  opDialog.pack();
  centra();
  // The dialog is modal, so this call blocks until dispose() and the constructor only returns
  // after the user confirms, cancels or closes the window; newNode has been updated by then.
  opDialog.setVisible(true);
 }



    public void actionPerformed(ActionEvent e){

     gui.showHelp(null,this,"help15.html");

    }

    public void titoloCampi(){

      //Imposto il bordo e il titolo della lista dei campi
      if (!nomeTab.equals("")){
       panRows.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION,
                                                          TitledBorder.DEFAULT_POSITION,
                                                          new Font(null,Font.ITALIC,16)));
        titoloTabella = new JLabel("<html><font size=4 color=blue>" +
                                        l.getString("Campi_di") + " " +
                                        nomeTab +
                                        "</font>");
      }
      else{
       panRows.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION,
                                                          TitledBorder.DEFAULT_POSITION,
                                                          new Font(null,Font.ITALIC,16)));
        titoloTabella = new JLabel("<html><font size=4 color=blue>" +
                                       l.getString("Campi_Disponibili") +
                                       "</font>");
      }
      // nome is emptied by the combo listener before this runs, so only one title label is shown
      // at a time.
      nome.add(titoloTabella);
      panRows.add(nome);
    }

  private void centra(){
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = opDialog.getSize();
    // The size is clamped to the screen so that the centering offsets below never go negative.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    opDialog.setSize(frameSize);
    // Example: a 1920-wide screen and a 400-wide dialog give x = (1920 - 400) / 2 = 760.
    opDialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
  }

  public String[] creaListaTabelle(){

    try{
      TreeSet ts = DBManager.getTables();
      tabelle = new String[ts.size()];
      ts.toArray(tabelle);
    }catch (DBManagerException dbmex){
      if (dbmex.isRACaused()) gui.semaforo.setRosso();
      gui.dialogWindow.append(dbmex.getMessage());
    }
    return tabelle;
  }

  public Vector creaListaCampi(TableSchema ts){
    // fieldsName is cleared and refilled, so every call returns the same Vector. listacampi
    // therefore follows the table picked in the combo, which the duplicate-name check in
    // AscoltaConferma depends on.
    fieldsName.clear();
    Set set = ts.getFieldNames();
    Iterator it = set.iterator();
    while(it.hasNext()){
      String nome = (String)it.next();
      fieldsName.addElement(nome);
    }


   // Called after panRows has been emptied, so the title panel is always the first component above
   // the rows.
   titoloCampi();
   return fieldsName;
  }


  private class AscoltaComboTab implements ActionListener {
    //Ascoltatore di evento "ActionEvent" sulla combo delle tabelle database

    AscoltaComboTab(){
      super();
    }
    public void actionPerformed(ActionEvent e){

      // Rows from the previous table are dropped, so the confirm check and the checkbox listener
      // only see the current table's rows.
      boxList.clear();
      nome.removeAll();
      panRows.removeAll();

      JComboBox cb = (JComboBox)e.getSource();
      nomeTab = (String)cb.getSelectedItem();

      try{
        TableSchema ts = DBManager.getTableFields(nomeTab);
        Vector listaCampi = creaListaCampi(ts);

         // Preparo il box dei campi in base alla tabella selezionata
        for (int i=0; i<listaCampi.size(); i++){
          nameFields=(String)listaCampi.get(i);
          riga = new Riga(RenameOperatorDialog.this,nameFields);
          boxList.addLast(riga);
          panRows.add(riga);
        }

        panTabField.add(panRows);
        opDialog.pack();

      }catch (DBManagerException dbmex){
        if (dbmex.isRACaused()) gui.semaforo.setRosso();
        gui.dialogWindow.append(dbmex.getMessage());
      }
    }
  }

  private class AscoltaConferma implements ActionListener {
    //Ascoltatore del evento "ActionEvent" sul pulsante conferma

    JFrame frame = new JFrame();

    AscoltaConferma(){
      super();
    }
    public void actionPerformed(ActionEvent e){
     boolean vuoto = true;
     boolean trovatoClone = false;
     boolean trovatoOmonimo = false;
     // Every visible row needs a non-empty new name. If no row is selected, vuoto stays true and
     // the same error is shown, so at least one field must be renamed.
     for (int i=0; i<boxList.size(); i++){
        riga = (Riga)boxList.get(i);
        if (riga.freccia.isVisible()){
          if (riga.nuovoNome.getText().equals("")){
            vuoto = true;
            break;
          }
          else vuoto = false;
        }
      }
     if (!vuoto){

     // BLOCCO UTILE AL CONTROLLO ERRORI ALL'INTERNO DEI NUOVI NOMI ATTRIBUITI AGLI ATTRIBUTI SELEZIONATI

      LinkedList newNameSelected = new LinkedList();
      // listaSelected holds pairs in the order new name, old field name, the same layout that
      // getFields() returns and the editing loop reads.
      LinkedList listaSelected = new LinkedList();
      for (int i=0; i<boxList.size(); i++){
        riga = (Riga)boxList.get(i);
        if (riga.freccia.isVisible()){
          listaSelected.addLast(riga.nuovoNome.getText());
          newNameSelected.addLast(riga.nuovoNome.getText());
          listaSelected.addLast(riga.campo.campoBox.getText());
        }
      }

      for (int i=0; i<newNameSelected.size(); i++){
        // A new name may equal an existing field only if that field is itself selected and renamed
        // to something different. So swapping names a->b and b->a is accepted, while renaming a
        // field to its own name, or to an unselected field, is rejected.
        if (listacampi.contains(newNameSelected.get(i))) {
          for (int r=0; r<boxList.size(); r++){
            riga = (Riga)boxList.get(r);
            if (riga.campo.campoBox.getText().equals(newNameSelected.get(i))){
              if (riga.freccia.isVisible()){
                if (riga.nuovoNome.getText().equals(riga.campo.campoBox.getText())){
                  trovatoOmonimo = true;
                  break;
                }
              }
              else {
                trovatoOmonimo = true;
                break;
              }
            }
          }
        }
      }

      // Duplicate check across the new names. For ["x","y","x"] the count for "x" reaches 2 and
      // trovatoClone is set; both loops stop at the first duplicate.
      int k=0,numeroTrovatiUguali=0;
      while (k<newNameSelected.size()){
        numeroTrovatiUguali = 0;
        for (int j=0; j<newNameSelected.size(); j++){
          if (newNameSelected.get(k).equals(newNameSelected.get(j))) numeroTrovatiUguali++;
          if (numeroTrovatiUguali>1) {
            trovatoClone = true;
            break;
          }
        }
        k++;
        if (numeroTrovatiUguali>1) break;
      }


       // Se non ci sono errori di attribuzioni sui nuovi nomi...vai...
       if (!trovatoOmonimo){
        if (!trovatoClone){
         int n = JOptionPane.showConfirmDialog(frame,l.getString("Confermare_i_dati_selezionati?"),
                                               l.getString("Conferma_dati_immessi..."),JOptionPane.OK_CANCEL_OPTION);
         if (n==JOptionPane.OK_OPTION){
          RARename op;
          //-----------------------------------------------------------------------
          // Ritrasformo la listaSelected in un array di stringhe per poterla
          // passare al costruttore di RARename
          //-----------------------------------------------------------------------
          LinkedList arrayCampi = new LinkedList();
          // Each pass consumes one pair through ++i, so listaSelected must have an even length;
          // pairs are only ever added two at a time above.
          for (int i=0; i<listaSelected.size(); i++){
            arrayCampi.add(listaSelected.get(i));
            arrayCampi.add(listaSelected.get(++i));
          }
          String[] campi = new String[arrayCampi.size()];
          for (int i=0; i<arrayCampi.size(); i++){
            campi[i]=(String)arrayCampi.get(i);
          }

          // The table name goes into the operator only when editing a last operator or when the
          // fields came from a database table; otherwise the operator gets null.
          if (isEditing){
           if (clickedNode.getOp().isLastOp()) {
             op = new RARename(campi,nomeTab);
           }
           else op = new RARename(campi, null);
          }
          else if (!editDirection){
            op = new RARename(campi,nomeTab);
          }
          else {
            op = new RARename(campi, null);
          }

         // The "<html>" prefix makes the node label render as HTML, matching how the original
         // operator is redisplayed on cancel.
         newNode.updateOp("<html>" + op.toString(),op);
         opDialog.dispose();
        }
       }else{
        showErrorCloneParametres();
        newNameSelected.clear();
        listaSelected.clear();
       }
      }else {
       showErrorParametres();
       newNameSelected.clear();
       listaSelected.clear();
      }
    }
    else
      JOptionPane.showMessageDialog(frame,l.getString("Per_rinominare_un_campo_occorre_digitare_un_nuovo_nome"),
                                    l.getString("Errore_inserimento_dati"),JOptionPane.ERROR_MESSAGE);


    }
    public void showErrorParametres(){
      JOptionPane.showMessageDialog(frame,l.getString("Uno_dei_nuovi_nomi_inseriti_\u00e8_gi\u00e0_presente_nella_lista_dei_campi_disponibili"),
				    l.getString("Errore_inserimento_dati"),JOptionPane.ERROR_MESSAGE);
    }
    public void showErrorCloneParametres(){
      JOptionPane.showMessageDialog(frame,l.getString("Non_\u00e8_possibile_rinominare_due_campi_assegnando_loro_uno_stesso_nome"),
				   l.getString("Errore_inserimento_dati"),JOptionPane.ERROR_MESSAGE);
    }
  }

  private class AscoltaAnnulla implements ActionListener {
    //Ascoltatore di evento "ActionEvent" sul pulsante annulla

    public void actionPerformed(ActionEvent e){

      JFrame frame = new JFrame();

      int n = JOptionPane.showConfirmDialog(frame,l.getString("Vuoi_annullare_davvero_l'operazione?"),
                                         l.getString("Esci_da_Ridenominazione"),JOptionPane.OK_CANCEL_OPTION);
      if (n==JOptionPane.OK_OPTION){
        // Cancelling an edit restores the original operator only while the tree is valid; in every
        // other case newNode is cleared with nulls. AscoltaExit repeats this rule for the window
        // close button, and the two must stay in step.
        if (isEditing){
         if (treeValid){
          newNode.updateOp("<html>" + clickedNode.getOp().toString(),
                           clickedNode.getOp());
         }else newNode.updateOp(null,null);
        }else{
          newNode.updateOp(null,null);
        }
        opDialog.dispose();
      }

    }
  }

  private static class AscoltaExit extends WindowAdapter {
    final RenameOperatorDialog owner;

    AscoltaExit(RenameOperatorDialog dialog){
      owner = dialog;
    }
    public void windowClosing(WindowEvent e){
      if (owner.isEditing){
        if (owner.treeValid){
          owner.newNode.updateOp("<html>" + owner.clickedNode.getOp().toString(),
                                 owner.clickedNode.getOp());
        }else owner.newNode.updateOp(null,null);
      }else{
        owner.newNode.updateOp(null,null);
      }
      owner.opDialog.dispose();
    }
  }

  public static class Riga extends JPanel{
  // Classe che costruisce una fila di campi per i vari attributi
  // di una determinata tabella

    // Un box campo
    CheckBox campo;
    // Una freccia di separazione fra il campo e la casella di
    // immissione del nuovo nome del campo...
    JLabel freccia;
    // Una casella di testo in cui inserire il nuovo nome
    // da associare al campo...
    JTextField nuovoNome;

    final RenameOperatorDialog owner;

    //Costruttore per un campo non ancora rinominato
    public Riga(RenameOperatorDialog dialog,String nomeCampo){
          owner = dialog;
          setLayout(new FlowLayout(FlowLayout.LEFT));
          campo = new CheckBox(owner,nomeCampo);
          add(campo);

          freccia = new JLabel("--->");
          freccia.setVisible(false);
          add(freccia);

          nuovoNome = new JTextField(10);
          nuovoNome.setVisible(false);
          add(nuovoNome);
    }

    //Costruttore con il nuovo nome gia' assegnato, utilizzato in fase di
    //Editing di un operatore di Ridenominazione
    public Riga(RenameOperatorDialog dialog, String nomeCampo, String nomeText){
         owner = dialog;
         setLayout(new FlowLayout(FlowLayout.LEFT));
         campo = new CheckBox(owner,nomeCampo);
         campo.campoBox.setSelected(true);
         add(campo);

         freccia = new JLabel("--->");
         freccia.setVisible(true);
         add(freccia);

         nuovoNome = new JTextField(nomeText,10);
         nuovoNome.setVisible(true);
         add(nuovoNome);
    }

  } // Fine classe "Riga"

  public static class CheckBox extends JPanel
                               implements ItemListener {
  // Classe interna che costruisce il campo virtuale con la checkBox
  // Questa classe implementa un ascoltatore per tale oggetto

    JCheckBox campoBox;
    final RenameOperatorDialog owner;

    public CheckBox(RenameOperatorDialog dialog,String nomeCampo){
      owner = dialog;
      campoBox = new JCheckBox(nomeCampo);
      // Every row's checkbox gets the same C mnemonic.
      campoBox.setMnemonic(KeyEvent.VK_C);
      campoBox.setSelected(false);
      campoBox.addItemListener(this);
      add(campoBox);
    }

    public void itemStateChanged(ItemEvent e){
    // --Questo è il metodo Ascoltatore che risponde al "click"
    // --sulla checkBox ad esso associato.
    // --Alla selezione di tale oggetto, la freccia e il riquadro
    // --di testo ad esso associato deve abbandonare lo stato
    // --invisibile e assumere quello visibile...
    // --Al contrario, all'atto di deselezione di tali oggetti,
    // --questi devono ritornare allo stato iniziale...

      Riga riga;
      if (e.getStateChange()==ItemEvent.SELECTED){
        for (int i=0; i<owner.boxList.size(); i++){
          riga = (Riga)owner.boxList.get(i);
          // Rows are found by checkbox identity, since field names come from the schema and the
          // box is the only direct link to its row.
          if (riga.campo.campoBox==e.getItem()){
            riga.freccia.setVisible(true);
            riga.nuovoNome.setVisible(true);
          }
        }
        // pack() resizes the dialog to fit the text field that just appeared.
        owner.opDialog.pack();
      }
      else if (e.getStateChange()==ItemEvent.DESELECTED){
        for (int i=0; i<owner.boxList.size(); i++){
          riga = (Riga)owner.boxList.get(i);
          if (riga.campo.campoBox==e.getItem()){
            riga.freccia.setVisible(false);
            // Deselecting wipes the typed name, so re-selecting a field starts empty and a hidden
            // row never carries an old name.
            riga.nuovoNome.setText("");
            riga.nuovoNome.setVisible(false);
          }
        }
        owner.opDialog.pack();
      }
    } // Fine "itemStateChanged"
  } // Fine "InnerClass CheckBox"
}
