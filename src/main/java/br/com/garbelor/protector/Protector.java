package br.com.garbelor.protector;

import android.app.Activity;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseupdate.exception.DatabaseUpdateAlreadyStartedException;
import br.com.garbelor.protector.databaseupdate.exception.InvalidDataSourceException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.PackageNotFoundException;
import br.com.garbelor.protector.exceptions.ScanDeviceIsRunningException;
import br.com.garbelor.protector.exceptions.ServerConnectionException;
import br.com.garbelor.protector.scanner.beans.PackageInfoClassificationBean;
import br.com.garbelor.protector.scanner.handler.ScannerHandler;
import br.com.garbelor.protector.settings.SettingsBean;

import java.util.List;

/**
 * Classe principal para consulta a base de malware.
 */
public class Protector {

    private ProtectorCore core;

    /**
     * @param aIApplicationContext             Contexto do aplicativo.
     * @param updateServerInformationsBean     Informações para montar URL's de atualizações no servidor.
     * @param scannerHandler                   Handler que recebe os resultados da varredura.
     * @param aDatabaseUpdateHandler           Handler que recebe os resultados da atualização da base.
     */
    public Protector(final IApplicationContext aIApplicationContext, final UpdateServerInformationsBean updateServerInformationsBean,
            ScannerHandler scannerHandler, DatabaseUpdateHandler aDatabaseUpdateHandler) {
        super();

        final SettingsBean settingsBean = new SettingsBean();
        settingsBean.setUpdateAutomatic(true);
        settingsBean.setUpdateOnlyOnWifi(false);

        this.core = new ProtectorCore(aIApplicationContext, updateServerInformationsBean, settingsBean, scannerHandler, aDatabaseUpdateHandler);
    }

    /**
     * Verifica se a base está atualizada.
     *
     * @return true se a base estiver atualizada.
     * @throws InvalidDataSourceException 
     */
    public boolean isUpdated() throws ServerConnectionException, InvalidDataSourceException {
        return this.core.isUpdated();
    }

    /**
     * Força a atualização da base de dados.
     *
     * @throws InvalidDataSourceException 
     * @return Resultado da atualização.
     */
    public boolean update() throws DatabaseUpdateAlreadyStartedException, ServerConnectionException, InvalidDataSourceException {
        return core.update();
    }

    /**
     * Recebe o nome do pacote e verifica se é um malware ou não.
     *
     * @param packageName Nome do pacote.
     * @return Resultado da classificação, ou null se o pacote não for encontrado.
     * @throws InvalidParameterException
     */
    public PackageInfoClassificationBean scanPackage(final String packageName) throws InvalidParameterException {
        return this.core.scanPackage(packageName);
    }
    
    /**
     * Varre todo o aparelho contra a base de assinaturas.
     *
     * @return lista com a classificação dos pacotes.
     */
    public List<PackageInfoClassificationBean> scanDevice() throws ScanDeviceIsRunningException {
        return core.scanDevice();
    }

    /**
     * Versão da base de dados atual.
     *
     * @return Versão da base de dados.
     */
    public int getDatabaseVersion() {
        return this.core.getDatabaseVersion();
    }

    /**
     * ***USAR APENAS PARA TESTES.
     * Limpa a base e a lista de pacotes seguros.
     */
    public void clearBaseAndWhiteListForTests() {
        this.core.clearBaseAndWhiteListForTests();
    }

    /**
     * Abre a tela de detalhes do aplicativo para que ele possa ser removido.
     *
     * @param registeredActivityForResult Activity que use startActivityForResult.
     * @param packageName Pacote para ser desinstalado.
     * @param requestCode ID para ser retornado como resultado da desinstalação.
     * @throws InvalidParameterException Em caso de algum dos parâmetros ser nulo.
     * @throws PackageNotFoundException 
     */
    public void removePackage(final Activity registeredActivityForResult, final String packageName, final Integer requestCode)
            throws InvalidParameterException, PackageNotFoundException {
        this.core.removePackage(registeredActivityForResult, packageName, requestCode);
    }

    /**
     * Adiciona pacote na lista de pacotes seguros.
     * 
     * @throws PackageNotFoundException
     */
    public void addPackageToTrustedList(final String packageName)  throws InvalidParameterException, PackageNotFoundException{
        this.core.addPackageToTrustedList(packageName);
    }

    /**
     * Remove pacote da lista de pacotes seguros.
     *
     * @throws PackageNotFoundException 
     */
	public void removePackageFromTrustedList(final String packageName)  throws InvalidParameterException, PackageNotFoundException {
        this.core.removePackageFromTrustedList(packageName);
    }

    /**
     * Lista os pacotes instalados que estão na lista de pacotes seguros.
     */
    public List<String> listInstalledPackagesFromTrustedList() {
        return this.core.listInstalledPackagesFromTrustedList();
    }

    /**
     * Lista os pacotes não instalados que estão na lista de pacotes seguros.
     */
    public List<String> listUninstalledPackagesFromTrustedList() {
        return this.core.listUninstalledPackagesFromTrustedList();
    }

    /**
     * Verifica se o pacote existe na lista de pacotes seguros.
     */
    public boolean isPackageInTrustedList(final String packageName)  throws InvalidParameterException, PackageNotFoundException{
        return this.core.isPackageInTrustedList(packageName);
    }

    /**
     * Tenta enviar os eventos pendentes.
     *
     * @param sender Responsável pelo envio dos eventos.
     * @return Resultado do envio.
     */
    public boolean sendEventsIfExist(final IEventSender sender) {
        return this.core.sendEventsIfExist(sender);
    }

    /**
     * Verifica se a rede do celular está conectada de acordo com os parâmetros de configuração informados.
     *
     * @param allowWifi Permitir atualização se estiver conectado via Wi-fi.
     * @param allowMobile Permitir atualização se estiver conectado via Mobile.
     * @param allowRoaming Permitir atualização se estiver em Roaming.
     * @throws InvalidParameterException Em caso de algum dos parâmetros ser nulo.
     * @return Verifica se o estado do aparelho está aprovado de acordo com os parâmetros informados.
     */
    public boolean isNetworkConnected(final Boolean allowWifi, final Boolean allowMobile, final Boolean allowRoaming)
            throws InvalidParameterException {
        return this.core.isNetworkConnected(allowWifi, allowMobile, allowRoaming);
    }

	@Override
	public int hashCode() {
		return core.hashCode();
	}

	public boolean isDatabaseUpdateRunning() {
		return core.isDatabaseUpdateRunning();
	}

	public boolean isBaseEmpty() {
		return core.isBaseEmpty();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Protector && core.equals(((Protector) obj).core);
	}

	@Override
	public String toString() {
		return core.toString();
	}
    
}
