/*
 * Pairs the application context with a settings bean to answer whether the current network allows
 * an update. Both are required at construction, and the bean can be replaced later but never with
 * null. isNetworkAbleToUpdate reads whichever bean is current at the moment it is called.
 */
package br.com.garbelor.protector.settings;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

public class SettingsManager
{
	private IApplicationContext context = null;
	private SettingsBean settingsBean = null;
	
	public SettingsManager(IApplicationContext iContext, SettingsBean settingsBean)
	{
		if(iContext == null)
		{
			throw new InvalidParameterException("iContext is null");
		}
		
		if(settingsBean == null)
		{
			throw new InvalidParameterException("settingsBean is null");
		}
		this.context = iContext;
		this.settingsBean = settingsBean;
	}
	
	public SettingsBean getSettingsBean()
	{
		return settingsBean;
	}

	public void setSettingsBean(SettingsBean settingsBean)
	{
		if(settingsBean == null)
		{
			throw new InvalidParameterException("settingsBean is null");
		}
		this.settingsBean = settingsBean;
	}
	
	/**
	 * Wifi always counts; mobile data only when the bean, read at call time, does not ask for wifi
	 * only.
	 */
	public boolean isNetworkAbleToUpdate()
	{
		boolean isUpdateWifi = settingsBean.isUpdateOnlyOnWifi();
		return this.context.isNetworkConnected(true, !isUpdateWifi, false);
	}
	
}
