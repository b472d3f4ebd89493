package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseWriterFacade;
import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.IntegrityViolationException;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateMessage;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateStatusEnum;
import br.com.garbelor.protector.exceptions.InvalidParameterException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Este processador efetua a inserção dos dados do descritor e suas assinaturas na base de dados,
 * dentro de uma transação.
 * <p>
 * Este processador requer uma implementação de ISignatureDatabaseWriterFacade para a escrita
 * no banco de dados.
 */
public final class DescriptorInstaller extends IComponent {

	/** coletor de estatísticas */
	private int skippedFileCount;
	/**
	 * Both counters live in fields and are reset at the start of run.
	 */
	private int installedFileCount;

	/** descritor a ser carregado */
	private DescriptorEntity descriptor;
	/** objeto de inserção de dados na base de dados*/
	private ISignatureDatabaseWriterFacade databaseWriter;

	
	/** 
	 * Cria uma instância do processador de instalação de informações do descritor. 
	 * 
	 * @param updateHandler
	 * @param descriptor
	 * @param databaseWriter
	 */
	public DescriptorInstaller(DatabaseUpdateHandler updateHandler, DescriptorEntity descriptor, ISignatureDatabaseWriterFacade databaseWriter) {
		super(updateHandler);

		this.skippedFileCount = 0;
		this.installedFileCount = 0;

		if (descriptor == null) {
			throw new InvalidParameterException();
		}

		if (databaseWriter == null) {
			throw new InvalidParameterException();
		}

		// Rejected up front, so run always has at least one signature file to consider.
		if (descriptor.getSignatureFiles().size() == 0) {
			throw new InvalidEntityException("descriptor without signatureFiles");
		}

		this.descriptor = descriptor;
		this.databaseWriter = databaseWriter;	
	}

	// *******************************************************************
	// Implementation of IComponent
	// *******************************************************************
	/**
	 * Inicia a gravação das informações das assinaturas dentro da base de dados.
	 * 
	 * @return retorna o estado da execução do programa.
	 * @throws UserStoppedUpdateException
	 * @throws InvalidEntityException
	 * @throws IntegrityViolationException
	 */
	public final boolean run() throws UserStoppedUpdateException, InvalidEntityException, IntegrityViolationException {
		this.verifiesIfUserHasStoppedUpdate();

		this.skippedFileCount = 0;
		this.installedFileCount = 0;
		List<SignatureFileEntity> signatureFiles = new ArrayList<SignatureFileEntity>();

		/*
		 * Skip signature files without Descriptor.
		 */
		for (SignatureFileEntity signatureFile : this.descriptor.getSignatureFiles()) {
			// Files without a descriptor are left out of the insert and counted as skipped.
			if (signatureFile.getDescriptor() == null) {
				this.skippedFileCount++;
			} else {
				signatureFiles.add(signatureFile);
			}
		}

		// Example: 5 files with 2 skipped gives 3, so progress goes from 1/3 to 3/3.
		int totalFiles = this.descriptor.getSignatureFiles().size() - this.skippedFileCount;

		// Everything from the descriptor to the last signature is written inside this one
		// transaction.
		this.databaseWriter.beginTransaction();

		try {
			/* Insere o descritor */
			this.databaseWriter.saveDescriptor(this.descriptor);

			/* Insere os arquivos de assinatura */
			Iterator<SignatureFileEntity> signatureFileIterator = signatureFiles.iterator();
			while (signatureFileIterator.hasNext()) {
				SignatureFileEntity signatureFile = signatureFileIterator.next();

				// A stop request here throws before setTransactionSuccessful, so the transaction
				// is left unmarked.
				this.verifiesIfUserHasStoppedUpdate();

				// Incremented before the save, so the message announces the file about to be
				// written.
				this.installedFileCount++;

				if (getDatabaseUpdateHandler() != null) {
					DatabaseUpdateMessage message = new DatabaseUpdateMessage(
											DatabaseUpdateStatusEnum.INSTALLING_DATABASE_FILES,
												totalFiles, this.installedFileCount);
					this.getDatabaseUpdateHandler().sendMessage(message);
				}

				/* Inserindo um Arquivo de assinatura */

				this.databaseWriter.saveSignatureFile(signatureFile);

				List<SignatureEntity> signatures = signatureFile.getSignatureEntities();

				/* Inserindo Assinaturas dentro de cada Arquivo de Assinatura */
				if (signatures != null) {
					Iterator<SignatureEntity> signatureIterator = new ArrayList<SignatureEntity>(signatures).iterator();

					while (signatureIterator.hasNext()) {
						SignatureEntity signature = signatureIterator.next();

						this.verifiesIfUserHasStoppedUpdate();

						this.databaseWriter.saveSignature(signature);

						// Removes only from the local copy, so a rolled-back run can be repeated
						// with every signature.
						signatureIterator.remove();
					}
				}

				// Removes only from the local copy; the descriptor's own list is untouched.
				signatureFileIterator.remove();
			}

			// Reached only when every insert returned normally; any exception skips it.
			this.databaseWriter.setTransactionSuccessful();
		} catch (UserStoppedUpdateException e) {
			/*
			 * Throws a exception if user had stopped update to stop the
			 * execution of handler.
			 */

			throw e;
		} catch (InvalidEntityException e) {
			// These catches only rethrow. Other exceptions also pass through finally.
			throw e;
		} catch (IntegrityViolationException e) {
			throw e;
		} finally {
			// Always runs, whether or not the transaction was marked successful.
			this.databaseWriter.endTransaction();
		}

		return true;
	}

}
