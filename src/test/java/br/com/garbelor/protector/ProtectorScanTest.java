/*
 * Tests scanning. A fresh Protector must create the database empty. Packages are classified by
 * signature and by the heuristic. Full-device scans must report progress and refuse a nested scan,
 * and a stop must cut the scan short. onScanMessage runs for every progress message of a scan. It
 * can stop the scan, and it always tries to start a second scan so the refusal can be recorded.
 * scanEvents holds the statuses and messages in arrival order.
 */
package br.com.garbelor.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.ScanDeviceIsRunningException;
import br.com.garbelor.protector.scanner.beans.AnalyzerEnum;
import br.com.garbelor.protector.scanner.beans.ClassificationEnum;
import br.com.garbelor.protector.scanner.beans.PackageInfoClassificationBean;
import br.com.garbelor.protector.scanner.handler.ScannerMessage;
import br.com.garbelor.protector.scanner.handler.ScannerStatusEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProtectorScanTest extends ProtectorTestBase {

    /**
     * Set only by the stop test, so that the first message stops the scan.
     */
    private boolean stopOnFirstMessage;
    /**
     * Holds the exception from the nested scan attempt. Each message overwrites it.
     */
    private Exception nestedScanError;

    @Override
    protected void onScanMessage(ScannerMessage message) {
        if (stopOnFirstMessage) {
            scannerHandler.stop();
        }
        // A scan started from inside a progress callback must throw ScanDeviceIsRunningException,
        // because the outer scan is still running.
        try {
            protector.scanDevice();
        } catch (ScanDeviceIsRunningException e) {
            nestedScanError = e;
        }
    }

    @Test
    public void createsTheDatabaseEmpty() {
        android.database.Cursor tables = database().query("sqlite_master", new String[] {"name"}, "type = ?", new String[] {"table"},
                null, null, null);
        List<String> names = new ArrayList<>();
        while (tables.moveToNext()) {
            names.add(tables.getString(0));
        }
        tables.close();
        // containsAll tolerates tables that Android's SQLite adds on its own, such as
        // android_metadata.
        assertTrue(names.containsAll(Arrays.asList("descriptors", "signatures_files", "signatures", "events", "trusted", "libconfig")));
        assertEquals(0, protector.getDatabaseVersion());
        assertTrue(protector.isBaseEmpty());

        try {
            // An empty first URL makes construction throw InvalidParameterException.
            newProtector("", "http://127.0.0.1:9");
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void scanPackageClassifiesBySignature() throws Exception {
        storeSignature(install("com.example.bad", "malware"), true);
        storeSignature(install("com.example.good", "fine app"), false);

        PackageInfoClassificationBean bad = protector.scanPackage("com.example.bad");
        assertEquals(ClassificationEnum.MALICIOUS, bad.getClassificationBean().getClassification());
        assertEquals(AnalyzerEnum.SIGNATURE, bad.getAnalyzerBean().getAnalyzer());
        PackageInfoClassificationBean good = protector.scanPackage("com.example.good");
        assertEquals(ClassificationEnum.CLEAN, good.getClassificationBean().getClassification());

        // Only the malicious result left an event, still waiting to be sent. The clean result left
        // none.
        List<EventEntity> events = reader().getEventsNotSent();
        assertEquals(1, events.size());
        assertEquals("com.example.bad", events.get(0).getPackageName());
        assertEquals(EventEntity.EventSenderStateEnum.WAITING, events.get(0).getSenderState());

        // A package that is not installed gives null instead of an exception, while a null name
        // throws.
        assertNull(protector.scanPackage("com.example.missing"));
        try {
            protector.scanPackage(null);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void scanDeviceReportsEveryPackage() throws Exception {
        storeSignature(install("com.example.bad", "malware"), true);
        install("com.example.good", "fine app");

        List<PackageInfoClassificationBean> result = protector.scanDevice();

        // Every package the host reports as installed, not only the two added here, must get a
        // result.
        int installed = app.getPackageManager().getInstalledPackages(0).size();
        assertEquals(installed, result.size());
        assertEquals(ScannerStatusEnum.SCANNING, scanEvents.get(0));
        assertEquals(ScannerStatusEnum.FINISHED, scanEvents.get(scanEvents.size() - 1));
        // The entry before FINISHED is the last progress message. Its counts equal the number
        // installed, with the one stored malicious hash found.
        ScannerMessage last = (ScannerMessage) scanEvents.get(scanEvents.size() - 2);
        assertEquals(installed, (int) last.getTotalOfPackagesAlreadyAnalyzed());
        assertEquals(installed, (int) last.getTotalOfPackagesToBeAnalyzed());
        assertEquals(1, (int) last.getTotalMaliciousFound());
        // Proves that the nested attempt made from onScanMessage was refused.
        assertTrue(nestedScanError instanceof ScanDeviceIsRunningException);
    }

    @Test
    public void stopDuringScanReportsStopped() throws Exception {
        install("com.example.one", "one");
        install("com.example.two", "two");
        stopOnFirstMessage = true;

        List<PackageInfoClassificationBean> result = protector.scanDevice();

        // Stopping on the first message leaves one analysed package. The events are SCANNING, that
        // one message and STOPPED. Using scanEvents.get(1) as its own expected value checks only
        // the message's position.
        assertEquals(1, result.size());
        assertEquals(Arrays.asList(ScannerStatusEnum.SCANNING, scanEvents.get(1), ScannerStatusEnum.STOPPED), scanEvents);
    }

    @Test
    public void heuristicFlagsBlacklistedPermission() throws Exception {
        // One permission becomes the heuristic input. The app requesting it is SUSPECT, and the
        // other is CLEAN. Both verdicts come from the NEURAL_NETWORK analyzer.
        installHeuristic("com.example.permission.SEND_SMS");
        install("com.example.sms", "sms app", "com.example.permission.SEND_SMS");
        install("com.example.plain", "plain app", "com.example.permission.OTHER");

        PackageInfoClassificationBean suspect = protector.scanPackage("com.example.sms");
        assertEquals(ClassificationEnum.SUSPECT, suspect.getClassificationBean().getClassification());
        assertEquals(AnalyzerEnum.NEURAL_NETWORK, suspect.getAnalyzerBean().getAnalyzer());
        PackageInfoClassificationBean plain = protector.scanPackage("com.example.plain");
        assertEquals(ClassificationEnum.CLEAN, plain.getClassificationBean().getClassification());
        assertEquals(AnalyzerEnum.NEURAL_NETWORK, plain.getAnalyzerBean().getAnalyzer());

        // Only the suspect result left an unsent event.
        List<EventEntity> events = reader().getEventsNotSent();
        assertEquals(1, events.size());
        assertEquals(ClassificationEnum.SUSPECT, events.get(0).getClassification());
    }
}
