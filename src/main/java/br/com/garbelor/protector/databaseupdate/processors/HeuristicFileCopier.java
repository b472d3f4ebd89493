/*
 * Copies a source heuristic file onto a destination file, but only when the destination is missing
 * or its MD5 hash differs from the source's. The constructor rejects null arguments. run first
 * checks for a stop request and requires the source to exist. It then copies the bytes through
 * file channels. The destination is registered with the file facade before writing and
 * unregistered in the finally block, so unregister runs even when opening or transferring fails.
 * run returns true whenever it finishes without throwing.
 */
package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.common.ProtectorHelper;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Este processador realiza a cópia do arquivo heurístico para o destino, caso o conteúdo
 * do destino seja diferente do arquivo de origem.
 *
 */
public final class HeuristicFileCopier extends IComponent {

	private FileUtils fileFacade;
	private File sourceHeuristicFile;
	private File destinationHeuristicFile;

	public HeuristicFileCopier(DatabaseUpdateHandler updateHandler, FileUtils fileFacade,
								File sourceHeuristicFile, File destinationHeuristicFile) {
		super(updateHandler);

		if (fileFacade == null) {
			throw new InvalidParameterException("fileFacade is null");
		}

		if (sourceHeuristicFile == null) {
			throw new InvalidParameterException("heuristicFileSrc is null");
		}

		if (destinationHeuristicFile == null) {
			throw new InvalidParameterException("heuristicFileDest is null");
		}

		this.fileFacade = fileFacade;
		this.sourceHeuristicFile = sourceHeuristicFile;
		this.destinationHeuristicFile = destinationHeuristicFile;
	}

	// *******************************************************************
	// Implementation of IComponent
	// *******************************************************************
	/**
	 * Executa a cópia do arquivo heurístico para o arquivo de destino
	 *
	 * @return o estado da execução do programa
	 * @throws UserStoppedUpdateException
	 */
    @SuppressWarnings("resource")
	public final boolean run() throws UserStoppedUpdateException, Exception {
		this.verifiesIfUserHasStoppedUpdate();

		if (!this.sourceHeuristicFile.exists()) {
			throw new IOException("Error: Heuristic file not exists!");
		}

		File oldHeuristicFile = this.destinationHeuristicFile;
		File newHeuristicFile = this.sourceHeuristicFile;

	    if (oldHeuristicFile == null)
	        throw new InvalidParameterException("oldHeuristicFile is null");
	    if (newHeuristicFile == null)
	        throw new InvalidParameterException("newHeuristicFile is null");

	    // When the destination does not exist, no hash is computed and the copy is forced.
	    // Otherwise both hashes are uppercased before comparing, so a difference only in letter
	    // case still counts as equal; equal hashes leave the destination untouched.
	    boolean isDiffFile = (!oldHeuristicFile.exists()) ? true : (!ProtectorHelper.computeMd5(oldHeuristicFile.getAbsolutePath()).toUpperCase().equals(ProtectorHelper.computeMd5(newHeuristicFile.getAbsolutePath()).toUpperCase()));

	    FileChannel source = null;
	    FileChannel destination = null;

		if (isDiffFile) {
			// Executa uma cópia, uma vez que os arquivos são diferentes
			this.fileFacade.register(this.destinationHeuristicFile);
			try {
		        source = new FileInputStream(this.sourceHeuristicFile).getChannel();
		        // Opening the output stream truncates the destination, and the transfer writes the
		        // source's whole size starting at position 0.
		        destination = new FileOutputStream(this.destinationHeuristicFile).getChannel();

	            destination.transferFrom(source, 0, source.size());
		    } finally {
		    	// A channel is closed only if it was opened, so a failure while opening the source
		    	// leaves both null and still reaches unregister.
		    	if(source != null) {
		    		source.close();
		    	}

		    	if(destination != null) {
		    		destination.close();
		    	}

		    	this.fileFacade.unregister(this.destinationHeuristicFile);
		    }
		}

		return true;
	}

}
