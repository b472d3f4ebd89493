package br.com.garbelor.protector.databaseupdate.processors;

import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateMessage;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateStatusEnum;
import br.com.garbelor.protector.databaseupdate.download.FileDownloader;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.ServerConnectionException;
import br.com.garbelor.protector.exceptions.ServerConnectionTimeoutException;
import br.com.garbelor.protector.validators.IValidatorFileAlreadyExists;

import java.io.File;

/**
 * Este processador executa o download de um arquivo que está armazenado no servidor.
 * <p> 
 * O download do arquivo é feito utilizando a facade de acesso ao servidor.
 */
public final class ServerFileDownloader extends IComponent {

	private FileDownloader facade;
	private String fileName;
	private File file;
	/**
	 * Kept apart from the base handler. setDatabaseUpdateHandler does not change this field, which
	 * drives the progress messages and the facade.
	 */
	private DatabaseUpdateHandler updateHandler;
	private int totalFiles;
	private int fileNumber;
	/** utilizado para verificar se o arquivo já existe; opcional */
	private IValidatorFileAlreadyExists fileExistsValidator;

	/**
	 * 250 ms between attempts.
	 */
	private static final int SLEEP_INTERVAL = 250;

	/**
	 * Cria uma instância que realiza o download de um arquivo que está armazenado no servidor.
	 * 
	 * @param facade facade de acesso ao servidor. fornece todo o gerenciamento necessário para efetuar o download do arquivo
	 * @param downloadPath identificação do arquivo a ser baixado do servidor
	 * @param localPath arquivo local onde o download será armazenado
	 * @param updateHandler é o handler que irá receber as mensagens de estado de cada etapa que estiver sendo execu-
	 * tada.
	 * @param totalFiles número total de arquivos envolvidos na atualização
	 * @param fileNumber número do arquivo
	 * @param validator validador opcional de arquivo já existente
	 * @throws InvalidParameterException dispara um erro quando um dos parâmetros está nulo
	 */
	public ServerFileDownloader(FileDownloader facade, String downloadPath, File localPath, DatabaseUpdateHandler updateHandler,
										int totalFiles, int fileNumber, IValidatorFileAlreadyExists validator) {
		super(updateHandler);

		if (facade == null || downloadPath == null || localPath == null) {
			throw new InvalidParameterException();
		}

		this.facade = facade;
		this.fileName = downloadPath;
		this.file = localPath;
		this.updateHandler = updateHandler;
		this.fileNumber = fileNumber;
		this.totalFiles = totalFiles;
		this.fileExistsValidator = validator;
	}

	// *******************************************************************
	// Implementation of IComponent
	// *******************************************************************
	/** Inicia o download do arquivo armazenado no servidor, com até 10 tentativas.
	 * @return retorna o estado da execução do programa
	 * @throws ServerConnectionException
	 * @throws UserStoppedUpdateException */
	public final boolean run() throws ServerConnectionException, UserStoppedUpdateException {
		this.verifiesIfUserHasStoppedUpdate();

		if (this.updateHandler != null) {
			DatabaseUpdateMessage message;

			// Any local file whose name contains "descriptor" reports LOADING_DESCRIPTOR without
			// file counts.
			if (file.getName().contains("descriptor")) {
				message = new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.LOADING_DESCRIPTOR);
			} else {
				message = new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.LOADING_FILES, this.totalFiles, this.fileNumber);
			}

			this.updateHandler.sendMessage(message);
		}
		
		// Set on every run, even to null, so the facade reports to this downloader's handler.
		this.facade.setHandler(this.updateHandler);
		
		boolean accomplished = false;
		int timeout = 0;

		while (!accomplished) {
			if (this.fileExistsValidator != null) {
				accomplished = this.facade.downloadFile(this.fileName, this.file, 30000, this.fileExistsValidator);
			} else {
				accomplished = this.facade.downloadFile(this.fileName, this.file, 30000);
			}

			// Checked after each attempt, so a stop request is noticed within one download call.
			this.verifiesIfUserHasStoppedUpdate();

			// Counted after the attempt. A tenth failed attempt throws
			// ServerConnectionTimeoutException.
			timeout++;
			if (!accomplished && timeout >= 10) {
				throw new ServerConnectionTimeoutException();
			}

			try {
				// The pause follows every attempt, including the successful one that ends the
				// loop.
				Thread.sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt ends the retries and returns the result of the last attempt, with the
				// thread's interrupt status restored.
				Thread.currentThread().interrupt();
				break;
			}
		}
		return accomplished;
	}

}
