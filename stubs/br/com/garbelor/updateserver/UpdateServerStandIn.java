/*
 * Stand-in for the signature update server, which can't be had here. publish() writes what the
 * server serves into a folder (the version, the zipped and signed descriptor, signature files,
 * blacklist and heuristic network); start() serves only that folder over HTTP on 127.0.0.1.
 */
package br.com.garbelor.updateserver;

import br.com.garbelor.common.ProtectorHelper;
import br.com.garbelor.protector.scanner.neuralnetwork.beans.BlacklistBean;
import br.com.garbelor.zip.ZipArchiver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Map;

public final class UpdateServerStandIn {

    public static final String BLACKLIST = "blacklist";
    public static final String HEURISTIC = "heuristic";

    private final HttpServer server;

    /**
     * Writes version, descriptor, one zip per signature file (name to MD5 hex and malicious flag),
     * blacklist and heuristic into folder, each zip encrypted with zipSecret and each file signed
     * with key.
     */
    public static void publish(File folder, int version, Map<String, Map<String, Boolean>> signatureFiles,
            BlacklistBean blacklist, String heuristicNetwork, String zipSecret, PrivateKey key)
            throws IOException, GeneralSecurityException {
        folder.mkdirs();
        Files.write(new File(folder, "version").toPath(), String.valueOf(version).getBytes(StandardCharsets.US_ASCII));

        JsonObject descriptor = new JsonObject();
        descriptor.addProperty("version", version);
        descriptor.add("files", new Gson().toJsonTree(signatureFiles.keySet()));
        descriptor.addProperty("blacklistFile", BLACKLIST);
        descriptor.addProperty("heuristicFile", HEURISTIC);
        publishFile(folder, "descriptor", "descriptor", descriptor.toString().getBytes(StandardCharsets.UTF_8), zipSecret, key);

        for (Map.Entry<String, Map<String, Boolean>> file : signatureFiles.entrySet()) {
            byte[] records = new byte[17 * file.getValue().size()];
            int offset = 0;
            for (Map.Entry<String, Boolean> signature : file.getValue().entrySet()) {
                for (int i = 0; i < 16; i++) {
                    records[offset + i] = (byte) Integer.parseInt(signature.getKey().substring(2 * i, 2 * i + 2), 16);
                }
                records[offset + 16] = (byte) (signature.getValue() ? 1 : 0);
                offset += 17;
            }
            publishFile(folder, file.getKey(), file.getKey(), records, zipSecret, key);
        }

        publishFile(folder, BLACKLIST, "blacklist", new Gson().toJson(blacklist).getBytes(StandardCharsets.UTF_8), zipSecret, key);
        publishFile(folder, HEURISTIC, "heuristic", heuristicNetwork.getBytes(StandardCharsets.US_ASCII), zipSecret, key);
    }

    /** The zip holds baseName.db (or .nn for the heuristic files) and baseName.sig. */
    private static void publishFile(File folder, String zipName, String baseName, byte[] content, String zipSecret, PrivateKey key)
            throws IOException, GeneralSecurityException {
        File staging = Files.createTempDirectory("update-server").toFile();
        String extension = (BLACKLIST.equals(baseName) || HEURISTIC.equals(baseName)) ? ".nn" : ".db";
        File data = new File(staging, baseName + extension);
        File sig = new File(staging, baseName + ".sig");
        Files.write(data.toPath(), content);

        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(ProtectorHelper.md5Hex(content).getBytes());
        Files.write(sig.toPath(), signer.sign());

        File zip = new File(folder, zipName);
        zip.delete();
        ZipArchiver archiver = new ZipArchiver();
        if (!archiver.compress(data, zip, zipSecret) || !archiver.compress(sig, zip, zipSecret)) {
            throw new IOException("Could not zip " + zipName);
        }
        data.delete();
        sig.delete();
        staging.delete();
    }

    /** Serves folder on 127.0.0.1 at port, 0 for any free one. */
    public UpdateServerStandIn(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean published = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
            byte[] body = published ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(published ? 200 : 404, published ? body.length : -1);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
    }

    /** The base URL; the version is at baseUrl() + "/version". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
