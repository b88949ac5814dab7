/*
 * Holds one lazily created ResourceBundle named "language" for text lookups, first loaded for the
 * JVM default locale; setLanguage reloads it and also changes the default locale, so locale-aware
 * formatting follows the choice.
 */
package dallera;

import java.util.Locale;
import java.util.ResourceBundle;

public class Language {
	
	private static Language INSTANCE=null;

	private ResourceBundle rb;
	
	private Language() {
		setLanguage(Locale.getDefault());
	}
	
	public static Language getInstance() {
		if (INSTANCE==null) {
			INSTANCE=new Language();
		}
		return INSTANCE;
	}

	public String getString(String key) {
		return rb.getString(key);
	}
	
	
	public Locale getLocale()
	{
		return rb.getLocale(); 
	}


	public void setLanguage(Locale l) {
		rb=ResourceBundle.getBundle("language",l);
		Locale.setDefault(l);
	}

	public Locale getLanguage() {
		return rb.getLocale();
	}

 /**
  * Any name other than Italiano or Italian, in any case, falls back to English.
  */
 public void chooseLanguage(String s){
	 if ((s.equalsIgnoreCase("Italiano"))|| (s.equalsIgnoreCase("Italian"))){
			Language lang= Language.getInstance();
			lang.setLanguage(Locale.ITALIAN);
			}
			else {

			Language lang= Language.getInstance();
			lang.setLanguage(Locale.ENGLISH);
			}
 }
}
