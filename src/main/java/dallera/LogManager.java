package dallera;

import java.text.DateFormat;
import java.util.Date;

/**
 * Classe contenente solo metodi statici per la generazione dei messaggi di log
 * da stampare sulla console di DalleRa
 */
public final class LogManager 
{
	public static final String START_CHAR="@";
	public static final boolean ERROR_MSG=true;
	public static final boolean INFO_MSG=false;

	/**
	 * Metodo per ottenere l'ora corrente nel formato della localizzazione attiva
	 * @return Stringa con l'ora corrente nel formato di localizzazione attivo
	 */
	public static String getCompactTime()
	{
		Date date=new Date();
		// The time format follows the locale of the active bundle, so it changes after
		// Language.setLanguage.
		DateFormat df=DateFormat.getTimeInstance(DateFormat.MEDIUM,Language.getInstance().getLanguage());
		return df.format(date);
	}
	
	/**
	 * Metodo per formattare con dei tag HTML il messaggio da stampare sulla console di DalleRa
	 * @param msg Il messaggio da stampare sulla console di DalleRa
	 * @param isError il tipo di messaggio da stampare (ERROR_MSG=true|INFO_MSG=false)
	 * @return Il messaggio formattato con dei tag HTML
	 */
	public static String prepareMsg(String msg, boolean isError)
	{
		// The time prefix is bold light grey and the message is red or green. For example,
		// prepareMsg("ok", INFO_MSG) shows "@" plus the time plus " : ", then "ok" in 00EE00. The
		// message is inserted as is, so any HTML in it is rendered.
		return "<font face=\"Courier New\" size=3 color=#EEEEEE><b>" +
												LogManager.START_CHAR +
												LogManager.getCompactTime() +
												" : </b></font>" +
												"<font face=\"Courier New\" size=3 color=#" +
												((isError)?"EE0000":"00EE00") +
												">" +
												msg +
												"</font>";
	}
	
	/**
	 * Metodo per formattare in HTML un nodo dell'albero di una query relazionale
	 * @return La stringa HTML corrispondente ad una freccia in grassetto, di colore giallo, da anteporre all'etichetta del nodo.
	 */
	public static String getArrow()
	{
		return "<font face=\"Courier New\" size=4 color=yellow><b>==&gt;&nbsp;</b></font>";
	}
	

	/**
	 * Metodo per filtrare la codifica HTML del colore dell'etichetta di un nodo da nero a bianco.
	 * @param nodeLabel Etichetta del nodo di cui si vuole correggere il colore.
	 * @return La stringa filtrata.
	 */
	public static String filterBGColor(String nodeLabel)
	{
		String s=new String(nodeLabel);
		// The pattern has no regex metacharacters, so every literal "color=black" is replaced.
		return s.replaceAll("color=black","color=white");
	}
	
}
