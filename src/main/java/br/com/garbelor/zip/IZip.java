package br.com.garbelor.zip;

import java.io.File;
import java.io.Serializable;

/**
 * Interface for compression libraries.
 * */
public interface IZip extends Serializable
{
	/**
	 * Extract a zip object into a specific directory.
	 * 
	 * @param zip
	 *            The zip file.
	 * @param dir
	 *            The directory to extract to.
	 * @return True if extracted with success.
	 * */
	public boolean extract(File zip, File dir);
	
	/**
	 * Compress the content of a directory to a zip file.
	 * 
	 * @param dir
	 *            The directory with the content to compress.
	 * @param output
	 *            The zip file output.
	 * @return True if compressed with success.
	 * */
	public boolean compress(File dir, File output);
	
	/**
	 * Extract a zip object into a specific directory with password.
	 * 
	 * @param zip
	 *            The zip file.
	 * @param dir
	 *            The directory to extract to.
	 * @param password
	 *            The password to use.
	 * @return True if extracted with success.
	 * */
	public boolean extract(File zip, File dir, String password);
	
	/**
	 * Compress the content of a directory to a zip file with password.
	 * 
	 * @param dir
	 *            The directory with the content to compress.
	 * @param output
	 *            The zip file output.
	 * @param password
	 *            The password to use.
	 * @return True if compressed with success.
	 * */
	public boolean compress(File dir, File output, String password);
}
