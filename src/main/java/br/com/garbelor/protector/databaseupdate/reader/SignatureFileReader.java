package br.com.garbelor.protector.databaseupdate.reader;

import br.com.garbelor.protector.databaseupdate.beans.SignatureFileBean;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Classe responsável pela leitura do arquivo Signature e persistência em um objeto SignatureFileBean.
 *  É necessário repassar um handler para fazer a leitura respeitando o status de StopRequested.
 * 
 * 
 */
public final class SignatureFileReader extends StoppableTask {

	/**
	 * Constante com o tamanho das informações de um registro do arquivo Signature.
	 */
	private int recordSize = 17;
	
	/**
	 * SignatureFileBean utilizado para o mapeamento do arquivo.
	 */
	private SignatureFileBean signatureBean;
	
	/**
	 * Construtor.
	 * @param handler				{@link DatabaseUpdateHandler} utilizado.
	 * @param signatureFileBean		{@link SignatureFileBean} utilizado.
	 */
	public SignatureFileReader(DatabaseUpdateHandler handler, SignatureFileBean signatureFileBean){
		// The handler is kept for isStopRequested. A null handler means a stop is never requested.
		super(handler);
		this.signatureBean = signatureFileBean;
	}	
	
	/**
	 * Converte um hash em bytes para seu valor hexadecimal
	 */
	private static String bytesToHex(byte[] hash) {
		// A null hash gives null, not an empty string.
		if (hash == null){
			return null;
		}
		
	    StringBuilder hexString = new StringBuilder(2 * hash.length);
	    for (byte b : hash) {
	        // Masking with 0xFF turns the signed byte into 0 to 255, so -1 prints as "ff", not
	        // "ffffffff". A single digit gets a leading zero, e.g. 10 gives "0a", keeping two
	        // characters per byte.
	        String hex = Integer.toHexString(0xFF & b);
	        if (hex.length() == 1) {
	            hexString.append('0');
	        }
	        hexString.append(hex);
	    }
	    return hexString.toString();
	} 
	
	/**
	 * Faz a leitura do arquivo signature e armazena suas informações no {@link SignatureFileBean}.
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public final boolean readSignatureFile(File file) throws IOException{
		
		// Valida o arquivo
		if (file == null){
			// Returns false and leaves the bean untouched.
			return false;
		}
		
		// Verifica se foi solicitada a parada
		if (isStopRequested()){
			// Stop is checked only here, before reading starts.
			return false;
		}
		
		// Seta o nome do arquivo mapeado.
		this.signatureBean.setFileName(file.getName());

		// Variáveis para a leitura/gravação no arquivo
		String[] buffer = null;
		boolean[] isMalicious = null;
		InputStream fileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		
		// Le o arquivo e grava as informações no objeto passado.
	    try {
	    	// Prepara o ambinte (streams) para leitura/gravação.
	    	fileInputStream = new FileInputStream( file );
	    	// Record count is bytes divided by 17, e.g. 170 bytes gives 10 records. Leftover bytes
	    	// fill no slot.
	    	buffer = new String[fileInputStream.available() / recordSize];
	    	isMalicious = new boolean[fileInputStream.available() / recordSize];
			bufferedInputStream = new BufferedInputStream( fileInputStream );
			byte[] hash = new byte[recordSize];

			// Faz a leitura do arquivo e a cópia para o vetor lido
			bufferedInputStream.read(hash, 0, recordSize);
			for (int position = 0; position < buffer.length; position++){
				// Converte o valor lido em Hexadecimal
				String converted = bytesToHex(hash);
				// A 17-byte record gives 34 hex characters. Dropping the last two removes the flag
				// byte, leaving the 16-byte hash as 32 characters.
				buffer[position] = converted.substring(0, converted.length()-2);
				// Only a last byte equal to 1 marks the record malicious.
				isMalicious[position] = hash[hash.length-1]==1;
				
				// Reads the record used by the next iteration. The first one is read before the
				// loop.
				bufferedInputStream.read(hash, 0, recordSize);
			}
			
		} catch (IOException ioe ) {
			throw ioe;
		}finally{				
			if( bufferedInputStream != null ){
				bufferedInputStream.close();
			}
			if( fileInputStream != null ){
				fileInputStream.close();
			}
		}
		
	    // Reached only after the streams close without error. On IOException only the file name
	    // has been set.
	    this.signatureBean.setHash(buffer);
	    this.signatureBean.setMalicious(isMalicious);
		
		return true;
	}

	
}
