package dallera.GUIControl;

import javax.swing.JEditorPane;

/* Classe speciale di JEditorPane che permette di impostare il testo HTML
   e di aggiungerne in coda
 */

public class VRAJTextPane extends JEditorPane
{
	public void setTextVRA(String text)
	{
		// Replaces the whole document with the given HTML text.
		super.setText(new StringBuffer("").append(text).toString());
	}
	
	// Appende una stringa in un JTextPane
	public void append(String text)
	{
		String oldText;
		
		oldText = this.getText();
		// toglie gli ultimi 19 caratteri (la chiusura del documento) prima di aggiungere il testo
		oldText = oldText.substring(0, oldText.length() - 19);
		super.setText(new StringBuffer("").append(oldText).append("<br><br>").append(text).toString());
	}
}
