/*
 * Holds five string lists that are filled through setters. Each getter returns a fresh empty array
 * when its field is unset or was set to null, so callers can loop without a null check. Otherwise
 * it returns the stored array itself, so changes made through that array reach the bean.
 */
package br.com.garbelor.protector.scanner.neuralnetwork.beans;

public class BlacklistBean
{
	private String [] services;

	private String [] activities;

	private String [] receivers;

	private String [] permissions;
	
	private String [] specials;
	
	public void setServices(String[] services)
	{
		this.services = services;
	}

	public void setActivities(String[] activities)
	{
		this.activities = activities;
	}

	public void setReceivers(String[] receivers)
	{
		this.receivers = receivers;
	}

	public void setPermissions(String[] permissions)
	{
		this.permissions = permissions;
	}

	public void setSpecials(String[] specials)
	{
		this.specials = specials;
	}
	
	/**
	 * An unset list and an explicitly empty one look the same to callers, since both come back
	 * with length 0.
	 */
	public String[] getPermissions()
	{
		if (this.permissions == null)
		{
			return new String[0];
		}
		else
		{
			return this.permissions;
		}
	}

	public String[] getServices()
	{
		if (this.services == null)
		{
			return new String[0];
		}
		else
		{
			return this.services;
		}
	}

	public String[] getReceivers()
	{
		if (this.receivers == null)
		{
			return new String[0];
		}
		else
		{
			return this.receivers;
		}
	}

	public String[] getActivities()
	{
		if (this.activities == null)
		{
			return new String[0];
		}
		else
		{
			return this.activities;
		}
	}
	
	public String[] getSpecials()
	{
		if (this.specials == null)
		{
			return new String[0];
		}
		else
		{
			return this.specials;
		}
	}
	
}
