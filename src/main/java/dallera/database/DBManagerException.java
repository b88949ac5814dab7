package dallera.database;

import dallera.GUIControl.OpNode;

/**
* Questa classe modella i dettagli di un'eccezione che si verifica durante un'operazione eseguita dal singleton DBManager.<br><br>
*/
public class DBManagerException extends Throwable
{
  /**
   * node stays null unless setOpNode sets it. Since the class extends Throwable, not Exception,
   * catch (Exception) blocks never catch it.
   */
  private OpNode node= null; // nodo eventualmente associato all'eccezione

  /**
  * Ritorna l'OpNode di riferimento.<br><br>
  */
  public OpNode getOpNode()
  {
    return node;
  }

  /**
  * Modifica l'OpNode di riferimento.<br><br>
  */
  public void setOpNode(OpNode n)
  {
    node= n;
  }

  /**
  * Indica se all'eccezione è associato un OpNode.<br><br>
  *
  * @return      Restituisce true se all'eccezione è associato un OpNode.
  */
  public boolean isRACaused()
  {
    if (node != null)
    return true; else return false;
  }

  /**
  * Crea un oggetto DBManagerException con messaggio stringa descrittivo<br><br>
  *
  * NON SONO GESTITE ECCEZIONI.
  *
  * @param   String    msg    Il messaggio di errore.
  */
  public DBManagerException(String msg)
  {
    super(msg);
  }

}
