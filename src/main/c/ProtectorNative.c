/*
 * ProtectorNative: the native methods of ProtectorCore, Checksum and ScanManager.
 * The heuristic runs the trained network with FANN (libfann, float build).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <floatfann.h>

#define DATABASE_FILE "protector.db"
#define DATABASE_PASSWORD "protector-database"

static jobject enumValue(JNIEnv *env, const char *enumClass, const char *name)
{
    char signature[128];
    jclass cls = (*env)->FindClass(env, enumClass);
    snprintf(signature, sizeof(signature), "L%s;", enumClass);
    return (*env)->GetStaticObjectField(env, cls, (*env)->GetStaticFieldID(env, cls, name, signature));
}

/* Sets the single property of a ClassificationBean or AnalyzerBean. */
static jobject newBean(JNIEnv *env, const char *beanClass, const char *setter, const char *enumClass, const char *name)
{
    char signature[128];
    jclass cls = (*env)->FindClass(env, beanClass);
    jobject bean = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    snprintf(signature, sizeof(signature), "(L%s;)V", enumClass);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, cls, setter, signature), enumValue(env, enumClass, name));
    return bean;
}

JNIEXPORT jobject JNICALL Java_br_com_garbelor_protector_ProtectorCore_getDatabaseConnector(JNIEnv *env, jclass caller,
        jobject context, jobject databaseFolder)
{
    jclass fileClass = (*env)->FindClass(env, "java/io/File");
    jobject databaseFile = (*env)->NewObject(env, fileClass,
            (*env)->GetMethodID(env, fileClass, "<init>", "(Ljava/io/File;Ljava/lang/String;)V"),
            databaseFolder, (*env)->NewStringUTF(env, DATABASE_FILE));
    jclass connectorClass = (*env)->FindClass(env, "br/com/garbelor/protector/databaseconnection/dao/DatabaseConnector");
    jmethodID constructor = (*env)->GetMethodID(env, connectorClass, "<init>",
            "(Lbr/com/garbelor/protector/android/IApplicationContext;Ljava/io/File;Ljava/lang/String;)V");
    return (*env)->NewObject(env, connectorClass, constructor, context, databaseFile,
            (*env)->NewStringUTF(env, DATABASE_PASSWORD));
}

/* The same hex text as ProtectorHelper.computeMd5; an IOException reaches the caller. */
JNIEXPORT jstring JNICALL Java_br_com_garbelor_protector_utils_Checksum_getFileMD5(JNIEnv *env, jobject checksum, jstring path)
{
    jclass helper = (*env)->FindClass(env, "br/com/garbelor/common/ProtectorHelper");
    jmethodID computeMd5 = (*env)->GetStaticMethodID(env, helper, "computeMd5", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, helper, computeMd5, path);
}

/* Runs the trained network on the package's metrics: 1 SUSPECT, 0 CLEAN, -1 not usable. */
static int heuristic(JNIEnv *env, jobject context, jobject packageInfo)
{
    jclass setupClass = (*env)->FindClass(env, "br/com/garbelor/protector/scanner/neuralnetwork/NeuralNetworkSetup");
    jobject setup = (*env)->NewObject(env, setupClass,
            (*env)->GetMethodID(env, setupClass, "<init>",
                    "(Lbr/com/garbelor/protector/android/IApplicationContext;Ljava/lang/String;Ljava/lang/String;)V"),
            context, (*env)->NewStringUTF(env, "heuristic.nn"), (*env)->NewStringUTF(env, "blacklist.nn"));
    jstring networkPath = (jstring) (*env)->CallObjectMethod(env, setup,
            (*env)->GetMethodID(env, setupClass, "getTrainedNetworkPath", "()Ljava/lang/String;"));
    jobject blacklistFile = (*env)->CallObjectMethod(env, setup,
            (*env)->GetMethodID(env, setupClass, "getBlacklistFile", "()Ljava/io/File;"));
    if (networkPath == NULL || blacklistFile == NULL) {
        return -1;
    }

    jclass factory = (*env)->FindClass(env, "br/com/garbelor/protector/scanner/neuralnetwork/NeuralNetworkMetricsExtractorFactory");
    jobject extractor = (*env)->CallStaticObjectMethod(env, factory,
            (*env)->GetStaticMethodID(env, factory, "build",
                    "(Lbr/com/garbelor/protector/scanner/neuralnetwork/MetricsExtractorTypeEnum;Ljava/io/File;)Lbr/com/garbelor/protector/scanner/neuralnetwork/IMetricsExtractor;"),
            enumValue(env, "br/com/garbelor/protector/scanner/neuralnetwork/MetricsExtractorTypeEnum", "GENERAL_METRICS_EXTRACTOR"),
            blacklistFile);
    if (extractor == NULL) {
        return -1;
    }
    jclass extractorClass = (*env)->FindClass(env, "br/com/garbelor/protector/scanner/neuralnetwork/IMetricsExtractor");
    jintArray metrics = (jintArray) (*env)->CallObjectMethod(env, extractor,
            (*env)->GetMethodID(env, extractorClass, "extractMetricsFromPackageInfo", "(Landroid/content/pm/PackageInfo;)[I"),
            packageInfo);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }

    const char *path = (*env)->GetStringUTFChars(env, networkPath, NULL);
    struct fann *network = fann_create_from_file(path);
    (*env)->ReleaseStringUTFChars(env, networkPath, path);
    if (network == NULL) {
        return -1;
    }

    int result = -1;
    jsize length = (*env)->GetArrayLength(env, metrics);
    if (fann_get_num_input(network) == (unsigned int) length) {
        fann_type *input = malloc(sizeof(fann_type) * (length > 0 ? length : 1));
        jint *values = (*env)->GetIntArrayElements(env, metrics, NULL);
        for (jsize i = 0; i < length; i++) {
            input[i] = (fann_type) values[i];
        }
        (*env)->ReleaseIntArrayElements(env, metrics, values, JNI_ABORT);
        result = fann_run(network, input)[0] >= 0.5f ? 1 : 0;
        free(input);
    }
    fann_destroy(network);
    return result;
}

JNIEXPORT jobject JNICALL Java_br_com_garbelor_protector_scanner_managers_ScanManager_scanPackage(JNIEnv *env, jobject scanManager,
        jobject context, jobject packageInfo, jobject readerFacade)
{
    static const char *CLASSIFICATION = "br/com/garbelor/protector/scanner/beans/ClassificationEnum";
    static const char *ANALYZER = "br/com/garbelor/protector/scanner/beans/AnalyzerEnum";

    jclass packageInfoClass = (*env)->FindClass(env, "android/content/pm/PackageInfo");
    jobject applicationInfo = (*env)->GetObjectField(env, packageInfo,
            (*env)->GetFieldID(env, packageInfoClass, "applicationInfo", "Landroid/content/pm/ApplicationInfo;"));
    jclass applicationInfoClass = (*env)->FindClass(env, "android/content/pm/ApplicationInfo");
    jobject sourceDir = (*env)->GetObjectField(env, applicationInfo,
            (*env)->GetFieldID(env, applicationInfoClass, "sourceDir", "Ljava/lang/String;"));

    jstring md5 = Java_br_com_garbelor_protector_utils_Checksum_getFileMD5(env, NULL, sourceDir);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    jclass readerClass = (*env)->FindClass(env, "br/com/garbelor/protector/databaseconnection/ISignatureDatabaseReaderFacade");
    jobject signature = (*env)->CallObjectMethod(env, readerFacade,
            (*env)->GetMethodID(env, readerClass, "getSignatureFromHash",
                    "(Ljava/lang/String;)Lbr/com/garbelor/protector/databaseconnection/entities/SignatureEntity;"),
            md5);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    const char *classification = "CLEAN";
    const char *analyzer = "SIGNATURE";
    if (signature != NULL) {
        jclass signatureClass = (*env)->FindClass(env, "br/com/garbelor/protector/databaseconnection/entities/SignatureEntity");
        if ((*env)->CallBooleanMethod(env, signature, (*env)->GetMethodID(env, signatureClass, "isMalicious", "()Z"))) {
            classification = "MALICIOUS";
        }
    } else {
        int suspect = heuristic(env, context, packageInfo);
        if ((*env)->ExceptionCheck(env)) {
            return NULL;
        }
        if (suspect >= 0) {
            analyzer = "NEURAL_NETWORK";
            classification = suspect ? "SUSPECT" : "CLEAN";
        }
    }

    jobject classificationBean = newBean(env, "br/com/garbelor/protector/scanner/beans/ClassificationBean",
            "setClassification", CLASSIFICATION, classification);
    jobject analyzerBean = newBean(env, "br/com/garbelor/protector/scanner/beans/AnalyzerBean",
            "setAnalyzer", ANALYZER, analyzer);
    jclass resultClass = (*env)->FindClass(env, "br/com/garbelor/protector/scanner/beans/PackageInfoClassificationBean");
    return (*env)->NewObject(env, resultClass,
            (*env)->GetMethodID(env, resultClass, "<init>",
                    "(Landroid/content/pm/ApplicationInfo;Lbr/com/garbelor/protector/scanner/beans/ClassificationBean;Lbr/com/garbelor/protector/scanner/beans/AnalyzerBean;)V"),
            applicationInfo, classificationBean, analyzerBean);
}
