package dallera;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import dallera.GUIControl.GUI;

/**
 * Classe di lancio dell'applicazione
 */
public class DalleRa 
{
	public static final String DB_DRIVER_KEY="DB_DRIVER";
	public static final String DB_URL_KEY="DB_URL";
	public static final String DB_TEMPTAB_PREFIX_KEY="DB_TEMPTAB_PREFIX";
	public static final String SPLASHSCREEN_TIMEOUT_KEY="SPLASHSCREEN_TIMEOUT";
	public static final String LAST_PROJECT_PATH_KEY="LAST_PROJECT_PATH";
	public static final String LAST_USED_DB_FILE_KEY="LAST_USED_DB_FILE";
	
	public static final String DEFAULT_DB_DRIVER="sun.jdbc.odbc.JdbcOdbcDriver";
	public static final String DEFAULT_DB_URL="jdbc:odbc:Database di Microsoft Access";
	public static final String DEFAULT_DB_TEMPTAB_PREFIX="TempTab";
	public static final String DEFAULT_SPLASHSCREEN_TIMEOUT="4000";
	public static final String DEFAULT_LAST_PROJECT_PATH=System.getProperty("user.dir");
	public static final String DEFAULT_LAST_USED_DB_FILE="";
	
	public static final String CONFIG_FILE_NAME="dallera.cfg";
	
	public static volatile boolean SplashScreenOpened=true;
	
	public static Map cfgMap;
	
	public GUI gui;
	public SplashScreen sc;

    
	//costruttore dell'oggetto dalleRa
	public DalleRa(String startProjectFilename)
	{
		//crea preferences e valorizza linguaggio scelto nell'oggetto lingua
		try {creaPreferences();}
		catch(Exception ex) {System.out.println(ex.getMessage());}
		
		//leggi le impostazioni del file di configurazione e memorizzale nella mappa cfgMap
		cfgMap=new LinkedHashMap();
		// Defaults go in first, because loadConfigSettings only replaces keys already present.
		// LinkedHashMap keeps this order.
		cfgMap.put(DB_DRIVER_KEY,DEFAULT_DB_DRIVER);
		cfgMap.put(DB_URL_KEY,DEFAULT_DB_URL);
		cfgMap.put(DB_TEMPTAB_PREFIX_KEY,DEFAULT_DB_TEMPTAB_PREFIX);
		cfgMap.put(SPLASHSCREEN_TIMEOUT_KEY,DEFAULT_SPLASHSCREEN_TIMEOUT);
		cfgMap.put(LAST_PROJECT_PATH_KEY,DEFAULT_LAST_PROJECT_PATH);
		cfgMap.put(LAST_USED_DB_FILE_KEY,DEFAULT_LAST_USED_DB_FILE);
		// Values stay strings. SPLASHSCREEN_TIMEOUT must parse as an int on the next line, or
		// construction fails.
		loadConfigSettings();
		
		//crea splashScreen
		sc=new SplashScreen(new Frame(),Integer.parseInt((String)cfgMap.get(SPLASHSCREEN_TIMEOUT_KEY)));
		//crea oggetto GUI
		gui=new GUI();
		//setta listener
		gui.setAscoltatori();
		
		//attendi la chiusura della finestra di splashscreen
		while (SplashScreenOpened)
		{
			try {Thread.sleep(50);} catch (InterruptedException e) {}
		}
			
		//render visibile la gui
		gui.setVisible(true);	
		
		// The starting project is opened only after the GUI is visible.
		if (startProjectFilename!=null) gui.getAscoltatori().openStartingProject(startProjectFilename);
	}


	
	/**
	 * metodo per il settaggio delle proprietà iniziali dell'applicazione
	 */
	public void creaPreferences()
	{
		//oggetto per il file delle preferenze
		File filePreferences = new File("Preferences");
		//serve per leggere le proprieta dentro al file
		Properties pr=new Properties();
		
		// Preferences lives in the working directory. The first run writes the current language;
		// later runs read it back.
		try{
			//preferences non esiste allora
			if (!filePreferences.exists())
			{
				/*il linguaggio predefinito è quello corrispondente a quello di default 
				 * preso quindi dalla classe Language;*/
				Language l=Language.getInstance();
				//valorizzo locale di default in base ad oggetto language
				Locale.setDefault(l.getLocale());				
				
				//scrivi sul vettore pr
				FileOutputStream out=new FileOutputStream("Preferences");
				// Stored as a display name, such as "italiano". chooseLanguage reads back "Italiano"
				// or "Italian" in any case as Italian and anything else as English.
				pr.put("lingua",l.getLocale().getDisplayLanguage());
							
				//scrivi il vettore pr sullo stream out e chiudilo
				pr.store(out,null);
				out.close();
			}
			else //leggi il linguaggio del file preferences ed assegna quello nell'oggetto lingua
			{
				//leggi preferences
				FileInputStream in=new FileInputStream("Preferences");
				// If "lingua" is missing, chooseLanguage gets null and throws. The exception is
				// printed and the default-locale bundle stays.
				pr.load(in);
				in.close();
				//leggi linguaggio dal file
				String linguaScelta=pr.getProperty("lingua");
				//scegli e valorizza l'oggetto lingua a questo punto
				Language.getInstance().chooseLanguage(linguaScelta);
			}
		}
		catch(FileNotFoundException fnfex)
		{
			System.out.println(fnfex.getMessage());
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		
	}
	
	/**
	 * metodo per il caricamento dal file di configurazione delle impostazioni del programma
	 */
	public static void loadConfigSettings()
	{
		try
		{
			File configFile=new File(CONFIG_FILE_NAME);
			// A missing or unreadable file leaves the defaults untouched.
			if (configFile.exists()&&configFile.canRead())
			{
				FileInputStream configFileStream=new FileInputStream(configFile);

				InputStreamReader isr=new InputStreamReader(configFileStream);
		        BufferedReader br= new BufferedReader (isr);
		        String configString;
		        String configKey;
		        String configValue;
		        int separatorPosition=0;
		        //separatorPosition è la posizione nella stringa del carattere separatore
		        while(br.ready())
		        {
		        	configString=br.readLine();
		        	//trova punto in cui si trova il '=' in ogni riga
		        	separatorPosition=configString.indexOf('=');
		       
		        	// Lines without '=' are skipped with a message. Each other line is split at
		        	// the first '=', so "DB_URL=a=b" gives key "DB_URL" and value "a=b". Nothing
		        	// is trimmed, so "DB_URL =x" matches no key and is ignored.
		        	if (separatorPosition<0)
		        	{
		        		System.out.println("Formato dei dati errato nel file di configurazione : il separatore dei campo deve essere il carattere ','");
		        		continue;
		        	}

		        	//la parte di stringa a sinistra del '=' è la chiave della cfgMap
		        	configKey=configString.substring(0,separatorPosition);
		        	
		        	//la parte di stringa a destra del '=' è il valore della chiave nella cfgMap
		        	configValue=configString.substring(separatorPosition+1,configString.length());
		        	
		        	//se la mappa contiene la configKey, sostituisci il valore di default con configValue
		        	if (cfgMap.containsKey(configKey)) cfgMap.put(configKey,configValue);
		        }
		        
		        configFileStream.close();
			}
		} 
   	 	catch(FileNotFoundException fnfex)
		{
			System.out.println(fnfex.getMessage());
			System.exit(1);
		}
   	 	catch(IOException ioex)
   	 	{
   	 		System.out.println(ioex.getMessage());
   	 		// A read error ends the application with status 1.
   	 		System.exit(1);
   	 	}
			
	}
	
	/**
	 * metodo per il salvataggio sul file di configurazione delle impostazioni del programma
	 */
	public static void saveConfigSettings()
	{	
		try
		{
			File configFile=new File(CONFIG_FILE_NAME);
			// Nothing is saved unless the file already exists and is writable. All six keys are
			// rewritten in this fixed order.
			if (configFile.exists()&&configFile.canWrite())
			{
				PrintWriter fos = new PrintWriter(new FileOutputStream(configFile));
				fos.println(DB_DRIVER_KEY+"="+cfgMap.get(DB_DRIVER_KEY));
				fos.println(DB_URL_KEY+"="+cfgMap.get(DB_URL_KEY));
				fos.println(DB_TEMPTAB_PREFIX_KEY+"="+cfgMap.get(DB_TEMPTAB_PREFIX_KEY));
				fos.println(SPLASHSCREEN_TIMEOUT_KEY+"="+cfgMap.get(SPLASHSCREEN_TIMEOUT_KEY));
				fos.println(LAST_PROJECT_PATH_KEY+"="+cfgMap.get(LAST_PROJECT_PATH_KEY));
				fos.println(LAST_USED_DB_FILE_KEY+"="+cfgMap.get(LAST_USED_DB_FILE_KEY));
				fos.close();
			}
		}
		catch(FileNotFoundException fnfex)
		{
			System.out.println(fnfex.getMessage());
			// Failing to open the file for writing ends the application with status 1.
			System.exit(1);
		}
	}
	
    //main
	public static void main(String[] args) 
	{
		//imposta il look'n'feel Windows
		try 
		{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception e) 
		{
			// If the look and feel cannot be set, Swing keeps its default after this dialog.
			JOptionPane.showMessageDialog(null,"There was an error while attempting to set the graphic configuration.\nA standard configuration will be used!","Look&Feel Error",JOptionPane.ERROR_MESSAGE);
		}
		
		// Exactly one argument is taken as a project file to open. Any other count starts with no
		// project.
		if (args.length==1) new DalleRa(args[0]);
		else new DalleRa(null);
	}
}
