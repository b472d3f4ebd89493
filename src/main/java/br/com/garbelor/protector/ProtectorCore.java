package br.com.garbelor.protector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import br.com.garbelor.common.ProtectorHelper;
import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseconnection.SimpleSignatureDatabaseReaderFacade;
import br.com.garbelor.protector.databaseconnection.SimpleSignatureDatabaseWriterFacade;
import br.com.garbelor.protector.databaseconnection.dao.DatabaseConnector;
import br.com.garbelor.protector.databaseupdate.exception.DatabaseUpdateAlreadyStartedException;
import br.com.garbelor.protector.databaseupdate.exception.InvalidDataSourceException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.manager.UpdateManager;
import br.com.garbelor.protector.databaseupdate.manager.UpdateManagerFactory;
import br.com.garbelor.protector.events.beans.MalwareEventTypeEnum;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.PackageNotFoundException;
import br.com.garbelor.protector.exceptions.ScanDeviceIsRunningException;
import br.com.garbelor.protector.exceptions.ServerConnectionException;
import br.com.garbelor.protector.protector.TrustedListManager;
import br.com.garbelor.protector.scanner.beans.PackageInfoClassificationBean;
import br.com.garbelor.protector.scanner.handler.ScannerHandler;
import br.com.garbelor.protector.scanner.managers.ScanManager;
import br.com.garbelor.protector.settings.SettingsBean;
import br.com.garbelor.protector.settings.SettingsManager;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implementação usada pela classe de fachada Protector.
 */
class ProtectorCore {

	static {
		System.loadLibrary("ProtectorNative");
	}
	
    /**
     * Atributos específicos do Android.
     */
    protected final IApplicationContext context;

    /**
     * Componentes internos, responsável pela atualização.
     */
    protected UpdateManager updateManager;

    /**
     * Componentes internos, responsável pela varredura.
     */
    protected ScanManager scanManager;
    
    /**
     * Componentes internos, responsável pela configuração.
     */
    protected SettingsManager settingsManager;
    
    /**
     * Gerenciador da lista de pacotes seguros.
     */
    private TrustedListManager trustedPackages;
    
    /**
     * Disparador de eventos.
     */
    private ProtectorHelper eventDispatcher;

    /**
     * @param applicationContext
     *            Contexto do aplicativo.
     * @param updateServerInformationsBean
     *            Informações do servidor de atualização.
     * @see UpdateServerInformationsBean
     */
    public ProtectorCore(final IApplicationContext applicationContext, final UpdateServerInformationsBean updateServerInformationsBean,
            final SettingsBean settingsBean, ScannerHandler scannerHandler, DatabaseUpdateHandler updateHandler) {
        super();

        // Validação.
        if (applicationContext == null) {
            throw new InvalidParameterException("context is null!");
        }
        if (updateServerInformationsBean == null) {
            throw new InvalidParameterException("updateServerInformationsBean is null");
        }
        if (settingsBean == null) {
            throw new InvalidParameterException("settingsBean is null");
        }
        
        // Iniciação dos atributos.
        this.context = applicationContext;
        
        // Inicia o database.
        final SQLiteDatabase database = this.openDatabaseConnector().getDatabase();
        final SimpleSignatureDatabaseReaderFacade databaseReader = new SimpleSignatureDatabaseReaderFacade(database);
        final SimpleSignatureDatabaseWriterFacade databaseWriter = new SimpleSignatureDatabaseWriterFacade(database, databaseReader);

        // Iniciação das configurações.
        this.settingsManager = new SettingsManager(applicationContext, settingsBean);

        if (databaseReader == null || databaseWriter == null) {
            throw new InvalidParameterException();
        }
        
        // Iniciação dos componentes do módulo: ScanManager.
        this.scanManager = new ScanManager(applicationContext, databaseReader, databaseWriter, scannerHandler);
        
        // Iniciação dos componentes do módulo: UpdateManager.
        try {
			this.updateManager = UpdateManagerFactory.create(databaseReader, databaseWriter, updateServerInformationsBean
					.getSignatureDatabaseVersionUrl(), updateServerInformationsBean.getSignatureDatabaseUrl(),
					applicationContext, updateHandler);
		} catch (InvalidKeySpecException e) {
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

        // Inicia manager da lista de segurança.
        this.trustedPackages = new TrustedListManager(applicationContext, databaseReader, databaseWriter);
        
        // Inicia o serviço de envio de eventos.
        this.eventDispatcher = new ProtectorHelper(applicationContext, databaseWriter, databaseReader);

    }

    /**
     * abrir o database connector.
     *
     * @return the DatabaseConnector used to interact with the SQLite database
     */
    private DatabaseConnector openDatabaseConnector() {
    	// Android refuses an empty name; the folder is the parent of any name in it.
        return ProtectorCore.getDatabaseConnector(this.context,
        		this.context.getDatabasePath(".").getParentFile());
    }
    
	private native static DatabaseConnector getDatabaseConnector(final IApplicationContext aApplicationContext,
			final File aDatabaseFolder);

	/**
	 * Verifica se a base de dados está atualizada com a mais atual no servidor.
	 * 
	 * @return verdadeiro caso a base de dados esteja atualizada, e falso caso
	 *         contrário.
	 * 
	 * @throws InvalidDataSourceException 
	 */
	public boolean isUpdated() throws ServerConnectionException,  InvalidDataSourceException {
		return this.updateManager.isUpdated();
	}

    /**
     * Atualiza a base de dados.
     * @throws InvalidDataSourceException 
     *
     */
    public boolean update() throws DatabaseUpdateAlreadyStartedException, ServerConnectionException, InvalidDataSourceException {
        return this.updateManager.update();
    }
    
    /**
     * Verifica se há alguma atualização de database rodando.
     */
    public boolean isDatabaseUpdateRunning() {
    	return UpdateManager.isDatabaseUpdateRunning();
    }
    
    /**
     * Verifica se a base está vazia.
     */
    public boolean isBaseEmpty() {
    	return this.updateManager.isBaseEmpty();
    }
    
    /**
     * Classifica um pacote.
     *
     * @return Resultado da classificação, ou null se o pacote não for encontrado.
     */
    public PackageInfoClassificationBean scanPackage(final String packageName)  throws InvalidParameterException {
        if (packageName == null) {
            throw new InvalidParameterException("packageName is null");
        }

        PackageInfo packageInfo;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS
                    + PackageManager.GET_META_DATA + PackageManager.GET_SERVICES + PackageManager.GET_RECEIVERS);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }

        return this.scanManager.classify(packageInfo, MalwareEventTypeEnum.PACKAGE_IS_CLASSIFIED);
    }

	/**
	 * Classifica todos os pacotes instalados.
	 *
	 * @return lista com a classificação de cada pacote.
	 * @throws ScanDeviceIsRunningException exceção é lançada quando houver
	 *             algum outro processo de scan sendo executado.
	 */
    public synchronized List<PackageInfoClassificationBean> scanDevice() throws ScanDeviceIsRunningException {
        return this.scanManager.scanDevice();
    }

    /**
     * Mostra a versão local da base de assinaturas.
     *
     * @return Versão local da base de assinaturas.
     */
    public int getDatabaseVersion() {
        return this.updateManager.getDatabaseVersion();
    }

    /**
     * Limpa a base e lista de segurança, apenas para testes.
     */
    public void clearBaseAndWhiteListForTests() {
        this.updateManager.clearBaseAndWhiteListForTests(this.openDatabaseConnector());
    }
    
    /**
     * Abre a tela de detalhes do aplicativo passado como parametro, de acordo com seu packageName, para que ele possa ser desinstalado.
     *
     * @param registeredActivityForResult Activity que use startActivityForResult.
     * @param packageName Nome do pacote para ser desinstalado.
     * @param requestCode ID para ser retornado como resultado da desinstalação.
     * @throws InvalidParameterException em caso de algum parâmetro ser nulo.
     * @throws PackageNotFoundException 
     */
    public void removePackage(final Activity registeredActivityForResult, final String packageName, final Integer requestCode)
            throws InvalidParameterException, PackageNotFoundException {

        if (registeredActivityForResult == null) {
            throw new InvalidParameterException("activity is null");
        }

        if (packageName == null || packageName.equals("")) {
            throw new InvalidParameterException("packageName is null or empty");
        }

        if (requestCode == null) {
            throw new InvalidParameterException("requestCode is null");
        }

        // Verifica se o pacote existe.
        try {
        	registeredActivityForResult.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        	throw new PackageNotFoundException(e);
        }
        
        final Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("pkg", packageName);
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
        }

        registeredActivityForResult.startActivityForResult(intent, requestCode);

    }

    /**
     * Adiciona um pacote safe que não deve mais ser tratado como malware ou suspeito.
     * @throws PackageNotFoundException 
     */
    public void addPackageToTrustedList(final String packageName)  throws InvalidParameterException, PackageNotFoundException {
        this.trustedPackages.addToTrustedList(packageName);
        
        // Registra o evento correspondente.
        try {
        	this.eventDispatcher.markAsTrusted(packageName, MalwareEventTypeEnum.PACKAGE_SET_SAFE);
        } catch (PackageManager.NameNotFoundException e) {
        	throw new PackageNotFoundException("Invalid packageName: " + packageName);
        }
    }

    /**
     * Remove um pacote safe.
     * @throws PackageNotFoundException 
     */
	public void removePackageFromTrustedList(final String packageName)  throws InvalidParameterException, PackageNotFoundException {
        this.trustedPackages.removeFromTrustedList(packageName);
        
        // Registra o evento correspondente.
        try {
        	this.eventDispatcher.markAsTrusted(packageName, MalwareEventTypeEnum.PACKAGE_UNSET_SAFE);
        } catch (PackageManager.NameNotFoundException e) {
        	throw new PackageNotFoundException("Invalid packageName: " + packageName);
        }
    }

    /**
     * Lista os pacotes instalados que foram considerados safes.
     */
    public List<String> listInstalledPackagesFromTrustedList() {
        return this.trustedPackages.getTrustedPackages();
    }

    /**
     * Lista os pacotes não instalados que foram considerados safes.
     */
    public List<String> listUninstalledPackagesFromTrustedList() {
        return this.trustedPackages.getTrustedPackagesNotInstalled();
    }

    /**
     * Verifica se um pacote está na lista de pacotes safes.
     */
	public boolean isPackageInTrustedList(final String packageName)  throws InvalidParameterException, PackageNotFoundException{
        return this.trustedPackages.isPackageTrusted(packageName);
    }

	
    /**
     * Tenta enviar os eventos pendentes através do sender informado.
     */
    public boolean sendEventsIfExist(final IEventSender sender) {
    	return this.eventDispatcher.sendPendingEvents(sender);
    }

    /**
     * Verifica se o status da rede é válido de acordo com os parâmetros de
     * configuração informados.
     *
     * @throws InvalidParameterException em caso de algum parâmetro ser
     *             nulo.
     */
    public boolean isNetworkConnected(final Boolean allowWifi, final Boolean allowMobile, final Boolean allowRoaming)
            throws InvalidParameterException {
        if (allowWifi == null || allowMobile == null || allowRoaming == null) {
            throw new InvalidParameterException();
        }

        return ProtectorHelper.isNetworkAllowed(this.context, allowWifi.booleanValue(), allowMobile.booleanValue(),
                allowRoaming.booleanValue());
    }

    /**
     * Atualiza a configuração em tempo de execução.
     *
     * @param settingsBean Configuração.
     */
    public void setSettings(SettingsBean settingsBean) {
    	this.settingsManager.setSettingsBean(settingsBean);
    }
    
    /**
     * Configuração atual.
     *
     * @return settingsBean Configuração.
     */
    public SettingsBean getSettings() {
    	return this.settingsManager.getSettingsBean();
    }


}
