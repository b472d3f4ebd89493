package br.com.garbelor.protector.scanner.neuralnetwork;

import br.com.garbelor.protector.scanner.neuralnetwork.beans.BlacklistBean;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class NeuralNetworkMetricsExtractorFactory {
	/**
	 * Returns null when the blacklist file is missing, unreadable or not valid JSON, and for any type other
	 * than the general one.
	 */
	public static IMetricsExtractor build(MetricsExtractorTypeEnum type, File blacklistFile) {
		IMetricsExtractor extractor = null;
		
		try (FileReader reader = new FileReader(blacklistFile)) {
			// The blacklist is parsed on every build call.
			BlacklistBean blacklist = new Gson().fromJson(reader, BlacklistBean.class);
			
			if (type.equals(MetricsExtractorTypeEnum.GENERAL_METRICS_EXTRACTOR)) {
				extractor = new GeneralMetricsExtractor(blacklist);
			}
		} catch (JsonSyntaxException e) {
			extractor = null;
		} catch (JsonIOException e) {
			extractor = null;
		} catch (IOException e) {
			extractor = null;
		}
		
		return extractor;
	}
}
