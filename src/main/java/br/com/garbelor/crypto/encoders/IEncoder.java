package br.com.garbelor.crypto.encoders;

/**
 * Interface para o encoder.
 */
public interface IEncoder {
	
    byte[] encode(byte[] data);
    byte[] decode(byte[] data);
    byte[] decode(String data);
    
}
