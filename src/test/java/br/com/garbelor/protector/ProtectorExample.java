/*
 * Runnable walkthrough of the library as an app would use it, with Robolectric as the host. It
 * publishes a version-1 database to a folder, serves that folder over HTTP and installs two
 * packages. It then builds a Protector pointed at the server, prints the database version and
 * update state, scans the device, trusts one package and prints the trusted list. The server is
 * stopped at the end.
 */
package br.com.garbelor.protector;

import br.com.garbelor.protector.android.AndroidApplicationContext;
import br.com.garbelor.protector.scanner.beans.PackageInfoClassificationBean;
import br.com.garbelor.updateserver.UpdateServerStandIn;

import java.io.File;
import java.util.Map;

import org.junit.Test;

/**
 * The library as an app calls it, with Robolectric as the host: run with
 * {@code mvn -q test -Dtest=ProtectorExample}.
 */
public class ProtectorExample extends ProtectorTestBase {

    @Test
    public void run() throws Exception {
        // The host's part: an update server with a small published database, and two installed packages.
        File folder = new File(app.getCacheDir(), "server");
        // One hash is marked malicious and one permission goes on the blacklist. The files are
        // signed with the test private key.
        UpdateServerStandIn.publish(folder, 1, Map.of("signatures", Map.of("0123456789abcdef0123456789abcdef", true)),
                blacklist("android.permission.SEND_SMS"), heuristicNetwork(), zipSecret(), testKeys().getPrivate());
        UpdateServerStandIn server = new UpdateServerStandIn(folder, 0);
        install("com.example.notes", "notes");
        install("com.example.game", "game");

        // The first URL is the version endpoint and the second is the base URL of the published
        // files.
        Protector protector = new Protector(new AndroidApplicationContext(app),
                new UpdateServerInformationsBean(server.baseUrl() + "/version", server.baseUrl()), null, null);
        System.out.println("database version " + protector.getDatabaseVersion() + ", updated: " + protector.isUpdated());

        for (PackageInfoClassificationBean result : protector.scanDevice()) {
            System.out.println(result.getApplicationInfo().packageName + ": " + result.getClassificationBean().getClassification()
                    + " by " + result.getAnalyzerBean().getAnalyzer());
        }

        // Trusting by name works only because this package was installed above.
        protector.addPackageToTrustedList("com.example.notes");
        System.out.println("trusted: " + protector.listInstalledPackagesFromTrustedList());
        server.stop();
    }
}
