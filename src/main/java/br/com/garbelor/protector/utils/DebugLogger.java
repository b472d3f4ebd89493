/*
 * Writes debug log entries under a fixed tag, but only while the host application is marked
 * debuggable, so non-debuggable builds log nothing.
 */
package br.com.garbelor.protector.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import br.com.garbelor.protector.android.IApplicationContext;

public final class DebugLogger
{
	private IApplicationContext context;
	
	private String tag;
	
	private DebugLogger(IApplicationContext context, String tag)
	{
		this.context = context;
		this.tag = tag;
	}

	public DebugLogger(IApplicationContext context)
	{
		this(context, "PROTECTOR_LIB");
	}
	
	private boolean isDebuggable()
	{
		try
		{
			// Any failure while reading the flags counts as not debuggable, so logging is skipped
			// instead of throwing.
			return 0 != (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public final void logDebug(String msg, Throwable e)
	{
		if (isDebuggable())
		{
			Log.d(this.tag, msg, e);
		}
	}
	
}
