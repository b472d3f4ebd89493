package br.com.garbelor.protector.databaseconnection.entities;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.events.beans.MalwareDetectionBean;
import br.com.garbelor.protector.events.beans.MalwareEventTypeEnum;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.scanner.beans.AnalyzerEnum;
import br.com.garbelor.protector.scanner.beans.ClassificationEnum;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Row of the events table. Each enum field is stored by name(), so renaming a constant means
 * existing rows no longer pass the String setters.
 */
public class EventEntity extends IProtectorEntity {

	public static final String TABLE_NAME = "events";
	public static final String FIELD_PACKAGE_NAME = "packagename";
	public static final String FIELD_APPLICATION_NAME = "applicationname";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_SENDER_STATE = "senderstate";
	public static final String FIELD_CLASSIFICATION = "classification";
	public static final String FIELD_ANALYZER = "analyzer";
	public static final String FIELD_HASH = "hash";
	public static final String FIELD_FILE_PATH = "filepath";
	public static final String FIELD_DETECTION_DATE = "detectiondate";
	public static final String FIELD_LAYER_VERSION = "layerversion";

	private String packageName;
	private String applicationName;
	private MalwareEventTypeEnum type;
	private EventSenderStateEnum senderState;
	private ClassificationEnum classification;
	private String hash;
	private AnalyzerEnum analyzer;
	private String filePath;
	private Date detectionDate;
	private String applicationLayerVersion;

	/**
	 * Stored as WAITING or SENT through name(). The String setter accepts only these exact,
	 * case-sensitive names.
	 */
	public enum EventSenderStateEnum {
		WAITING,
		SENT;
	}

	public EventEntity() {
		super();
	}

	/**
	 * Takes enums directly, so no name check happens here, and any argument may be null.
	 */
	public EventEntity(String packageName, String applicationName, MalwareEventTypeEnum type, EventSenderStateEnum senderState, ClassificationEnum classification,
						String hash, AnalyzerEnum analyzer, String filePath, Date detectionDate, String applicationLayerVersion) {
		super();
		this.packageName = packageName;
		this.applicationName = applicationName;
		this.type = type;
		this.senderState = senderState;
		this.classification = classification;
		this.hash = hash;
		this.analyzer = analyzer;
		this.filePath = filePath;
		this.detectionDate = detectionDate;
		this.applicationLayerVersion = applicationLayerVersion;
	}

	/**
	 * Get Malware Event Type Enum
	 * @return
	 */
	public MalwareEventTypeEnum getType() {
		return type;
	}

	/**
	 * Get type as a string
	 * @return
	 */
	public String getTypeFromString() {
		// Inverse of setType(String): a null type stays null, otherwise the constant's name is
		// returned.
		if(this.type == null) {
			return null;
		}
		return this.type.name();
	}

	/**
	 * Set the type
	 * @param type
	 */
	public void setType(MalwareEventTypeEnum type) {
		this.type = type;
	}

	/**
	 * Set the type of application detected
	 * @param type
	 */
	public void setType(String type) {
		// Cleared first, so an unknown or null name leaves type null when the exception is thrown.
		// The other String setters keep their previous value instead.
		this.type = null;
		for(MalwareEventTypeEnum mete : MalwareEventTypeEnum.values()) {
			// Case-sensitive match. name() is never null, so a null argument matches nothing and
			// ends in the exception.
			if(mete.name().equals(type)) {
				this.type = mete;
				break;
			}
		}

		if(this.type == null) {
			throw new InvalidParameterException("type invalid");
		}
	}

	/**
	 * Set package name
	 * @param packageName
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Get package name
	 * @return
	 */
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * Get sender state
	 * @return
	 */
	public EventSenderStateEnum getSenderState() {
		return senderState;
	}

	/**
	 * Get sender state as a string
	 * @return
	 */
	public String getSenderStateFromString() {
		if(this.senderState == null) {
			return null;
		}
		return this.senderState.name();
	}

	/**
	 * Set sender state
	 * @param senderState
	 */
	public void setSenderState(EventSenderStateEnum senderState) {
		this.senderState = senderState;
	}

	/**
	 * Set sender state
	 * @param senderState
	 */
	public void setSenderState(String senderState) {
		// An unknown or null name throws and leaves the current state unchanged.
		for(EventSenderStateEnum esse : EventSenderStateEnum.values()) {
			if(esse.name().equals(senderState)) {
				this.senderState = esse;
				return;
			}
		}
		throw new InvalidParameterException("sendingState is null");
	}

	/**
	 * Get classification
	 * @return
	 */
	public ClassificationEnum getClassification() {
		return classification;
	}

	/**
	 * Get classification as a string
	 * @return
	 */
	public String getClassificationFromString() {
		if(this.classification == null) {
			return null;
		}
		return this.classification.name();
	}

	/**
	 * Set classification
	 * @param classification
	 */
	public void setClassification(ClassificationEnum classification) {
		this.classification = classification;
	}

	/**
	 * Set the classification of the application detected
	 * @param classification
	 */
	public void setClassification(String classification) {
		// An unmatched or null name throws, and the previous classification is kept.
		for(ClassificationEnum ce : ClassificationEnum.values()) {
			if(ce.name().equals(classification)) {
				this.classification = ce;
				return;
			}
		}
		throw new InvalidParameterException("classification is invalid");
	}

	/**
	 * Get application name
	 * @return
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Set application name
	 * @param applicationName
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Get hash
	 * @return
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * Set hash
	 * @param hash
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Get AnalyzerEnum
	 * @return
	 */
	public AnalyzerEnum getAnalyzer() {
		return analyzer;
	}

	/**
	 * Get AnalyzerEnum as a String
	 * @return
	 */
	public String getAnalyzerFromString() {
		if(this.analyzer == null) {
			return null;
		}
		return this.analyzer.name();
	}

	/**
	 * Set Analyzer
	 * @param analyzer
	 */
	public void setAnalyzer(AnalyzerEnum analyzer) {
		this.analyzer = analyzer;
	}

	/**
	 * Set the Analyzer
	 * @param analyzer
	 */
	public void setAnalyzer(String analyzer) {
		// An unmatched or null name throws, and the previous analyzer is kept.
		for(AnalyzerEnum ae : AnalyzerEnum.values()) {
			if(ae.name().equals(analyzer)) {
				this.analyzer = ae;
				return;
			}
		}
		throw new InvalidParameterException("AnalyzerEnum invalid");
	}

	/**
	 * Get detected file (path)
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Set detected file (path)
	 * @param filePath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Get detection date
	 * @return
	 */
	public Date getDetectionDate() {
		return detectionDate;
	}

	/**
	 * Set detection date
	 * @param detectionDate
	 */
	public void setDetectionDate(Date detectionDate) {
		this.detectionDate = detectionDate;
	}

	/**
	 * Get Application Layer Version
	 * @return
	 */
	public String getApplicationLayerVersion() {
		return applicationLayerVersion;
	}

	/**
	 * Set Application Layer Version
	 * @param applicationLayerVersion
	 */
	public void setApplicationLayerVersion(String applicationLayerVersion) {
		this.applicationLayerVersion = applicationLayerVersion;
	}

	/**
	 * Convert the event (EventEntity) to a Malware Detection Bean
	 * @param mContext
	 * @param detectionTimestamp
	 * @return
	 */
	public MalwareDetectionBean getMalwareDetectionBean(IApplicationContext mContext, Date detectionTimestamp) {
		// Copies every field except id and sender state. detectionTimestamp is a separate
		// argument, not the stored detectionDate.
		return new MalwareDetectionBean(mContext, detectionTimestamp, getType(), getPackageName(), getApplicationName(), getHash(), getAnalyzer(),
										getClassification(), getFilePath(), getDetectionDate(), getApplicationLayerVersion());
	}

	/**
	 * Sort a {@link List} of {@link EventEntity} by the detection date
	 * @param events {@link List} of {@link EventEntity} to be sorted by detection date.
	 * @return {@link List} of {@link EventEntity} sorted by detection date.
	 */
	public static List<EventEntity> sortByDetectionDate(List<EventEntity> events) {
		// Sorts the given list in place, oldest first, and returns the same instance. The sort is
		// stable, so events with equal dates keep their order.
		Collections.sort(events, new Comparator<EventEntity>() {
		    @Override
		    public int compare(EventEntity event1, EventEntity event2) {
		        // Every event needs a non-null detection date, or this comparison throws
		        // NullPointerException.
		        return event1.getDetectionDate().compareTo(event2.getDetectionDate());
		    }
		});
		return events;
	}

}
