/*
 * Holds one process-wide list of PoidsModel entries behind a lazily created instance.
 * getListePoids returns the list itself, so any change a caller makes is seen by every other
 * caller.
 */
package com.mellalin.model;

import java.util.ArrayList;

public class RegistrePoids 
{
	private static RegistrePoids instance =  null;
	
	private ArrayList<PoidsModel> listePoids = new ArrayList<PoidsModel>();
	
	public static RegistrePoids getInstance()
	{
		if ( instance == null )
		{
			instance = new RegistrePoids();
		}
		return instance;
	}
	
	public ArrayList<PoidsModel> getListePoids ()
	{
		return listePoids;
	}
	
	public void setListePoids ( ArrayList<PoidsModel> liste )
	{
		listePoids = liste;
	}
	
	
}
