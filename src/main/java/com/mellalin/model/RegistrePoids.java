package com.mellalin.model;

import java.util.ArrayList;

public class RegistrePoids 
{
	/**
	 * A single shared registry, created on first use.
	 */
	private static RegistrePoids listing =  null;
	
	private ArrayList<PoidsModel> listePoids = new ArrayList<PoidsModel>();
	
	public static RegistrePoids getInstance()
	{
		if ( listing == null )
		{
			listing = new RegistrePoids();
		}
		return listing;
	}
	
	/**
	 * This returns the live list, so callers' changes show up for every user of the registry.
	 */
	public ArrayList<PoidsModel> getListePoids ()
	{
		return listePoids;
	}
	
	/**
	 * This replaces the list. Lists handed out earlier keep pointing at the old one.
	 */
	public void setListProduit ( ArrayList<PoidsModel> liste )
	{
		listePoids = liste;
	}
	
	
}
