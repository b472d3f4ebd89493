/*
 * Extractor kinds the factory accepts; the factory builds only the general one.
 */
package br.com.garbelor.protector.scanner.neuralnetwork;

public enum MetricsExtractorTypeEnum {
	USES_PERMISSION_METRICS_EXTRACTOR,
	SERVICES_METRICS_EXTRACTOR,
	RECEIVERS_METRICS_EXTRACTOR,
	ACTIVITIES_METRICS_EXTRACTOR,
	GENERAL_METRICS_EXTRACTOR
}
