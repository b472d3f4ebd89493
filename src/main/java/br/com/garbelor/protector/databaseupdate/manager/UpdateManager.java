/*
 * Checks and updates the local signature database against a remote source. isUpdated reads a
 * version number from versionUrl and compares it with the local one. update, guarded by a static
 * flag so only one update runs across all instances, stops there when they match and otherwise
 * runs staged component chains. The descriptor is downloaded, unpacked, verified with the public
 * key, loaded and converted; then a ProtectorHelper update process runs, the descriptor entity is
 * stored, and the blacklist and heuristic files are fetched, verified and copied into the files
 * directory. Every stage shares one DatabaseUpdateHandler that receives status messages and
 * carries the stop flag.
 */
package br.com.garbelor.protector.databaseupdate.manager;

import android.content.ContentResolver;
import android.net.Uri;

import br.com.garbelor.common.ProtectorHelper;
import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseWriterFacade;
import br.com.garbelor.protector.databaseconnection.dao.DatabaseConnector;
import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseupdate.beans.DescriptorBean;
import br.com.garbelor.protector.databaseupdate.exception.DatabaseUpdateAlreadyStartedException;
import br.com.garbelor.protector.databaseupdate.exception.InvalidDataSourceException;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateMessage;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateStatusEnum;
import br.com.garbelor.protector.databaseupdate.processors.IComponent;
import br.com.garbelor.protector.databaseupdate.processors.ComponentChain;
import br.com.garbelor.protector.databaseupdate.processors.SignatureVerifier;
import br.com.garbelor.protector.databaseupdate.processors.HeuristicFileCopier;
import br.com.garbelor.protector.databaseupdate.processors.DescriptorInstaller;
import br.com.garbelor.protector.databaseupdate.processors.descriptor.DescriptorEntityConverter;
import br.com.garbelor.protector.databaseupdate.processors.loading.DescriptorLoader;
import br.com.garbelor.protector.databaseupdate.processors.validation.DescriptorValidator;
import br.com.garbelor.protector.databaseupdate.processors.RecursiveFileRemover;
import br.com.garbelor.protector.exceptions.ServerConnectionException;
import br.com.garbelor.protector.serverconnection.IServerConnection;
import br.com.garbelor.protector.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.security.PublicKey;

/**
 * Representa o gerenciador da atualizacao do banco de dados para o Protector.
 * 
 *
 */
public class UpdateManager {

	/**
	 * Variavel que informa se uma atualizacao esta em execucao.
	 */
	private static volatile boolean updateRunning = false;
	
	/**
	 * Verifica se o update esta sendo executado.
	 * @return Retorna TRUE se o update foi iniciado e ainda esta em execucao.
	 */
	public static boolean isDatabaseUpdateRunning(){
		// The flag is static and volatile, so it spans every UpdateManager instance and a thread
		// reading it sees the latest write without holding the class lock.
		return updateRunning;
	}
	
	/**
	 * Facade da base para leitura
	 */
	private ISignatureDatabaseReaderFacade readerFacade;
	
	/**
	 * Facade da base para gravação
	 */
	private ISignatureDatabaseWriterFacade writerFacade;
	
	/**
	 * Contexto da aplicacao
	 */
	private IApplicationContext applicationContext;
	
	/**
	 * O handler de atualizacao da base
	 */
	private DatabaseUpdateHandler updateHandler = new NoOpDatabaseUpdateHandler();
	
	/**
	 * Chave da assinatura
	 */
	private String signatureSecret;
	
	/**
	 * Chave publica
	 */
	private PublicKey publicKey;
	
	/**
	 * Conexao com o servidor para download de arquivos
	 */
	private IServerConnection serverConnection;
	
	/**
	 * Endereco base para download dos arquivos
	 */
	private String baseUrl;
	
	/**
	 * Endereco do arquivo de versao da base
	 */
	private String versionUrl;
	
	/**
	 * Construtor do UpdateManager
	 */
	public UpdateManager(IServerConnection serverConnection, String versionUrl, String baseUrl, ISignatureDatabaseReaderFacade aReaderFacade, ISignatureDatabaseWriterFacade writerFacade, IApplicationContext anApplicationContext, String signatureSecret, PublicKey publicKeyObject, DatabaseUpdateHandler handler){
		this.serverConnection = serverConnection;
		this.versionUrl  = versionUrl;
		this.baseUrl = baseUrl;
		this.readerFacade = aReaderFacade;
		this.applicationContext = anApplicationContext;
		this.signatureSecret = signatureSecret;
		this.publicKey = publicKeyObject;
		this.writerFacade = writerFacade;
		// Goes through the setter so a null handler becomes a NoOpDatabaseUpdateHandler, letting
		// every later updateHandler call skip null checks.
		setDatabaseUpdateHandler(handler);
	}
	
	/**
	 * Responsavel por verificar se o banco de dados local esta atualizado
	 * 
	 * @return boolean
	 * @throws ServerConnectionException
	 * @throws InvalidDataSourceException
	 */
	public boolean isUpdated() throws ServerConnectionException, InvalidDataSourceException{
		String stringVersion = null;
		
		// Clears a stop request left by an earlier run before reporting CONNECTING_TO_SERVER, so
		// the check itself never starts stopped.
		updateHandler.restartHandler();
		updateHandler.sendMessage(new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.CONNECTING_TO_SERVER));
		
		try {
			// A versionUrl starting with file is opened through the application's ContentResolver
			// and its bytes decoded with the platform charset; any other URL is fetched as a
			// string from the server connection.
			if (versionUrl.startsWith("file")) {
				ContentResolver cr = applicationContext.getContentResolver();
				InputStream versionStream = cr.openInputStream(Uri.parse(versionUrl));
				byte[] buffer = new byte[versionStream.available()];
				versionStream.read(buffer);
				versionStream.close();
				stringVersion = new String(buffer);
			} else {
				stringVersion = serverConnection.requestServerString(new URI(versionUrl));
			}
		} catch (Exception e) {
			// Se nao conseguiu acesso ao arquivo de versao, lanca exception
			ServerConnectionException exception = new ServerConnectionException("Error reading the version file", e);
			// Any failure while reading, a malformed URI included, is reported as ERROR to the
			// handler before being rethrown as ServerConnectionException, so listeners learn of it
			// even if the caller discards the exception.
			updateHandler.sendMessage(new DatabaseUpdateMessage(exception));
			throw exception;
		}
		
		// Converte a versao remota lida
		Integer remoteDatabaseVersion;
		
		try{
			// Integer.valueOf accepts only an optional sign and digits, so a version text of "42"
			// parses but "42" followed by a newline or spaces fails and is reported as an invalid
			// data source.
			remoteDatabaseVersion = Integer.valueOf(stringVersion);
		}catch(NumberFormatException e){
			InvalidDataSourceException exception = new InvalidDataSourceException("Database version is invalid!", e);
			updateHandler.sendMessage(new DatabaseUpdateMessage(exception));
			throw exception;
		}
		// The remote number is compared by value with the local version from the reader facade:
		// remote 42 against local 42 sends IS_UPDATED and returns true, remote 42 against 41 sends
		// IS_NOT_UPDATED and returns false; a lower remote version also counts as not updated,
		// since only equality is tested.
		boolean result = remoteDatabaseVersion.equals(this.readerFacade.getDatabaseCurrentVersionFromDescriptor());
		
		if (result) {
			updateHandler.sendMessage(new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.IS_UPDATED));
		} else {
			updateHandler.sendMessage(new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.IS_NOT_UPDATED));
		}
		
		return result;
	}

	/**
	 * Inicia a atualizacao da base caso ela nao esteja atualizada.
	 * Informa o progresso no handler
	 *
	 * @return boolean
	 * @throws InvalidDataSourceException
	 * @throws DatabaseUpdateAlreadyStartedException 
	 */
	public boolean update() throws DatabaseUpdateAlreadyStartedException, ServerConnectionException, InvalidDataSourceException{
		// Refuses to start while any instance is updating, since the flag is static. The check
		// and the set share one lock, so two threads cannot both start.
		synchronized (UpdateManager.class) {
			if (isDatabaseUpdateRunning()){
				throw new DatabaseUpdateAlreadyStartedException();
			}
			updateRunning = true;
		}
		
		// The finally resets the flag whether performUpdate returns true, false or throws, so a
		// failed or stopped run never blocks the next update.
		try {
			return this.performUpdate();
		} finally{
			updateRunning = false;
		}
	}
	
	private boolean performUpdate() throws ServerConnectionException, InvalidDataSourceException{
		this.updateHandler.restartHandler();
		
		// Se estiver atualizado pula toda a atualização
		boolean result = this.isUpdated();
		// isUpdated runs outside the try below, so its ServerConnectionException and
		// InvalidDataSourceException reach the caller unwrapped, after it has sent its own status
		// messages; an up-to-date base returns true with no further work.
		if (result) {
			return result;
		}
		
		// Both objects start empty and are shared by reference: they are handed to the loader,
		// validator and converter in the descriptor chain, then to the update process and the
		// installer, and the heuristic stage reads remote file names from the bean.
		DescriptorBean descriptorBean = new DescriptorBean();
		DescriptorEntity descriptorEntity = new DescriptorEntity();
		
		try {
			this.updateHandler.sendMessage(new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.CONNECTING_TO_SERVER));

			// Download do Descriptor
			ComponentChain descriptorChain = new ComponentChain(this.updateHandler);
			// All descriptor temporaries sit under descriptorTemp in the app's files directory;
			// mkdir leaves an existing directory as it is, and its result is not used.
			String descriptorTempPath = this.applicationContext.getFilesDir() + File.separator + "descriptorTemp";
			new File(descriptorTempPath).mkdir();
			File decompressedDescriptorDir = new File(descriptorTempPath + File.separator + "decompressedDescriptor");
			File descriptorFile = new File(descriptorTempPath + File.separator + "descriptor");
			// "/descriptor" is appended to baseUrl with the slash added only when missing, so
			// bases ending in .../db and .../db/ both give .../db/descriptor.
			IComponent descriptorDownloader = ProtectorHelper.createFileComponent(this.applicationContext,
					this.baseUrl.endsWith("/") ? this.baseUrl + "descriptor" : this.baseUrl + "/descriptor", descriptorFile, this.updateHandler, 1, 1, null);
			// The downloaded archive is unpacked into decompressedDescriptor, with the signature
			// secret handed to the zip component.
			IComponent descriptorDecompressor = ProtectorHelper.createZipComponent(this.updateHandler, descriptorFile, decompressedDescriptorDir, this.signatureSecret);
			String decompressedDescriptorPath = decompressedDescriptorDir.getAbsolutePath();
			File descriptorDatabase = new File(decompressedDescriptorPath + "/descriptor.db");
			File descriptorSignature = new File(decompressedDescriptorPath + "/descriptor.sig");
			// The verifier sits before the loader in the chain, so descriptor.db is checked
			// against descriptor.sig with the public key before its content is loaded into the
			// bean.
			SignatureVerifier descriptorVerifier = new SignatureVerifier(this.updateHandler, descriptorDatabase, this.publicKey, descriptorSignature);
			DescriptorLoader descriptorLoader = new DescriptorLoader(this.updateHandler, descriptorDatabase, descriptorBean);
			DescriptorValidator descriptorValidator = new DescriptorValidator(this.updateHandler, descriptorBean, this.readerFacade);
			DescriptorEntityConverter descriptorConverter = new DescriptorEntityConverter(this.updateHandler, descriptorBean, descriptorEntity);
			
			// Remove os arquivos temporarios do descritor
			ComponentChain descriptorCleanup = new ComponentChain(this.updateHandler);
			// Cleanup is a nested ComponentChain added as the last link of descriptorChain,
			// deleting the archive, then the unpacked folder, then descriptorTemp itself.
			descriptorCleanup.addComponent(new RecursiveFileRemover(this.updateHandler, descriptorFile));
			descriptorCleanup.addComponent(new RecursiveFileRemover(this.updateHandler, decompressedDescriptorDir));
			descriptorCleanup.addComponent(new RecursiveFileRemover(this.updateHandler, new File(descriptorTempPath)));
			
			// Link order matters: download, unpack, verify, load, validate, convert, clean up;
			// each link works on the files or objects the links before it produce.
			descriptorChain.addComponent(descriptorDownloader);
			descriptorChain.addComponent(descriptorDecompressor);
			descriptorChain.addComponent(descriptorVerifier);
			descriptorChain.addComponent(descriptorLoader);
			descriptorChain.addComponent(descriptorValidator);
			descriptorChain.addComponent(descriptorConverter);
			descriptorChain.addComponent(descriptorCleanup);
			// From here each stage runs only while result is true, so the first false outcome
			// skips every later stage and is what performUpdate returns.
			result = descriptorChain.run();		
			
			// Atualização do Protector 
			if (result) {
				// The update process is built by ProtectorHelper from the base URL, the descriptor
				// bean and entity filled by the chain, the secret, the public key and the reader
				// facade.
				IComponent updater = ProtectorHelper.createUpdateProcess(this.applicationContext, this.baseUrl, descriptorBean, descriptorEntity, this.signatureSecret,
						this.publicKey, this.readerFacade, this.updateHandler);
				result = updater.run();
			}
			
			// Guarda Descriptor na base
			if (result){
				// The descriptor entity is stored through the writer facade only after both the
				// descriptor chain and the update process returned true.
				DescriptorInstaller descriptorInstaller = new DescriptorInstaller(this.updateHandler, descriptorEntity, this.writerFacade);
				result = descriptorInstaller.run();
			}
			
			//Baixa a lista negra e a heurística
			if (result) {
				this.updateHandler.sendMessage(new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.LOADING_HEURISTIC_FILE));
				
				ComponentChain heuristicChain = new ComponentChain(this.updateHandler);
				File filesDir = this.applicationContext.getFilesDir();
				File heuristicTempDir = new File(filesDir.getAbsolutePath() + "/heuristicTmp");
				File heuristicFile = new File(heuristicTempDir + "/heuristic");
				File blacklistFile = new File(heuristicTempDir + "/blacklist");
				// Empties heuristicTmp/decompressed so the folder starts empty before the
				// blacklist archive is unpacked into it.
				RecursiveFileRemover decompressedRemoverBefore = new RecursiveFileRemover(this.updateHandler, new File(heuristicTempDir + "/decompressed"));
				// Remote names come from the descriptor bean and are joined to baseUrl with one
				// slash, e.g. a blacklist name bl.zip under base .../db gives .../db/bl.zip.
				IComponent blacklistDownloader = ProtectorHelper.createFileComponent(this.applicationContext,
						this.baseUrl + "/" + descriptorBean.getBlacklistFile(), blacklistFile, this.updateHandler, 1, 1, null);
				File blacklistDecompressedDir = new File(heuristicTempDir + "/decompressed");
				IComponent blacklistDecompressor = ProtectorHelper.createZipComponent(this.updateHandler, blacklistFile, blacklistDecompressedDir, this.signatureSecret);
				File decompressedBlacklist = new File(blacklistDecompressedDir + "/blacklist.nn");
				File blacklistSignature = new File(blacklistDecompressedDir + "/blacklist.sig");
				SignatureVerifier blacklistVerifier = new SignatureVerifier(this.updateHandler, decompressedBlacklist, this.publicKey, blacklistSignature);
				FileUtils fileUtil = new FileUtils();
				// Verified files are copied into the files directory as blacklist.nn and
				// heuristic.nn, the two names clearBaseAndWhiteListForTests deletes.
				HeuristicFileCopier blacklistCopier = new HeuristicFileCopier(this.updateHandler, fileUtil, decompressedBlacklist, new File(filesDir + "/blacklist.nn"));
				IComponent heuristicDownloader = ProtectorHelper.createFileComponent(this.applicationContext,
						this.baseUrl + "/" + descriptorBean.getHeuristicFile(), heuristicFile, this.updateHandler, 1, 1, null);
				// This is the same folder as blacklistDecompressedDir; the blacklist copier runs
				// before the heuristic download, so blacklist.nn is copied out before the
				// heuristic archive is unpacked into it.
				File heuristicDecompressedDir = new File(heuristicTempDir + "/decompressed");
				IComponent heuristicDecompressor = ProtectorHelper.createZipComponent(this.updateHandler, heuristicFile, heuristicDecompressedDir, this.signatureSecret);
				File decompressedHeuristic = new File(heuristicDecompressedDir + "/heuristic.nn");
				File heuristicSignature = new File(heuristicDecompressedDir + "/heuristic.sig");
				SignatureVerifier heuristicVerifier = new SignatureVerifier(this.updateHandler, decompressedHeuristic, this.publicKey, heuristicSignature);
				HeuristicFileCopier heuristicCopier = new HeuristicFileCopier(this.updateHandler, fileUtil, decompressedHeuristic, new File(filesDir + "/heuristic.nn"));
				RecursiveFileRemover decompressedRemoverAfter = new RecursiveFileRemover(this.updateHandler, new File(heuristicTempDir + "/decompressed"));
				RecursiveFileRemover heuristicTempRemover = new RecursiveFileRemover(this.updateHandler, heuristicTempDir);
				
				// Each file goes through download, unpack, verify and copy in that order,
				// blacklist first, between the initial clear and the final removal of the unpacked
				// folder and then heuristicTmp.
				heuristicChain.addComponent(decompressedRemoverBefore);
				heuristicChain.addComponent(blacklistDownloader);
				heuristicChain.addComponent(blacklistDecompressor);
				heuristicChain.addComponent(blacklistVerifier);
				heuristicChain.addComponent(blacklistCopier);
				heuristicChain.addComponent(heuristicDownloader);
				heuristicChain.addComponent(heuristicDecompressor);
				heuristicChain.addComponent(heuristicVerifier);
				heuristicChain.addComponent(heuristicCopier);
				heuristicChain.addComponent(decompressedRemoverAfter);
				heuristicChain.addComponent(heuristicTempRemover);
				result = heuristicChain.run();				
			}
			
			// INSTALLED_HEURISTIC_FILE and FINISHED are sent only when every stage returned true;
			// a false result returns without either.
			if (result) {
				this.updateHandler.sendMessage(new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.INSTALLED_HEURISTIC_FILE));
			}
			
			if (result){
				this.updateHandler.sendMessage(new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.FINISHED));
			}
			
		}catch(UserStoppedUpdateException e){
			// A UserStoppedUpdateException from any stage is reported as STOPPED and ends with
			// false rather than an exception.
			this.updateHandler.sendMessage(new DatabaseUpdateMessage(DatabaseUpdateStatusEnum.STOPPED));
			result = false;
		}catch(InvalidDataSourceException e){
			this.updateHandler.sendMessage(new DatabaseUpdateMessage(e));
			throw e;
		}catch (Exception e) {
			// Every exception other than InvalidDataSourceException, which is reported and
			// rethrown unchanged, is reported as ERROR and rethrown wrapped in a
			// ServerConnectionException, so callers see only the two declared types from this
			// stage.
			ServerConnectionException exception = new ServerConnectionException(e);
			this.updateHandler.sendMessage(new DatabaseUpdateMessage(exception));
			throw exception;
		}
		
		return result;
	}
	
	/**
	 * Verifica se a base de dados nao tem nenhum descritor.
	 * @return boolean
	 */
	public boolean isBaseEmpty(){
		// True only when the reader facade has no last descriptor; a stored descriptor with a null
		// version still counts as non-empty.
		DescriptorEntity descriptorEntity = this.readerFacade.getLastDescriptor();
		if (descriptorEntity == null){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Obtem a versao da base de dados do ultimo descritor gravado.
	 * @return int
	 */
	public int getDatabaseVersion(){
		// Both a missing descriptor and a null version give 0, so 0 cannot tell an empty base from
		// a descriptor without a version.
		DescriptorEntity descriptorEntity = this.readerFacade.getLastDescriptor();
		if (descriptorEntity == null) {
			return 0;
		}
		
		Integer version = descriptorEntity.getVersion();
		if (version == null){
			return 0;
		}else{
			return version;
		}
	}

	/**
	 * Clears the signature base through the writer facade, then removes heuristic.nn and
	 * blacklist.nn from the top level of the files directory; other files and subfolders are left,
	 * delete results are ignored, and a null listing clears only the base.
	 */
	public void clearBaseAndWhiteListForTests(DatabaseConnector database){
		this.writerFacade.clearBase(database);
		
		File[] files = this.applicationContext.getFilesDir().listFiles();
		
		if (files != null){
			for (File file : files) {
				if (file.getName().equals("heuristic.nn") || file.getName().equals("blacklist.nn")){
					file.delete();
				}
			}
		}
	}

	/**
	 * @return the databaseUpdateHandler
	 */
	public DatabaseUpdateHandler getDatabaseUpdateHandler() {
		return updateHandler;
	}

	/**
	 * @param databaseUpdateHandler the databaseUpdateHandler to set
	 */
	public void setDatabaseUpdateHandler(DatabaseUpdateHandler databaseUpdateHandler) {
		if (databaseUpdateHandler != null){
			this.updateHandler = databaseUpdateHandler;
		}else{
			this.updateHandler = new NoOpDatabaseUpdateHandler();
		}
	}
	
	/**
	 * Representa uma implementacao "vazia" do DatabaseUpdateHandler
	 * 
	 *
	 */
	final class NoOpDatabaseUpdateHandler extends DatabaseUpdateHandler {
		/**
		 * Drops every message but keeps the inherited stop flag, so stop requests made through
		 * getDatabaseUpdateHandler still reach tasks that poll it.
		 */
		@Override
		protected final void handlerMessage(DatabaseUpdateMessage message) {}
	}
}
