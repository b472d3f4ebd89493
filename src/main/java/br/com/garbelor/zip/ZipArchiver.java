/*
 * Implements compression and extraction with zip4j, with and without a password, reporting success
 * as a boolean and turning ZipException into false. A failed extraction removes the target
 * directory only if that call created it, and a failed unencrypted compress deletes its output.
 */
package br.com.garbelor.zip;

import java.io.File;

import br.com.renvotec.protector.protector;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public final class ZipArchiver implements IZip
{
	/**
	 * Needed because IZip extends Serializable.
	 */
	private static final long serialVersionUID = -7018230594486663624L;

	@Override
	public final boolean compress(File dir, File output)
	{
		try
		{
			ZipFile zipFile = new ZipFile(output);
			ZipParameters zipParameters = new ZipParameters();
			// Deflate at normal level, the same settings the password variant uses before it adds
			// encryption.
			zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			zipFile.addFolder(dir, zipParameters);
			return true;
		}
		catch (ZipException e)
		{
			deleteFileOrDirectory(output);
			return false;
		}
	}
	
	/**
	 * Handles either kind of path; a path that does not exist matches neither branch, and nothing
	 * is deleted.
	 */
	private static void deleteFileOrDirectory(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			protector.deleteRecursive(fileOrDirectory);
		}
		else if (fileOrDirectory.isFile())
		{
			fileOrDirectory.delete();
		}
	}

	@Override
	public final boolean extract(File zip, File dir)
	{
		// Recorded before extracting, because the extraction itself may create the directory.
		boolean existed = dir.exists();
		try
		{
			ZipFile zipFile = new ZipFile(zip);
			zipFile.extractAll(dir.getAbsolutePath());
			return true;
		}
		catch (ZipException e)
		{
			// Deletes the target directory only when this extraction created it, so anything
			// that was there before stays.
			if (!existed)
			{
				deleteFileOrDirectory(dir);
			}
			return false;
		}
	}

	@Override
	public final boolean compress(File dir, File output, String password)
	{
		try
		{
			ZipFile zipFile = new ZipFile(output);
			ZipParameters zipParameters = new ZipParameters();
			zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			zipParameters.setEncryptFiles(true);
			// Uses AES-256 zip encryption with the given password.
			zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			zipParameters.setPassword(password);
			
			// Accepts either a single file or a folder. A path that is neither adds nothing and
			// returns false.
			if(dir.isFile())
			{
				zipFile.addFile(dir, zipParameters);
			}
			else if(dir.isDirectory())
			{
				zipFile.addFolder(dir, zipParameters);
			}
			else
			{
				return false;
			}
		}
		catch(ZipException e)
		{
			return false;
		}
		return true;
	}

	@Override
	public final boolean extract(File zip, File dir, String password)
	{
		boolean existed = dir.exists();
		try
		{
			ZipFile zipFile = new ZipFile(zip);
			// The password has to be set on the ZipFile before extractAll so that encrypted
			// entries can be decrypted.
			zipFile.setPassword(password);
			zipFile.extractAll(dir.getAbsolutePath());
			return true;
		}
		catch (ZipException e)
		{
			if (!existed)
			{
				deleteFileOrDirectory(dir);
			}
			return false;
		}
	}
}
