/*
 * Drives the database plugin through its Flutter method channels using the test base's call
 * helper, which answers with a reply holding a value, an error code or a not-implemented flag. One
 * sync gateway serves the whole class, and each replication test creates its own remote database.
 * doc and replicate return the error code when there is one and the value otherwise, so assertions
 * cover both outcomes. Tests cover document save, read, update and delete with revisions and
 * pending state, compaction, dump and purge, matching ids, live query events, rejected arguments,
 * and one-shot, continuous and checkpointed replication. The last tests cover conflicts and
 * closing the database.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valredor.flutter_mobile.AppTestBase;

import io.flutter.plugin.common.EventChannel;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FlutterCouchbaseLitePluginTest extends AppTestBase {
    private static final String DOCUMENT = "valredor.flutter.couchbase.lite/document";
    private static final String REPLICATOR = "valredor.flutter.couchbase.lite/replicator";
    /**
     * Started once before all tests and closed after them, so the remote databases from earlier
     * tests stay on it.
     */
    private static SyncGateway gateway;
    /**
     * Static, so remote names keep counting across the class: db1, db2 and so on, never reused.
     */
    private static int databases;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new SyncGateway();
    }

    @AfterClass
    public static void stopGateway() {
        gateway.close();
    }

    private Object doc(String method, Object... arguments) {
        Reply reply = call(DOCUMENT, method, args(arguments));
        // An error code takes precedence over the value.
        return reply.error != null ? reply.error : reply.value;
    }

    private String newRemote() throws Exception {
        String name = "db" + (++databases);
        // A PUT on the name creates the database; its URL is the gateway root plus the name.
        gateway.request("PUT", name, null);
        return gateway.root + name;
    }

    private Object replicate(String method, String url, Object... more) {
        // Every replicator call starts with url, cookie name and session id as six entries, then
        // the extras: adding documentIds and a list gives eight.
        Object[] arguments = new Object[more.length + 6];
        System.arraycopy(new Object[]{"url", url, "cookieName", "SyncGatewaySession", "sessionId", "abc123"}, 0, arguments, 0, 6);
        System.arraycopy(more, 0, arguments, 6, more.length);
        Reply reply = call(REPLICATOR, method, args(arguments));
        return reply.error != null ? reply.error : reply.value;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times at 50 ms, about 15 seconds, idling the main looper so posted
        // plugin work runs.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void savesReadsUpdatesAndDeletesDocuments() {
        assertEquals(true, doc("saveDocumentWithId", "docId", "car:1", "properties", args("make", "Tata", "km", 100)));
        assertEquals(true, doc("saveDocumentWithId", "docId", "car:2", "properties", args("make", "Ford")));
        Map<String, Object> first = (Map<String, Object>) doc("getDocumentWithId", "docId", "car:1");
        assertEquals("Tata", first.get("make"));
        assertEquals("car:1", first.get("_id"));
        // A first save gives revision 1 with a 32-character hex suffix, and the document is
        // pending until pushed.
        assertTrue(((String) first.get("_rev")).matches("1-[0-9a-f]{32}"));
        assertEquals(true, doc("isDocumentPendingWithId", "docId", "car:1"));

        // Saving the same id again updates it, and the revision moves to 2.
        doc("saveDocumentWithId", "docId", "car:1", "properties", args("make", "Tata", "km", 250));
        Map<String, Object> updated = (Map<String, Object>) doc("getExistingDocumentWithId", "docId", "car:1");
        assertEquals(250, updated.get("km"));
        assertTrue(((String) updated.get("_rev")).startsWith("2-"));

        assertEquals(true, doc("deleteDocumentWithId", "docId", "car:2"));
        assertNull(doc("getDocumentWithId", "docId", "car:2"));
        // Deleting again reports false; unknown ids read as null and are not pending, and only
        // car:1 is left to count.
        assertEquals(false, doc("deleteDocumentWithId", "docId", "car:2"));
        assertNull(doc("getExistingDocumentWithId", "docId", "car:9"));
        assertEquals(1, doc("getDocumentCount"));
        assertEquals(false, doc("isDocumentPendingWithId", "docId", "car:9"));
    }

    @Test
    public void sizeCompactPurgeAndDump() {
        // Twenty saves of one document, each about 2000 characters, leave old revisions for
        // compaction to drop.
        for (int i = 0; i < 20; i++) {
            doc("saveDocumentWithId", "docId", "log", "properties", args("text", "x".repeat(2000) + i));
        }
        long before = ((Number) doc("getTotalDataSize")).longValue();
        assertTrue(before > 0);
        assertEquals(true, doc("compactDb"));
        // Compaction shrinks the data while the latest text, ending in 19, stays readable.
        assertTrue(((Number) doc("getTotalDataSize")).longValue() < before);
        assertEquals("x".repeat(2000) + 19, ((Map<?, ?>) doc("getDocumentWithId", "docId", "log")).get("text"));

        File filesDir = activity.getFilesDir();
        // The diagnosis directory under the app data directory is made first; the dump is expected
        // at cb_dump/core_db.cblite2/db.sqlite3 beneath it.
        new File(filesDir.getParentFile(), "app_flutter/diagnosis").mkdirs();
        assertEquals(true, doc("dumpDb"));
        assertTrue(new File(filesDir.getParentFile(), "app_flutter/diagnosis/cb_dump/core_db.cblite2/db.sqlite3").exists());

        // Purging removes the document entirely, so it is neither readable nor pending; a second
        // purge reports false.
        assertEquals(true, doc("purgeRevisions", "id", "log"));
        assertNull(doc("getDocumentWithId", "docId", "log"));
        assertEquals(false, doc("isDocumentPendingWithId", "docId", "log"));
        assertEquals(false, doc("purgeRevisions", "id", "log"));
    }

    @Test
    public void matchingIdsFollowPrefixAndProperties() {
        doc("saveDocumentWithId", "docId", "order:1", "properties", args("state", "open"));
        doc("saveDocumentWithId", "docId", "order:2", "properties", args("state", "done"));
        doc("saveDocumentWithId", "docId", "invoice:1", "properties", args("state", "open"));
        List<Map<String, Object>> selectors = List.of(args("prefix", "order:"), args("state", "open"));
        // With isAll false, a match on any selector counts: invoice:1 for its state, order:2 for
        // its prefix. Results come back sorted.
        assertEquals(List.of("invoice:1", "order:1", "order:2"), doc("getMatchingDocIds", "prefix", selectors, "isAll", false));
        // With isAll true, every selector must match, which leaves only order:1.
        assertEquals(List.of("order:1"), doc("getMatchingDocIds", "prefix", selectors, "isAll", true));
    }

    @Test
    public void liveQueryRowsFollowMatchingDocuments() {
        List<Object> events = new ArrayList<>();
        // Each event on the query channel is a map with the query name and its rows; error codes
        // are logged as well.
        dart.listen("valredor.flutter.couchbase.lite/queryEmit", null, new EventChannel.EventSink() {
            public void success(Object event) { events.add(event); }
            public void error(String code, String message, Object details) { events.add(code); }
            public void endOfStream() { }
        });
        doc("saveDocumentWithId", "docId", "job:1", "properties", args("type", "job", "state", "open"));
        // createQuery answers null, and after idling the first event holds one row, job:1.
        assertNull(call("valredor.flutter.couchbase.lite/query", "createQuery",
                args("name", "openJobs", "version", "1", "conditions", args("type", "job", "state", "open"))).value);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((List<?>) ((Map<?, ?>) events.get(0)).get("rows")).size());
        doc("saveDocumentWithId", "docId", "job:2", "properties", args("type", "job", "state", "open"));
        doc("saveDocumentWithId", "docId", "note:1", "properties", args("type", "note"));
        shadowOf(Looper.getMainLooper()).idle();
        // The two saves add only one event, holding both jobs; the note does not match the
        // conditions.
        assertEquals(2, events.size());
        Map<?, ?> last = (Map<?, ?>) events.get(1);
        assertEquals("openJobs", last.get("name"));
        assertEquals(2, ((List<?>) last.get("rows")).size());
        // Creating the same name with version 2 replaces the conditions, and the next event's rows
        // hold note:1.
        call("valredor.flutter.couchbase.lite/query", "createQuery",
                args("name", "openJobs", "version", "2", "conditions", args("type", "note")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("note:1", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) events.get(2)).get("rows")).get(0)).get("_id"));
    }

    @Test
    public void missingOrEmptyArgumentsAreRejected() {
        // Null arguments, missing or empty properties and empty conditions are rejected as
        // errorArguments, as is a plain string for restartReplications.
        assertEquals("errorArguments", call(DOCUMENT, "getDocumentWithId", null).error);
        assertEquals("errorArguments", doc("saveDocumentWithId", "docId", "a"));
        assertEquals("errorArguments", doc("saveDocumentWithId", "docId", "a", "properties", args()));
        assertEquals("errorArguments", call("valredor.flutter.couchbase.lite/query", "createQuery",
                args("name", "q", "version", "1", "conditions", args())).error);
        assertEquals("errorArguments", call(REPLICATOR, "restartReplications", "url").error);
        // An unparseable URL gives MalformedUrl, and an unknown method is reported as not
        // implemented.
        assertEquals("MalformedUrl", replicate("createOneShotPushReplication", "not a url"));
        assertTrue(call(DOCUMENT, "renameDocument", args()).notImplemented);
    }

    @Test
    public void oneShotPushThenPullIntoAFreshDatabase() throws Exception {
        String remote = newRemote();
        doc("saveDocumentWithId", "docId", "car:1", "properties", args("make", "Tata"));
        doc("saveDocumentWithId", "docId", "car:2", "properties", args("make", "Ford"));
        doc("deleteDocumentWithId", "docId", "car:2");
        doc("saveDocumentWithId", "docId", "car:3", "properties", args("make", "Kia"));
        // Only car:1 and car:2 are pushed; car:2's local deletion goes too, so waiting until it is
        // no longer pending means the push finished.
        assertNull(replicate("createOneShotPushReplication", remote, "documentIds", new ArrayList<>(List.of("car:1", "car:2"))));
        await(() -> !(Boolean) doc("isDocumentPendingWithId", "docId", "car:2"));
        // The path resolves to this test's database name plus /car:1.
        assertEquals("Tata", gateway.request("GET", "db1/car:1".replace("db1", remote.substring(gateway.root.length())), null).getString("make"));
        // car:3 was not in the list, so it is still pending.
        assertEquals(true, doc("isDocumentPendingWithId", "docId", "car:3"));

        // Closing and deleting the files leaves the next call an empty database, with a count of
        // 0.
        assertNull(call("valredor.flutter.couchbase.lite/database", "closeDatabase", args()).value);
        File dir = new File(activity.getFilesDir(), "core_db.cblite2");
        for (File file : dir.listFiles()) {
            file.delete();
        }
        assertEquals(0, doc("getDocumentCount"));
        // The pull brings back car:1 but not the deleted car:2, and a pulled document is not
        // pending.
        assertNull(replicate("createOneShotPullReplication", remote));
        await(() -> doc("getDocumentWithId", "docId", "car:1") != null);
        assertNull(doc("getDocumentWithId", "docId", "car:2"));
        assertEquals(false, doc("isDocumentPendingWithId", "docId", "car:1"));
        assertEquals(1, doc("getDocumentCount"));
    }

    @Test
    public void pullGoesOnFromItsCheckpoint() throws Exception {
        String remote = newRemote();
        String name = remote.substring(gateway.root.length());
        gateway.request("PUT", name + "/old", "{\"n\": 1}");
        replicate("createOneShotPullReplication", remote);
        await(() -> doc("getDocumentWithId", "docId", "old") != null);
        // The local purge and the later pull show that changes before the checkpoint are skipped.
        doc("purgeRevisions", "id", "old");
        gateway.request("PUT", name + "/new", "{\"n\": 2}");
        replicate("createOneShotPullReplication", remote);
        await(() -> doc("getDocumentWithId", "docId", "new") != null);
        assertNull("changes before the checkpoint are not read again", doc("getDocumentWithId", "docId", "old"));
        // Naming the document explicitly fetches it again despite the checkpoint.
        replicate("createOneShotPullReplication", remote, "documentIds", new ArrayList<>(List.of("old")));
        await(() -> doc("getDocumentWithId", "docId", "old") != null);
    }

    @Test
    public void continuousPushReachesTheServerAfterASave() throws Exception {
        String remote = newRemote();
        String name = remote.substring(gateway.root.length());
        assertNull(replicate("createContinuousPushReplication", remote));
        doc("saveDocumentWithId", "docId", "live:1", "properties", args("n", 1));
        // After a save, the continuous push reaches the server without further calls.
        await(() -> gateway.request("GET", name + "/live:1", null).optInt("n") == 1);
        // Restarting answers null, and later saves are still pushed.
        assertNull(replicate("restartReplications", remote));
        doc("saveDocumentWithId", "docId", "live:1", "properties", args("n", 2));
        await(() -> gateway.request("GET", name + "/live:1", null).optInt("n") == 2);
        gateway.request("PUT", name + "/from-server", "{\"n\": 3}");
        // A write made on the server also shows up locally.
        await(() -> doc("getDocumentWithId", "docId", "from-server") != null);
    }

    @Test
    public void changesOnBothSidesMakeAConflictThatResolveClears() throws Exception {
        String remote = newRemote();
        String name = remote.substring(gateway.root.length());
        doc("saveDocumentWithId", "docId", "car:1", "properties", args("km", 1));
        replicate("createOneShotPushReplication", remote);
        await(() -> !(Boolean) doc("isDocumentPendingWithId", "docId", "car:1"));
        JSONObject server = gateway.request("GET", name + "/car:1", null);
        // The server update names the current server revision, and the local save diverges from
        // it, so the two sides conflict.
        gateway.request("PUT", name + "/car:1", new JSONObject().put("km", 2).put("_rev", server.getString("_rev")).toString());
        doc("saveDocumentWithId", "docId", "car:1", "properties", args("km", 3));

        replicate("createOneShotPullReplication", remote);
        // The pull brings in the competing revision as one conflicted document.
        await(() -> ((Number) doc("getConflictedDocumentsCount")).intValue() == 1);
        assertEquals(true, doc("resolveConflict", "docId", "car:1"));
        assertEquals(0, doc("getConflictedDocumentsCount"));
        // Resolving clears the count; resolving again reports false, as nothing is left to
        // resolve.
        assertEquals(false, doc("resolveConflict", "docId", "car:1"));
        Object kept = ((Map<?, ?>) doc("getDocumentWithId", "docId", "car:1")).get("km");

        replicate("createOneShotPushReplication", remote);
        await(() -> !(Boolean) doc("isDocumentPendingWithId", "docId", "car:1"));
        // After pushing the resolution, the server has no conflicts, keeps the local winner's km,
        // and has a new revision.
        JSONObject resolved = gateway.request("GET", name + "/car:1?conflicts=true", null);
        assertFalse(resolved.has("_conflicts"));
        assertEquals(kept, resolved.get("km"));
        assertNotEquals(server.getString("_rev"), resolved.getString("_rev"));
    }

    @Test
    public void databaseChannelClosesTheDatabase() {
        doc("saveDocumentWithId", "docId", "a", "properties", args("n", 1));
        // closeDatabase answers null, and a later read still finds the data; openDatabase is not
        // implemented.
        assertNull(call("valredor.flutter.couchbase.lite/database", "closeDatabase", null).value);
        assertEquals(1, ((Map<?, ?>) doc("getDocumentWithId", "docId", "a")).get("n"));
        assertTrue(call("valredor.flutter.couchbase.lite/database", "openDatabase", null).notImplemented);
    }
}
