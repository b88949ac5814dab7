/*
 * Keeps the open project as static state shared by the whole program: database settings, project
 * file name, title, the query tree and a loaded flag. Projects enter through setProjectFile or
 * setNewProjectFile, which also hand the tree to RAQuery, and getProjectFile copies the state back
 * into a new ProjectFile.
 */
package dallera;

import javax.swing.tree.DefaultTreeModel;

import dallera.ra2sql.RAQuery;

public class Project
{
	private static String dbDriver=null;
	private static String dbUrl=null;
	private static String dbFileName=null;
	private static String dbTemptabPrefix=null;
	private static String fileName=null;
	private static String title=null;
	private static DefaultTreeModel tree=ProjectFile.getFakeTree();
		
	private static boolean loaded=false;
	
	/**
	 * RAQuery starts with no tree even though the tree field already holds the placeholder from
	 * getFakeTree.
	 */
	static 
	{
		RAQuery.setTree(null);
	}
	
	public static String getDBDriver()
	{
		return dbDriver;
	}
	
	public static String getDBUrl()
	{
		return dbUrl;
	}
		
	public static String getDBFileName()
	{
		return dbFileName;
	}
	
	public static String getDBTemptabPrefix()
	{
		return dbTemptabPrefix;
	}

	public static String getFileName()
	{
		return fileName;
	}
	
	public static String getTitle()
	{
		return title;
	}
	
	public static DefaultTreeModel getTree()
	{
		return tree;
	}
	
	public static void setFileName(String newFileName) 
	{
		fileName=newFileName;
	}
	
	public static void setTree(DefaultTreeModel newTree)
	{
		tree=newTree;
	}
	
	public static boolean isLoaded()
	{
		return loaded;
	}
	
	public static void setLoaded(boolean status)
	{
		loaded=status;
	}
	
	public static void clearAll()
	{
		loaded=false;
		dbDriver=null;
		dbUrl=null;
		dbFileName=null;
		dbTemptabPrefix=null;
		fileName=null;
		title=null;
		tree=ProjectFile.getFakeTree();
		RAQuery.setTree(null);
	}
	
	/**
	 * Keeps the database settings, file name and title; only the tree goes back to the
	 * placeholder, RAQuery gets null and loaded is cleared.
	 */
	public static void clearTree()
	{
		loaded=false;
		tree=ProjectFile.getFakeTree();
		RAQuery.setTree(null);
	}
	
	public static ProjectFile getProjectFile()
	{
		// Returns null until a project is marked loaded, for example right after
		// setNewProjectFile.
		if (loaded)
		{
			return new ProjectFile(dbDriver,
														dbUrl,
														dbFileName,
														dbTemptabPrefix,
														fileName,
														title,
														tree);			
		}
		else return null;
	}

	
	/**
	 * Same copy as setProjectFile but leaves loaded false, so getProjectFile returns null until
	 * setLoaded(true) is called.
	 */
	public static void setNewProjectFile(ProjectFile project)
	{	
		loaded=false;
		dbDriver=project.getDBDriver();
		dbUrl=project.getDBUrl();
		dbFileName=project.getDBFileName();
		dbTemptabPrefix=project.getDBTemptabPrefix();
		fileName=project.getFileName();
		title=project.getTitle();	
		tree=project.getTree();
		RAQuery.setTree(tree);		
	}
	
	public static void setProjectFile(ProjectFile project)
	{
		loaded=true;
		dbDriver=project.getDBDriver();
		dbUrl=project.getDBUrl();
		dbFileName=project.getDBFileName();
		dbTemptabPrefix=project.getDBTemptabPrefix();
		fileName=project.getFileName();
		title=project.getTitle();	
		tree=project.getTree();
		RAQuery.setTree(tree);
	}
	
	/**
	 * Only a non-null database file name decides this; driver and URL are not checked.
	 */
	public static boolean isFileBasedDB()
	{
		if (dbFileName!=null)
			return true;
		else return false;
	}
}
