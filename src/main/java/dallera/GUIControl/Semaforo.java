package dallera.GUIControl;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import dallera.Language;

/**
 * Classe che data non tanto la struttura grafica quanto la presentazione grafica del semaforo nella GUI.
 * Questa classe estende il bottone JButton.
 */
class Semaforo extends JButton{

	public static final String VERDE="images/semg.gif";
	public static final String ROSSO="images/semr.gif";
		
	/**
	 * The labels are built once, when the class loads, from the language set at that moment.
	 */
	private static String errore="<html><body><b><font color=#0099E2>"
			+ Language.getInstance().getString("Int_Errore")
			+ "</b></font></body></html>";
	private static String ok="<html><body><b><font color=#0099E2>"
			+ Language.getInstance().getString("Int_OK")
			+ "</b></font></body></html>";

	Icon semaforoRosso;
	Icon semaforoVerde;
	String currentButton;
	private boolean errorStatus;
	
	public Semaforo(){
		// Starts green, with its own ImageIcon instance separate from semaforoVerde.
		super(ok, new ImageIcon(VERDE));
		semaforoVerde=new ImageIcon(VERDE);
		semaforoRosso=new ImageIcon(ROSSO);
		errorStatus = false;
	}
	
	/**
	 * Restituisce l'oggetto icona raffigurante il semaforo rosso.
	 */
	public Icon getSemaforoRosso(){
		return semaforoRosso;
	}

	/**
	 * Restituisce l'oggetto icona raffigurante il semaforo verde.
	 */
	public Icon getSemaforoVerde(){
		return semaforoVerde;
	}

	/**
	 * Imposta lo stato del semaforo in rosso 
	 */
	public void setRosso(){
		setIcon(semaforoRosso);
		setText(errore);
		// isRosso reads only this flag, never the icon or the text.
		errorStatus = true;
	}

	/**
	 * Imposta lo stato del semaforo in verde 
	 */
	public void setVerde(){
		setIcon(semaforoVerde);
		setText(ok);
		errorStatus = false;
	}
	
	/**
	 * Ritorna true se lo stato del semaforo e' errore 
	 * false altrimenti.
	 */
	public boolean isRosso(){
		return errorStatus;
	}
}
