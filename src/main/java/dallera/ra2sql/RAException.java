package dallera.ra2sql;

import dallera.GUIControl.OpNode;

@SuppressWarnings("serial")
public class RAException extends Throwable {

	/** Nodo dell'albero RA relativo al messaggio d'errore */
	private OpNode node = null;

	/**
	 * Null unless setOpNode was called; the constructor only stores the message.
	 */
	public OpNode getOpNode() {
		return node;
	}

	public void setOpNode(OpNode n) {
		node = n;
	}

	/**
	 * Costruttore della classe.
	 * @param msg Messaggio d'errore.
	 */
	public RAException(String msg) {
		super(msg);
	}
}
