/*
 * Groups file helpers for stream copying, parent directory creation, recursive deletion, a
 * temporary directory for signature work, and a registry of absolute paths. The registry is one
 * static list shared by every instance, so register and unregister on any instance change what the
 * static isRegistered reports.
 */
package br.com.garbelor.protector.utils;

import br.com.garbelor.protector.android.IApplicationContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils
{
	
	private static List<String> registeredFiles = new ArrayList<String>();

	public FileUtils()
	{
		
	}

	public static void copyStream(OutputStream output, InputStream input) throws IOException
	{
		int read;
		byte[] buffer = new byte[1024];
		// Copies in 1 KB chunks until read returns -1; neither stream is closed or flushed here.
		while ((read = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, read);
		}
	}

	/**
	 * Returns quietly when the file itself or its parent already exists; only a failed mkdirs
	 * raises IOException.
	 */
	public static void ensureParentDir(File file) throws IOException
	{
		if (file.exists())
		{
			return;
		}
		if (file.getParentFile().exists())
		{
			return;
		}
		if (file.getParentFile().mkdirs())
		{
			return;
		}
		throw new IOException("Can not create parent dir for file " + file.getAbsolutePath());
	}

	/**
	 * Stops at the first child that cannot be deleted and returns false, leaving the rest in
	 * place; a missing target counts as success.
	 */
	public static boolean deleteRecursively(File target) throws IOException
	{
		if (!target.exists())
		{
			return true;
		}
		if (target.isDirectory())
		{
			String[] files = target.list();

			for (int i = 0; i < files.length; i++)
			{
				boolean success = deleteRecursively(new File(target, files[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		return target.delete();
	}

	public static File getSignatureTmpDir(IApplicationContext context)
	{
		// The directory sits under the app's files dir, and mkdir creates only this last level.
		File tmpDir = new File(context.getFilesDir().getAbsolutePath() + "/signatureTmp");

		if (!tmpDir.exists())
		{
			tmpDir.mkdir();
		}
		return tmpDir;
	}

	public final void register(File file)
	{
		// Duplicate paths are skipped, so each path appears at most once and a single unregister
		// removes it.
		if (!registeredFiles.contains(file.getAbsolutePath()))
		{
			registeredFiles.add(file.getAbsolutePath());
		}
	}

	public final void unregister(File file)
	{
		if (registeredFiles.contains(file.getAbsolutePath()))
		{
			registeredFiles.remove(file.getAbsolutePath());
		}
	}

	public static boolean isRegistered(File file)
	{
		return registeredFiles.contains(file.getAbsolutePath());
	}
}
