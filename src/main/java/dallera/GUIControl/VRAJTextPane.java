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
		super.setText(String.valueOf(text));
	}
	
	// Appende una stringa in un JTextPane
	public void append(String text)
	{
		String oldText;
		
		oldText = this.getText();
		// toglie la chiusura del documento (da </body> in poi) prima di aggiungere il testo
		int chiusura = oldText.lastIndexOf("</body>");
		if (chiusura >= 0) oldText = oldText.substring(0, chiusura);
		super.setText(oldText + "<br><br>" + text);
	}
}
