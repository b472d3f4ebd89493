/*
 * Drives database updates end to end against an UpdateServerStandIn serving files from a cache
 * folder, and checks the signature-database rules the installer depends on. Each test gets a fresh
 * RSA key pair, the zip secret read from UpdateManagerFactory, and a server on that folder.
 * publish writes a version's signature files, blacklist and heuristic network into the folder,
 * signed with the private key. The Protector's own manager rejects those signatures, so full
 * installs go through managerWithTestKey instead, while update through a Protector is expected to
 * fail. The onUpdateMessage override lets a test stop an update, or start a second one, when a
 * chosen status arrives.
 */
package br.com.garbelor.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.garbelor.protector.databaseconnection.dao.SignatureDao;
import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseconnection.exceptions.InvalidEntityException;
import br.com.garbelor.protector.databaseupdate.exception.DatabaseUpdateAlreadyStartedException;
import br.com.garbelor.protector.databaseupdate.exception.InvalidDataSourceException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateMessage;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateStatusEnum;
import br.com.garbelor.protector.databaseupdate.manager.UpdateManager;
import br.com.garbelor.protector.databaseupdate.processors.DescriptorInstaller;
import br.com.garbelor.protector.exceptions.ServerConnectionException;
import br.com.garbelor.protector.serverconnection.HttpServerConnection;
import br.com.garbelor.updateserver.UpdateServerStandIn;
import br.com.garbelor.zip.ZipArchiver;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProtectorUpdateTest extends ProtectorTestBase {

    /**
     * Two fixed 32-hex-digit hashes, the length of an MD5 hex string. publish lists BAD as
     * malicious in sig1 and GOOD as clean in sig2.
     */
    private static final String BAD = "0123456789abcdef0123456789abcdef";
    private static final String GOOD = "fedcba9876543210fedcba9876543210";

    private File folder;
    private UpdateServerStandIn server;
    private KeyPair keys;
    private String secret;
    /**
     * The status at which onUpdateMessage asks the handler to stop. It stays null in tests that
     * don't set it.
     */
    private DatabaseUpdateStatusEnum stopAt;
    /**
     * The status at which onUpdateMessage records isDatabaseUpdateRunning and then calls
     * protector.update() once more, inside the running update.
     */
    private DatabaseUpdateStatusEnum updateAgainAt;
    /**
     * Gets the running flag first, then any exception thrown by that nested update call.
     */
    private final List<Object> whileRunning = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        folder = new File(app.getCacheDir(), "server");
        keys = testKeys();
        secret = zipSecret();
        // The server is running before any publish, and publish can rewrite the folder while it
        // runs; isUpdatedComparesTheServerVersion republishes mid-test.
        server = new UpdateServerStandIn(folder, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Override
    protected void onUpdateMessage(DatabaseUpdateMessage message) {
        // The stop is requested from inside the callback, so the update sees it while it is still
        // running.
        if (message.getStatus() == stopAt) {
            updateHandler.requestToStopToUpdate();
        }
        if (message.getStatus() == updateAgainAt) {
            whileRunning.add(protector.isDatabaseUpdateRunning());
            try {
                // This call is nested in the first update's callback.
                // updateInstallsSignaturesAndHeuristic expects it to throw
                // DatabaseUpdateAlreadyStartedException.
                protector.update();
            } catch (Exception e) {
                whileRunning.add(e);
            }
        }
    }

    private void publish(int version) throws Exception {
        // LinkedHashMap keeps sig2 before sig1 in publishing order. Each entry maps a file name to
        // hash → malicious.
        Map<String, Map<String, Boolean>> files = new LinkedHashMap<>();
        files.put("sig2", Map.of(GOOD, false));
        files.put("sig1", Map.of(BAD, true));
        UpdateServerStandIn.publish(folder, version, files, blacklist("com.example.permission.SEND_SMS"), heuristicNetwork(), secret,
                keys.getPrivate());
    }

    private Protector serverProtector() {
        // Unlike the base instance, this Protector reaches the server. It still checks signatures
        // with the key built into UpdateManagerFactory.
        return newProtector(server.baseUrl() + "/version", server.baseUrl());
    }

    private UpdateManager managerWithTestKey() {
        // Built directly so it can take keys.getPublic(), which matches what publish signed. It
        // shares updateHandler, so its messages still reach updateMessages and the hooks.
        return new UpdateManager(new HttpServerConnection(), server.baseUrl() + "/version", server.baseUrl(), reader(), writer(), context,
                secret, keys.getPublic(), updateHandler);
    }

    private List<DatabaseUpdateStatusEnum> statuses() {
        List<DatabaseUpdateStatusEnum> statuses = new ArrayList<>();
        for (DatabaseUpdateMessage message : updateMessages) {
            statuses.add(message.getStatus());
        }
        return statuses;
    }

    @Test
    public void isUpdatedComparesTheServerVersion() throws Exception {
        // Gives isUpdated a stored version to compare against: descriptor version 1.
        storeSignature(GOOD, false);
        Protector protector = serverProtector();
        publish(1);
        // Server version 1 equals stored version 1, so the base counts as updated.
        assertTrue(protector.isUpdated());
        assertEquals(DatabaseUpdateStatusEnum.IS_UPDATED, updateMessages.get(updateMessages.size() - 1).getStatus());

        publish(2);
        // Server version 2 is above stored version 1, so the base is out of date.
        assertFalse(protector.isUpdated());
        assertEquals(DatabaseUpdateStatusEnum.IS_NOT_UPDATED, updateMessages.get(updateMessages.size() - 1).getStatus());

        // Text that is not a number in the version file must surface as
        // InvalidDataSourceException, not as a connection error.
        Files.write(new File(folder, "version").toPath(), "two".getBytes());
        try {
            protector.isUpdated();
            fail();
        } catch (InvalidDataSourceException expected) {
        }

        try {
            // The base class's default instance; its server connection fails, so
            // ServerConnectionException is expected instead.
            this.protector.isUpdated();
            fail();
        } catch (ServerConnectionException expected) {
        }
    }

    @Test
    public void updateThroughProtectorStopsAtTheSignatureCheck() throws Exception {
        publish(2);
        try {
            // These files were signed with the test's key, not the one in UpdateManagerFactory, so
            // the update stops at descriptor.db.
            serverProtector().update();
            fail();
        } catch (InvalidDataSourceException e) {
            assertTrue(e.getMessage().contains("descriptor.db"));
        }
        assertEquals(DatabaseUpdateStatusEnum.ERROR, updateMessages.get(updateMessages.size() - 1).getStatus());
        // The failed update leaves nothing installed.
        assertTrue(protector.isBaseEmpty());
    }

    @Test
    public void updateInstallsSignaturesAndHeuristic() throws Exception {
        publish(2);
        // The nested update starts while the first is loading its descriptor.
        updateAgainAt = DatabaseUpdateStatusEnum.LOADING_DESCRIPTOR;

        assertTrue(managerWithTestKey().update());

        List<DatabaseUpdateStatusEnum> statuses = statuses();
        // indexOf gives the first occurrence, so these asserts check the order in which each phase
        // first appears.
        assertTrue(statuses.indexOf(DatabaseUpdateStatusEnum.LOADING_DESCRIPTOR) < statuses.indexOf(DatabaseUpdateStatusEnum.LOADING_FILES));
        assertTrue(statuses.indexOf(DatabaseUpdateStatusEnum.LOADING_FILES) < statuses.indexOf(DatabaseUpdateStatusEnum.INSTALLING_DATABASE_FILES));
        assertEquals(DatabaseUpdateStatusEnum.FINISHED, statuses.get(statuses.size() - 1));
        // The stored version now equals the version passed to publish.
        assertEquals(2, protector.getDatabaseVersion());
        assertFalse(protector.isBaseEmpty());
        assertTrue(reader().getSignatureFromHash(BAD).isMalicious());
        assertFalse(reader().getSignatureFromHash(GOOD).isMalicious());
        assertTrue(new File(app.getFilesDir(), "blacklist.nn").exists());
        assertTrue(new File(app.getFilesDir(), "heuristic.nn").exists());
        // whileRunning[0] is the flag seen mid-update, and [1] is the exception from the nested
        // update() call.
        assertEquals(Boolean.TRUE, whileRunning.get(0));
        assertTrue(whileRunning.get(1) instanceof DatabaseUpdateAlreadyStartedException);
        // The running flag is cleared once update() has returned.
        assertFalse(protector.isDatabaseUpdateRunning());
    }

    @Test
    public void tamperedFileIsRefused() throws Exception {
        publish(2);
        // Rebuilds sig2 with the original .sig but different .db content, encrypted with the same
        // secret, so only the signature check can catch the change.
        ZipArchiver zip = new ZipArchiver();
        File zipped = new File(folder, "sig2");
        File content = new File(app.getCacheDir(), "tampered");
        assertTrue(zip.extract(zipped, content, secret));
        Files.write(new File(content, "sig2.db").toPath(), BAD.getBytes());
        // The archive is deleted before the two compress calls put sig2.db and sig2.sig back at
        // the same path.
        zipped.delete();
        zip.compress(new File(content, "sig2.db"), zipped, secret);
        zip.compress(new File(content, "sig2.sig"), zipped, secret);

        try {
            managerWithTestKey().update();
            fail();
        } catch (InvalidDataSourceException e) {
            // The exact message names the file that failed the check.
            assertEquals("sig2.db is invalid!", e.getMessage());
        }
        assertTrue(protector.isBaseEmpty());
    }

    @Test
    public void zipArchiverEncryptsWithAesAndKeepsWhatTheFolderHeld() throws Exception {
        publish(2);
        File zipped = new File(folder, "sig2");
        // Every entry in a published archive must be AES-encrypted.
        for (Object header : new ZipFile(zipped).getFileHeaders()) {
            assertEquals(Zip4jConstants.ENC_METHOD_AES, ((FileHeader) header).getEncryptionMethod());
        }
        File target = new File(app.getCacheDir(), "target");
        File kept = new File(target, "kept.txt");
        // target already holds kept.txt, so the final assert shows that failed extractions leave
        // existing files in place.
        target.mkdirs();
        Files.write(kept.toPath(), "kept".getBytes());
        File corrupt = new File(folder, "corrupt");
        Files.write(corrupt.toPath(), "not a zip".getBytes());

        ZipArchiver zip = new ZipArchiver();
        // A wrong password makes extract return false rather than throw.
        assertFalse(zip.extract(zipped, target, "wrong password"));
        // The two-argument extract also returns false on a file that is not a zip.
        assertFalse(zip.extract(corrupt, target));
        assertTrue(kept.exists());
    }

    @Test
    public void signatureDatabaseRefusesOrphanFilesAndReadsMissingRowsAsNull() throws Exception {
        DescriptorEntity missing = new DescriptorEntity();
        // Id 99 was never saved, so the signature file points at a missing parent.
        missing.setId(99);
        SignatureFileEntity orphan = new SignatureFileEntity();
        orphan.setName("sig1.db");
        orphan.setDescriptor(missing);
        try {
            writer().saveSignatureFile(orphan);
            fail();
        } catch (InvalidEntityException expected) {
        }
        // The refused save left no row behind.
        assertEquals(0, count("signatures_files"));
        // Lookups of missing ids return null rather than throw.
        assertNull(reader().getSignatureFromId(99));
        assertNull(reader().getSignaturesFileFromId(99));
        assertNull(reader().getDescriptorFromId(99));

        storeSignature(GOOD, false);
        SignatureEntity unknown = new SignatureEntity();
        unknown.setHash(BAD);
        // Reuses GOOD's file so the row has a valid parent; malicious is never set.
        unknown.setSignaturesFile(reader().getSignatureFromHash(GOOD).getSignaturesFile());
        // Saved through SignatureDao directly; the installer test shows that the writer refuses a
        // signature without a malicious value.
        new SignatureDao(database()).save(unknown);
        // getMalicious returns null for a row saved without a value.
        assertNull(reader().getSignatureFromId(unknown.getId()).getMalicious());
    }

    @Test
    public void installerRunAgainAfterAFailedInsertInstallsEverySignature() throws Exception {
        // Builds the descriptor → file → signatures tree in memory only; the installer saves all
        // of it.
        DescriptorEntity descriptor = new DescriptorEntity();
        descriptor.setVersion(2);
        SignatureFileEntity file = new SignatureFileEntity();
        file.setName("sig1.db");
        file.setDescriptor(descriptor);
        descriptor.addSignatureFileEntity(file);
        SignatureEntity saved = new SignatureEntity();
        saved.setHash(GOOD);
        saved.setMalicious(false);
        saved.setSignaturesFile(file);
        file.addSignatureEntity(saved);
        SignatureEntity unknown = new SignatureEntity();
        unknown.setHash(BAD);
        unknown.setSignaturesFile(file);
        file.addSignatureEntity(unknown);
        DescriptorInstaller installer = new DescriptorInstaller(updateHandler, descriptor, writer());
        try {
            // BAD has no malicious value, so the writer throws InvalidEntityException. The count
            // of 0 shows that GOOD, which is valid, was not left in signatures either.
            installer.run();
            fail();
        } catch (InvalidEntityException expected) {
        }
        assertEquals(0, count("signatures"));

        unknown.setMalicious(true);
        // The same installer, run again after the value is set, installs both rows; a failed run
        // leaves nothing that blocks a retry.
        assertTrue(installer.run());
        assertEquals(2, count("signatures"));
    }

    @Test
    public void stopRequestEndsTheUpdate() throws Exception {
        publish(2);
        // The stop request is made once files start loading, after the descriptor phase.
        stopAt = DatabaseUpdateStatusEnum.LOADING_FILES;

        // update returns false when it was stopped, not true.
        assertFalse(managerWithTestKey().update());

        assertEquals(DatabaseUpdateStatusEnum.STOPPED, updateMessages.get(updateMessages.size() - 1).getStatus());
        assertTrue(protector.isBaseEmpty());
    }

    @Test
    public void clearBaseLeavesOnlyTheLibraryConfiguration() throws Exception {
        // install returns the file's MD5, so the stored malicious signature matches
        // com.example.bad exactly.
        storeSignature(install("com.example.bad", "malware"), true);
        install("com.example.good", "fine app");
        protector.scanPackage("com.example.bad");
        protector.addPackageToTrustedList("com.example.good");
        installHeuristic("com.example.permission.SEND_SMS");

        protector.clearBaseAndWhiteListForTests();

        // The three signature tables, events and trusted must all be empty.
        for (String table : new String[] {"descriptors", "signatures_files", "signatures", "events", "trusted"}) {
            assertEquals(table, 0, count(table));
        }
        // libconfig keeps its rows, so the library configuration survives the clear.
        assertTrue(count("libconfig") > 0);
        assertFalse(new File(app.getFilesDir(), "blacklist.nn").exists());
        assertFalse(new File(app.getFilesDir(), "heuristic.nn").exists());
    }
}
