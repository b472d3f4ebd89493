package br.com.garbelor.protector;

import br.com.garbelor.protector.exceptions.InvalidParameterException;

import com.google.common.base.Strings;

/**
 * Classe usada para guardar as URLs do processo de update.
 */
public class UpdateServerInformationsBean {

    /**
     * URL da versão da base de dados de assinaturas.
     */
    private String signatureDatabaseVersionUrl;

    /**
     * URL onde está a base de dados de assinaturas.
     */
    private String signatureDatabaseUrl;

    /**
     * Valida as URL's.
     *
     * @param signatureDatabaseVersionUrl URL da versão da base de assinaturas.
     * @param signatureDatabaseUrl URL da base de assinaturas.
     */
    public UpdateServerInformationsBean(String signatureDatabaseVersionUrl, String signatureDatabaseUrl) throws InvalidParameterException {
        if (Strings.isNullOrEmpty(signatureDatabaseVersionUrl)) {
            throw new InvalidParameterException("signatureDatabaseVersionUrl is null or empty");
        }
        if (Strings.isNullOrEmpty(signatureDatabaseUrl)) {
            throw new InvalidParameterException("signatureDatabaseDescriptorUrl is null or empty");
        }

        this.signatureDatabaseUrl = signatureDatabaseUrl;
        this.signatureDatabaseVersionUrl = signatureDatabaseVersionUrl;
    }

    /**
     * Pega a url de signatureDatabaseVersionUrl.
     *
     * @return the signatureDatabaseVersionUrl
     */
    public String getSignatureDatabaseVersionUrl() {
        return signatureDatabaseVersionUrl;
    }

    /**
     * Pega a url de signatureDatabaseUrl.
     *
     * @return the signatureDatabaseUrl
     */
    public String getSignatureDatabaseUrl() {
        return signatureDatabaseUrl;
    }

}
