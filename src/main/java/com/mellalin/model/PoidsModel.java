/*
 * Holds one weight value with its Date and a numeric id, and converts that Date to and from whole
 * Unix seconds. The constructors that take epoch seconds go through setPoidsDateEpoch, so both
 * date forms land in the same date field, which getDate and getPoidsDate both return.
 */
package com.mellalin.model;

import java.util.Date;

public class PoidsModel
{
	
	private double poidsVal;
	private long id;
	private Date date;
	
	public long getId() 
	{
		return id;
	}
	public void setId(long id) 
	{
		this.id = id;
	}
	
	public Date getDate() 
	{
		return date;
	}
	public void setDate(Date date)
	{
		this.date = date;
	}
	
	public double getPoidsVal()
	{
		return poidsVal;
	}
	public void setPoidsVal(double poidsVal)
	{
		this.poidsVal = poidsVal;
	}
	
	public PoidsModel()
	{
		
	}	
	
    public PoidsModel(final double poidsVal, final Date date, final long id) 
    {
        this.date = date;
        this.poidsVal = poidsVal;
        this.id = id;     
    }
    
   
	/**
	 * poidsDateEpoch is unboxed for setPoidsDateEpoch, so it must not be null.
	 */
	public PoidsModel(final double poidsVal, final Long poidsDateEpoch, final long id) 
	{
        setPoidsDateEpoch(poidsDateEpoch);
        this.poidsVal = poidsVal;
        this.id = id;
    }
	
	/**
	 * Without an id argument, id keeps its default of 0.
	 */
	public PoidsModel(final double poidsVal, final Long poidsDateEpoch) 
	{
        setPoidsDateEpoch(poidsDateEpoch);
        this.poidsVal = poidsVal;
    }
	
	public PoidsModel(final double poidsVal, final Date date) 
	{
        this.date = date;
        this.poidsVal = poidsVal;
    }

    public long getPoidsDateEpoch() 
    {
        // Integer division drops the milliseconds, so a date at 1500 ms gives 1. A null date
        // throws NullPointerException here.
        return date.getTime() / 1000L;
    }
    
    public void setPoidsDateEpoch(final long seconds) 
    {
        // Seconds are scaled to milliseconds for Date. For example, 90 becomes 90000 ms, so a
        // round trip through getPoidsDateEpoch returns the same whole second.
        date = new Date(seconds * 1000L);
    }

    public Date getPoidsDate() 
    {
        return date;
    }
	
}
