/*
 * Holds the update preferences: automatic updating, the wifi-only restriction and the update
 * period. Setters take boxed values and reject null with InvalidParameterException before unboxing
 * can fail, and the period setter also rejects negative values.
 */
package br.com.garbelor.protector.settings;

import br.com.garbelor.protector.exceptions.InvalidParameterException;

public class SettingsBean
{
	private boolean updateAutomatic = false;
	
	private boolean updateOnlyOnWifi = false;
		
	/**
	 * 30 minutes, in milliseconds.
	 */
	private long updatePeriod = 30 * 60 * 1000;
	
	public boolean isUpdateAutomatic()
	{
		return this.updateAutomatic;
	}
	
	public void setUpdateAutomatic(Boolean isUpdateAutomatic) throws InvalidParameterException
	{
		if (isUpdateAutomatic == null)
		{
			throw new InvalidParameterException("isUpdateAutomatic is null");
		}
		this.updateAutomatic = isUpdateAutomatic;
	}
	
	public boolean isUpdateOnlyOnWifi()
	{
		return this.updateOnlyOnWifi;
	}

	public void setUpdateOnlyOnWifi(Boolean isUpdateWifi) throws InvalidParameterException
	{
		if (isUpdateWifi == null)
		{
			throw new InvalidParameterException("isUpdateWifi is null");
		}
		this.updateOnlyOnWifi = isUpdateWifi;
	}
	
	public long getUpdatePeriod()
	{
		return this.updatePeriod;
	}

	public void setUpdatePeriod(Long updatePeriod) throws InvalidParameterException
	{
		if (updatePeriod == null)
		{
			throw new InvalidParameterException("updatePeriod is null");
		}
		// Zero passes this check and only values below it are refused, so a period of 0 ms is
		// stored as given.
		if (updatePeriod < 0)
		{
			throw new InvalidParameterException("updatePeriod less than 0(zero).");
		}
		this.updatePeriod = updatePeriod;
	}
	
}
