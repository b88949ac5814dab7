package dallera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;

import dallera.GUIControl.OpNode;
import dallera.database.DBManagerException;

/**
 * Project state saved with Java serialization. The tree must hold only classes allowed by
 * isProjectClass, or it cannot be read back.
 */
public class ProjectFile implements Serializable
{
	private String dbDriver;
	private String dbUrl;
	private String dbFileName;
	private String dbTemptabPrefix;
	/**
	 * Not serialized. load sets it from the path that was read, so it always reflects where the
	 * file actually is.
	 */
	private transient String fileName;
	private String title;
	private DefaultTreeModel tree;
	
	public ProjectFile()
	{
		dbDriver=null;
		dbUrl=null;
		dbFileName=null;
		dbTemptabPrefix=null;
		fileName=null;
		title=null;
		tree=null;
	}
	
	public ProjectFile(	String dbDriver,
									String dbUrl,
									String dbFileName,
									String dbTemptabPrefix,
									String fileName,
									String title,
									DefaultTreeModel tree)
	{
		this.dbDriver=dbDriver;
		this.dbUrl=dbUrl;
		this.dbFileName=dbFileName;
		this.dbTemptabPrefix=dbTemptabPrefix;
		this.fileName=fileName;
		this.title=title;
		this.tree=tree;
	}
		
	/**
	 * A fresh tree whose single root is labelled with the "albero_vuoto" text of the current
	 * language.
	 */
	public static DefaultTreeModel getFakeTree()
	{
		OpNode fakeRoot=new OpNode(Language.getInstance().getString("albero_vuoto"),null);
		return new DefaultTreeModel(fakeRoot);
	}

	/**
	 * Returns null on any failure, including a missing file, and prints the message. On success
	 * the file name is the given path.
	 */
	public static ProjectFile load(String projectFileName) throws DBManagerException
	{
		ProjectFile project=null;
		try
		{
			File loadFile=new File(projectFileName);
			if (loadFile.exists())
			{
				FileInputStream loadFileStream=new FileInputStream(loadFile);
				ObjectInputStream stream=new ObjectInputStream(loadFileStream)
				{
					// Every class named in the stream is checked before it is loaded. A rejected
					// one raises InvalidClassException, which ends as a null result.
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						if (!isProjectClass(desc.getName()))
							throw new InvalidClassException(desc.getName(),"classe non ammessa nel file di progetto");
						return super.resolveClass(desc);
					}
				};
				project=(ProjectFile)(stream.readObject());

				stream.close();
			}
			project.setFileName(projectFileName);
			return project;
		}
		catch(FileNotFoundException fnfex)
		{
			System.out.println(fnfex.getMessage());
		}
    	catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
    	return null;
	}
	
	/**
	 * Array names lose their leading '[' characters. For example, "[[I" becomes "I", a one-letter
	 * primitive type, which is accepted. "[Ljava.util.Date;" becomes "java.util.Date" and is
	 * checked by package. Other array forms are rejected.
	 */
	private static boolean isProjectClass(String className)
	{
		String name=className;
		boolean isArray=false;
		while (name.startsWith("["))
		{
			name=name.substring(1);
			isArray=true;
		}
		if (isArray)
		{
			if (name.length()==1) return true;
			if (name.startsWith("L")&&name.endsWith(";")) name=name.substring(1,name.length()-1);
			else return false;
		}
		// Allowed are dallera, javax.swing.tree, javax.swing.event, java.util, and java.lang
		// except its reflect and invoke subpackages.
		return name.startsWith("dallera.")
			|| name.startsWith("javax.swing.tree.")
			|| name.startsWith("javax.swing.event.")
			|| (name.startsWith("java.lang.")&&!name.startsWith("java.lang.reflect.")&&!name.startsWith("java.lang.invoke."))
			|| name.startsWith("java.util.");
	}
	
	/**
	 * Overwrites the file named by the project. Failures, including a null file name, are printed
	 * and shown to the user, and false is returned so the caller does not go on as if saved.
	 */
	public static boolean save(ProjectFile project)
	{
		try
		{
			File saveFile=new File(project.getFileName());
			FileOutputStream saveFileStream=new FileOutputStream(saveFile);

			ObjectOutputStream stream=new ObjectOutputStream (saveFileStream);
			// fileName is transient, so it is not part of the written data.
			stream.writeObject(project);
			stream.close();
			return true;
		}
		catch(FileNotFoundException fnfex)
		{
			System.out.println(fnfex.getMessage());
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		JOptionPane.showMessageDialog(null, project.getFileName(), Language.getInstance().getString("Impossibile_salvare"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * get del nome del driver di connessione al databse
	 */
	public String getDBDriver()
	{
		return this.dbDriver;
	}

	/**
	 * get dell'URL del database
	 */
	public String getDBUrl()
	{
		return this.dbUrl;
	}

	/**
	 * get del nome del file database
	 */
	public String getDBFileName()
	{
		return this.dbFileName;
	}

	/**
	 * get del prefisso delle tabelle temporanee nel database
	 */
	public String getDBTemptabPrefix()
	{
		return this.dbTemptabPrefix;
	}

	/**
	 * get del nome del file di progetto
	 */
	public String getFileName()
	{
		return this.fileName;
	}

	/**
	 * get del titolo del progetto
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * get dell'albero della query
	 */
	public DefaultTreeModel getTree()
	{
		return this.tree;
	}

	/**
	 * set del nome del driver di connessione al database
	 * 
	 * @param newDBDriver
	 */
	public void setDBDriver(String newDBDriver)
	{
		this.dbDriver=newDBDriver;
	}

	/**
	 * set dell'URL del database
	 * 
	 * @param newDBUrl
	 */
	public void setDBUrl(String newDBUrl)
	{
		this.dbUrl=newDBUrl;
	}

	/**
	 * set del nome del file database
	 * 
	 * @param newDBFileName
	 */
	public void setDBFileName(String newDBFileName)
	{
		this.dbFileName=newDBFileName;
	}

	/**
	 * set del prefisso delle tabelle temporanee nel database
	 * 
	 * @param newDBTemptabPrefix
	 */
	public void setDBTemptabPrefix(String newDBTemptabPrefix)
	{
		this.dbTemptabPrefix=newDBTemptabPrefix;
	}

	/**
	 * set del nome del file di progetto
	 * 
	 * @param newProjectFileName
	 */
	public void setFileName(String newProjectFileName)
	{
		this.fileName=newProjectFileName;
	}

	/**
	 * set del titolo del progetto
	 * 
	 * @param newTitle
	 */
	public void setTitle(String newTitle)
	{
		this.title=newTitle;
	}

	/**
	 * set dell'albero della query
	 * 
	 * @param newTree
	 */
	public void setTree(DefaultTreeModel newTree)
	{
		this.tree=newTree;
	}
}
