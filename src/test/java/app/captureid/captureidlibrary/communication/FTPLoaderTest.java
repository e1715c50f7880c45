/*
 * Runs the loader's FTP operations against an Apache FtpServer bound to loopback on a free port.
 * Before each test there is a new shared library object, a temporary server home with an archive
 * folder, a temporary local folder and one user with write permission. The run helper points the
 * loader at the test port and builds the JSON arguments: host, user and password, then the paths.
 * It runs the chosen operation with a callback that queues each result, waits for the loader, then
 * takes the first queued result. Tests check each result's function name and boolean value, and
 * what changed on disk under the server home.
 */
package app.captureid.captureidlibrary.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.captureid.captureidlibrary.CaptureID;
import app.captureid.captureidlibrary.result.ResultObject;

import com.quasavex.decoder.Frames;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Apache FtpServer on loopback is the server; the files are made here. */
@RunWith(RobolectricTestRunner.class)
public class FTPLoaderTest {
    private FtpServer server;
    private int port;
    /**
     * Root directory of the FTP user on disk; assertions read it directly to see what the server
     * stored.
     */
    private File home;
    /**
     * Holds the files to upload and the copies downloaded back.
     */
    private File local;
    private CaptureID captureID;

    @Before
    public void startServer() throws Exception {
        Frames.reset();
        // Clearing the static instance makes getSharedLibrary build a new object bound to this
        // test's activity.
        CaptureID.sharedInstance = null;
        captureID = CaptureID.getSharedLibrary(Robolectric.buildActivity(Activity.class).setup().get());
        home = Files.createTempDirectory("ftp-home").toFile();
        // The archive folder gives moveFile a target directory and appears in the root listing.
        new File(home, "archive").mkdir();
        local = Files.createTempDirectory("ftp-local").toFile();
        // Port 0 makes the OS pick a free port; the socket is closed at once so the FTP listener
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("scanner");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        List<Authority> authorities = new ArrayList<>();
        // Apache FtpServer refuses uploads, renames and deletes to users without WritePermission.
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        // The user is saved into a properties-based user manager, against which the server checks
        // logins.
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        // start() binds the listener; the server then serves connections on its own threads.
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping releases the port and server threads between tests.
        server.stop();
        Frames.reset();
    }

    /**
     * Lets each test choose the loader method while run does the shared setup and waiting.
     */
    private interface Operation {
        void run(FTPLoader loader, LinkedBlockingQueue<ResultObject> results, JSONArray arguments);
    }

    private ResultObject run(Operation operation, String password, String... paths) throws Exception {
        FTPLoader loader = captureID.getFTPLoader();
        // The loader's port field is overwritten so it connects to this test's server.
        loader.port = port;
        LinkedBlockingQueue<ResultObject> results = new LinkedBlockingQueue<>();
        // Order is host, user name, password, then paths: for send, receive, rename and move the
        // first path is the source and the second the target.
        JSONArray arguments = new JSONArray().put("127.0.0.1").put("scanner").put(password);
        for (String path : paths) {
            arguments.put(path);
        }
        operation.run(loader, results, arguments);
        // Waits up to 20 seconds for the loader's work, so the callback has queued its result
        // before the poll.
        loader.get(20, TimeUnit.SECONDS);
        // poll does not block and returns null when nothing was queued.
        return results.poll();
    }

    private File localFile(String name, String text) throws Exception {
        File file = new File(local, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void sendListReceiveRenameMoveAndDelete() throws Exception {
        String first = localFile("first.txt", "first scan").getPath();
        String second = localFile("second.txt", "second scan").getPath();
        // r::add adapts the queue to the result callback; an upload reports under the name
        // "uploadFile".
        ResultObject upload = run((l, r, a) -> l.sendFile(r::add, a), "secret", first, "first.txt");
        assertEquals("uploadFile", upload.getFunctionName());
        assertTrue(upload.getBoolValue());
        assertTrue(run((l, r, a) -> l.sendFile(r::add, a), "secret", second, "second.txt").getBoolValue());

        ResultObject list = run((l, r, a) -> l.listFiles(r::add, a), "secret", "/");
        assertEquals("listFiles", list.getFunctionName());
        // containsAll accepts extra entries; both uploads and the archive folder must be listed at
        // the root.
        assertTrue(list.getObjectValue().containsAll(List.of("first.txt", "second.txt", "archive")));

        File copy = new File(local, "copy.txt");
        // For receiveFile the remote name comes first and the local destination second; the byte
        // comparison proves the download matches the upload.
        ResultObject download = run((l, r, a) -> l.receiveFile(r::add, a), "secret", "first.txt", copy.getPath());
        assertEquals("downloadFile", download.getFunctionName());
        assertTrue(download.getBoolValue());
        assertArrayEquals(Files.readAllBytes(new File(first).toPath()), Files.readAllBytes(copy.toPath()));

        ResultObject rename = run((l, r, a) -> l.renameFile(r::add, a), "secret", "first.txt", "renamed.txt");
        assertEquals("renameFile", rename.getFunctionName());
        assertTrue(rename.getBoolValue());
        assertTrue(new File(home, "renamed.txt").isFile());
        // A move is a rename into a subfolder path; success shows up as archive/second.txt under
        // the home.
        assertTrue(run((l, r, a) -> l.moveFile(r::add, a), "secret", "second.txt", "archive/second.txt").getBoolValue());
        assertTrue(new File(home, "archive/second.txt").isFile());

        ResultObject delete = run((l, r, a) -> l.deleteFile(r::add, a), "secret", "renamed.txt");
        assertEquals("deleteFile", delete.getFunctionName());
        assertTrue(delete.getBoolValue());
        assertFalse(new File(home, "renamed.txt").exists());
    }

    @Test
    public void wrongPasswordMissingFileOrNoServerAnswersFalse() throws Exception {
        String file = localFile("scan.txt", "scan").getPath();
        // A refused login reports false, and nothing is stored on the server.
        assertFalse(run((l, r, a) -> l.sendFile(r::add, a), "wrong", file, "scan.txt").getBoolValue());
        assertFalse(new File(home, "scan.txt").exists());
        // A missing local file still answers under "uploadFile", with a false value.
        ResultObject missing = run((l, r, a) -> l.sendFile(r::add, a), "secret", new File(local, "none.txt").getPath(), "none.txt");
        assertEquals("uploadFile", missing.getFunctionName());
        assertFalse(missing.getBoolValue());
        // Receiving, deleting or renaming a file absent on the server each report false.
        assertFalse(run((l, r, a) -> l.receiveFile(r::add, a), "secret", "none.txt", new File(local, "got.txt").getPath()).getBoolValue());
        assertFalse(run((l, r, a) -> l.deleteFile(r::add, a), "secret", "none.txt").getBoolValue());
        assertFalse(run((l, r, a) -> l.renameFile(r::add, a), "secret", "none.txt", "other.txt").getBoolValue());

        // With the server stopped, the failed connection comes back as a false listFiles result.
        server.stop();
        ResultObject unreachable = run((l, r, a) -> l.listFiles(r::add, a), "secret", "/");
        assertEquals("listFiles", unreachable.getFunctionName());
        assertFalse(unreachable.getBoolValue());
    }
}
