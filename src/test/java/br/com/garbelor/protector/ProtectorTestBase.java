/*
 * Sets up, for each test, a Protector wired to handlers that record every scanner and update
 * callback, and gives subclasses helpers that install packages into Robolectric's package manager,
 * write signatures straight into the database and place heuristic files where an update would.
 * createProtector runs before each test: it gives the host package a source file, builds the
 * default Protector and empties its base. clearBase empties it again afterwards, so rows and files
 * from one test never reach the next. The handlers append to scanEvents and updateMessages and
 * then call the onScanMessage and onUpdateMessage hooks, which subclasses override to act in the
 * middle of a run.
 */
package br.com.garbelor.protector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import br.com.garbelor.protector.android.AndroidApplicationContext;
import br.com.garbelor.protector.databaseconnection.SimpleSignatureDatabaseReaderFacade;
import br.com.garbelor.protector.databaseconnection.SimpleSignatureDatabaseWriterFacade;
import br.com.garbelor.protector.databaseconnection.dao.DatabaseConnector;
import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateMessage;
import br.com.garbelor.protector.databaseupdate.manager.UpdateManagerFactory;
import br.com.garbelor.protector.scanner.handler.ScannerHandler;
import br.com.garbelor.protector.scanner.handler.ScannerMessage;
import br.com.garbelor.protector.scanner.handler.ScannerStatusEnum;
import br.com.garbelor.protector.scanner.neuralnetwork.beans.BlacklistBean;
import br.com.garbelor.common.ProtectorHelper;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every test runs in the one Robolectric sandbox that loads ProtectorNative. */
@RunWith(RobolectricTestRunner.class)
public abstract class ProtectorTestBase {

    protected Application app;
    protected AndroidApplicationContext context;
    protected Protector protector;
    /**
     * Holds ScannerMessage and ScannerStatusEnum objects mixed in one list, in arrival order, so a
     * test can check how messages and statuses interleave.
     */
    protected final List<Object> scanEvents = new ArrayList<>();
    protected final List<DatabaseUpdateMessage> updateMessages = new ArrayList<>();

    /**
     * Records first and calls the hook second, so an override of onScanMessage already finds the
     * message in scanEvents.
     */
    protected ScannerHandler scannerHandler = new ScannerHandler() {
        @Override
        protected void handlerMessage(ScannerMessage sm) {
            scanEvents.add(sm);
            onScanMessage(sm);
        }

        @Override
        protected void handlerStatus(ScannerStatusEnum sse) {
            // Statuses only go into scanEvents; there is no hook for them.
            scanEvents.add(sse);
        }
    };

    /**
     * Same order as the scanner handler: the message is in updateMessages before onUpdateMessage
     * runs.
     */
    protected DatabaseUpdateHandler updateHandler = new DatabaseUpdateHandler() {
        @Override
        protected void handlerMessage(DatabaseUpdateMessage message) {
            updateMessages.add(message);
            onUpdateMessage(message);
        }
    };

    /**
     * Empty by default; ProtectorUpdateTest overrides the update hook to request a stop or start a
     * second update while one is running.
     */
    protected void onScanMessage(ScannerMessage message) {
    }

    protected void onUpdateMessage(DatabaseUpdateMessage message) {
    }

    @Before
    public void createProtector() throws Exception {
        app = RuntimeEnvironment.getApplication();
        context = new AndroidApplicationContext(app);
        // Robolectric gives the host application no package file, as every installed one has.
        PackageInfo host = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The file goes to cacheDir/<package>.apk through writeFile, the same path rule install
        // uses.
        host.applicationInfo.sourceDir = writeFile(app.getPackageName(), "host application");
        // ProtectorUpdateTest expects isUpdated on this default instance to throw
        // ServerConnectionException; tests that need a reachable server build their own Protector.
        protector = newProtector("http://127.0.0.1:9/version", "http://127.0.0.1:9");
        // Every test starts from an empty signature base and trusted list, whatever an earlier
        // test left in the database.
        protector.clearBaseAndWhiteListForTests();
    }

    @After
    public void clearBase() {
        protector.clearBaseAndWhiteListForTests();
    }

    /**
     * Every Protector built here shares the two recording handlers, so messages from any of them
     * land in the same lists.
     */
    protected Protector newProtector(String versionUrl, String baseUrl) {
        return new Protector(context, new UpdateServerInformationsBean(versionUrl, baseUrl), scannerHandler, updateHandler);
    }

    /** Installs a package whose file holds content and that declares the given permissions. */
    protected String install(String packageName, String content, String... permissions) throws Exception {
        String apk = writeFile(packageName, content);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk;
        // Only a path under the cache dir; nothing creates that directory.
        info.applicationInfo.dataDir = new File(app.getCacheDir(), packageName).getAbsolutePath();
        // With no permissions given, the array is empty, never null.
        info.permissions = new PermissionInfo[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            info.permissions[i] = new PermissionInfo();
            info.permissions[i].name = permissions[i];
        }
        // Registers the package with the shadow package manager, so lookups by name and
        // getInstalledPackages see it.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Returns the MD5 of the package file, which is the hash storeSignature expects. For
        // example, storeSignature(install("com.example.bad", "malware"), true) marks exactly that
        // file as malicious. Two packages with the same content get the same hash.
        return ProtectorHelper.computeMd5(apk);
    }

    protected String writeFile(String packageName, String content) throws java.io.IOException {
        // A second call for the same package name overwrites the earlier file.
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return apk.getAbsolutePath();
    }

    protected SQLiteDatabase database() {
        // Each call opens a new DatabaseConnector on protector.db in the app's database path.
        // writer() therefore holds two connectors: its own and the one inside its reader.
        return new DatabaseConnector(context, app.getDatabasePath("protector.db"), "").getDatabase();
    }

    protected SimpleSignatureDatabaseReaderFacade reader() {
        return new SimpleSignatureDatabaseReaderFacade(database());
    }

    protected SimpleSignatureDatabaseWriterFacade writer() {
        return new SimpleSignatureDatabaseWriterFacade(database(), reader());
    }

    /** Stores one signature under a new descriptor of version 1. */
    protected void storeSignature(String md5, boolean malicious) throws Exception {
        // The parents are saved before their children: first the descriptor, then the file, then
        // the signature. The writer refuses a signature file whose descriptor row does not exist,
        // as ProtectorUpdateTest checks.
        SimpleSignatureDatabaseWriterFacade writer = writer();
        DescriptorEntity descriptor = new DescriptorEntity();
        // Each call adds a new descriptor and a new file row, even when earlier ones exist.
        // isUpdated compares the server's version with this 1.
        descriptor.setVersion(1);
        writer.saveDescriptor(descriptor);
        SignatureFileEntity file = new SignatureFileEntity();
        file.setName("test.db");
        file.setDescriptor(descriptor);
        writer.saveSignatureFile(file);
        SignatureEntity signature = new SignatureEntity();
        signature.setHash(md5);
        signature.setMalicious(malicious);
        signature.setSignaturesFile(file);
        writer.saveSignature(signature);
    }

    /** A key pair of the test's own: the one built into UpdateManagerFactory has no private key here. */
    protected static KeyPair testKeys() throws Exception {
        // Each call generates a fresh pair. Files must be signed with the private half, and
        // UpdateManager given the public half, of the same call's result.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The zip secret UpdateManagerFactory hands to the decompressors. */
    protected static String zipSecret() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails every
        // test that calls this.
        Field field = UpdateManagerFactory.class.getDeclaredField("secret");
        field.setAccessible(true);
        // The target is null because the field is static.
        return (String) field.get(null);
    }

    protected static BlacklistBean blacklist(String... permissions) {
        BlacklistBean blacklist = new BlacklistBean();
        blacklist.setPermissions(permissions);
        return blacklist;
    }

    /** A FANN network of one input: about 1 when the input is 1, about 0 when it is 0. */
    protected static String heuristicNetwork() throws Exception {
        // The resource is read from the root of the test classpath. If heuristic.net is absent,
        // getResourceAsStream returns null and readAllBytes throws NullPointerException.
        try (InputStream input = ProtectorTestBase.class.getResourceAsStream("/heuristic.net")) {
            return new String(input.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    /** Puts blacklist.nn and heuristic.nn in the files dir, as an update does. */
    protected void installHeuristic(String... blacklistedPermissions) throws Exception {
        // blacklist.nn holds the blacklist as Gson JSON, and heuristic.nn holds the network text
        // unchanged. clearBaseAndWhiteListForTests deletes both files.
        Files.write(new File(app.getFilesDir(), "blacklist.nn").toPath(),
                new Gson().toJson(blacklist(blacklistedPermissions)).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(app.getFilesDir(), "heuristic.nn").toPath(), heuristicNetwork().getBytes(StandardCharsets.US_ASCII));
    }

    protected int count(String table) {
        // count(*) always yields exactly one row, even for an empty table, so moveToFirst succeeds
        // and 0 is read back. The table name is inserted unquoted.
        android.database.Cursor cursor = database().query(table, new String[] {"count(*)"}, null, null, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
