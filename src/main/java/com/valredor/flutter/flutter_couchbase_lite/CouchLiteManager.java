/*
 * Stores documents as revision trees in four SQLite tables: revs holds every revision with its
 * parent and body, docs points each document at its current revision and at most one conflicting
 * leaf, pending lists local revisions not yet pushed, and checkpoints keeps the last changes
 * sequence read from each remote. Local saves and deletes go through addLocalRevision, which
 * derives the next revision id, moves the docs pointer and hands the pending mark from parent to
 * child. Push and pull run as Runnables, taking the manager lock only around database steps so
 * HTTP calls run unlocked. Every change to docs ends in refreshQueries, which recomputes each live
 * query and posts changed rows to the event sink on the main thread.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the app's documents with their revision history in the platform's SQLite, inside
 * filesDir/core_db.cblite2, runs the named live queries, and replicates with Sync Gateway over
 * CouchDB's replication protocol. Revision ids are "generation-digest"; a document changed here
 * stays pending until a push sends it.
 */
class CouchLiteManager {

    private static final String TAG = "CouchLiteManager";
    /** How long a continuous replication waits between two rounds. */
    private static final long CONTINUOUS_INTERVAL_MILLIS = 1000;

    /**
     * Guarded by the class lock in getCbLiteManager and closeDatabase.
     */
    private static CouchLiteManager cbLiteManager;

    private final File dbDir;
    /**
     * Opened lazily by db(), reopened there if it was closed, and set back to null by
     * closeDatabase.
     */
    private SQLiteDatabase database;
    /**
     * Query events are posted through this so the Flutter event sink is always called on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker, so one-shot pushes and pulls run one after another; they may still overlap
     * continuous rounds, which have their own threads.
     */
    private final ExecutorService oneShots = Executors.newSingleThreadExecutor();
    /**
     * Guarded by its own monitor; closeDatabase stops these before taking the manager lock, so a
     * round waiting for that lock can finish within the five-second wait.
     */
    private final List<ScheduledExecutorService> continuousReplications = new ArrayList<>();
    /** Query name to its version, conditions and the rows last sent. */
    private final Map<String, LiveQuery> queries = new LinkedHashMap<>();
    /**
     * Null while no listener is attached; emit reads it once into a local, so a cancel between its
     * check and its post cannot cause a null dereference.
     */
    private EventChannel.EventSink querySink;

    /** The queryEmit channel's stream handler: each query's name and rows go to the listener. */
    final EventChannel.StreamHandler emitListener = new EventChannel.StreamHandler() {
        @Override
        public void onListen(Object arguments, EventChannel.EventSink events) {
            querySink = events;
            // Every query is recomputed and sent once, so a new listener gets the full current
            // state, not only later changes.
            synchronized (CouchLiteManager.this) {
                for (LiveQuery query : queries.values()) {
                    query.rows = rowsOf(query.conditions);
                    emit(query);
                }
            }
        }

        @Override
        public void onCancel(Object arguments) {
            // Later emits return early until a listener attaches again; queries keep being
            // refreshed meanwhile.
            querySink = null;
        }
    };

    private CouchLiteManager(Context context) {
        // Only fixes the folder; nothing is opened until the first db() call.
        dbDir = new File(context.getFilesDir(), "core_db.cblite2");
    }

    /** One manager a process; closeDatabase lets the next call make a new one. */
    static synchronized CouchLiteManager getCbLiteManager(Context context) {
        if (cbLiteManager == null) {
            // The context matters only on first creation; later calls reuse this instance whatever
            // context they pass.
            cbLiteManager = new CouchLiteManager(context);
        }
        return cbLiteManager;
    }

    /**
     * Every database access goes through here, so the schema exists on first use and again after
     * closeDatabase.
     */
    private synchronized SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            // The folder must exist before SQLite can create the file inside it.
            dbDir.mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(new File(dbDir, "db.sqlite3"), null);
            // A null body marks a stub known only as an ancestor or a body dropped by compaction;
            // parent links form each document's revision tree.
            database.execSQL("CREATE TABLE IF NOT EXISTS revs (doc_id TEXT NOT NULL, rev TEXT NOT NULL, parent TEXT,"
                    + " body TEXT, deleted INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (doc_id, rev))");
            // rev is the current revision, possibly a deletion; conflict_rev is the losing leaf of
            // an unresolved conflict, or null.
            database.execSQL("CREATE TABLE IF NOT EXISTS docs (doc_id TEXT PRIMARY KEY, rev TEXT NOT NULL, conflict_rev TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS pending (doc_id TEXT NOT NULL, rev TEXT NOT NULL, PRIMARY KEY (doc_id, rev))");
            // Keyed by the remote as pull builds it: base URL, plus the id list for filtered
            // pulls.
            database.execSQL("CREATE TABLE IF NOT EXISTS checkpoints (remote TEXT PRIMARY KEY, since TEXT NOT NULL)");
        }
        return database;
    }

    // ---------------------------------------------------------------- documents

    Map<String, Object> getDocumentWithId(String docId) {
        return getExistingDocumentWithId(docId);
    }

    /** The current revision's properties with _id and _rev, or null when there is none or it is deleted. */
    synchronized Map<String, Object> getExistingDocumentWithId(String docId) {
        // The join keeps only the current revision, and the deleted filter makes a deleted
        // document look absent.
        try (Cursor c = db().rawQuery("SELECT r.rev, r.body FROM docs d JOIN revs r ON r.doc_id = d.doc_id AND r.rev = d.rev"
                + " WHERE d.doc_id = ? AND r.deleted = 0", new String[]{docId})) {
            return c.moveToFirst() ? withMeta(docId, c.getString(0), c.getString(1)) : null;
        }
    }

    /** Stores the properties as the next revision and marks it pending for push. */
    synchronized boolean saveDocumentWithId(String docId, Map<String, Object> properties) {
        // Copied so the caller's map is left unchanged; _id and _rev live in their own columns and
        // withMeta adds them back on read.
        Map<String, Object> body = new HashMap<>(properties);
        body.remove("_id");
        body.remove("_rev");
        // The parent is the current revision even when that is a deletion, so saving over a
        // deleted id continues its history: current 3-ab gives a 4- revision, an unknown id gives
        // 1-.
        addLocalRevision(docId, currentRev(docId), new JSONObject(body).toString(), false);
        refreshQueries();
        return true;
    }

    /** Leaves a deletion revision that replicates; false when there is nothing to delete. */
    synchronized boolean deleteDocumentWithId(String docId) {
        // An already deleted document counts as absent, so a second delete returns false and adds
        // no second tombstone.
        if (getExistingDocumentWithId(docId) == null) {
            return false;
        }
        addLocalRevision(docId, currentRev(docId), "{}", true);
        refreshQueries();
        return true;
    }

    synchronized boolean isDocumentPendingWithId(String docId) {
        // Also true while only a conflict tombstone from resolveConflict waits for push.
        return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM pending WHERE doc_id = ?", new String[]{docId}) > 0;
    }

    synchronized int getDocumentCount() {
        return (int) DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM docs d JOIN revs r"
                + " ON r.doc_id = d.doc_id AND r.rev = d.rev WHERE r.deleted = 0", null);
    }

    /** Bytes on disk of the database folder. */
    synchronized long getTotalDataSize() {
        // Opens the database first so the file exists when measured; if the folder cannot be
        // listed the size is 0.
        db();
        long size = 0;
        File[] files = dbDir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Each map in prefix selects the live documents whose id starts with its "prefix" entry and
     * whose properties hold each of its other entries. isAll gives the ids that every map selects,
     * otherwise those that any map selects.
     */
    synchronized List<String> getMatchingDocIds(List<Map<String, Object>> prefix, boolean isAll) {
        // liveDocuments is ordered by doc_id, so the result stays sorted by id.
        Set<String> matching = new LinkedHashSet<>();
        // An empty list gives an empty result too, since no document reaches selectedBy above 0.
        if (prefix == null) {
            return new ArrayList<>();
        }
        for (Map<String, Object> doc : liveDocuments()) {
            String id = (String) doc.get("_id");
            int selectedBy = 0;
            for (Map<String, Object> selector : prefix) {
                // Copied so removing the prefix entry leaves the caller's map unchanged; the rest
                // is matched like live query conditions.
                Map<String, Object> conditions = new HashMap<>(selector);
                Object idPrefix = conditions.remove("prefix");
                // A selector without a prefix matches any id; a non-string prefix is compared by
                // its text, so 12 matches id 123.
                if ((idPrefix == null || id.startsWith(String.valueOf(idPrefix))) && holds(doc, conditions)) {
                    selectedBy++;
                }
            }
            // With two selectors, a document matched by one has selectedBy 1: kept when isAll is
            // false, dropped when it is true.
            if (isAll ? selectedBy == prefix.size() && selectedBy > 0 : selectedBy > 0) {
                matching.add(id);
            }
        }
        return new ArrayList<>(matching);
    }

    /** Removes the document and its history here, leaving nothing to replicate. */
    synchronized boolean purgeRevisions(String docId) {
        String[] id = {docId};
        db().delete("pending", "doc_id = ?", id);
        db().delete("revs", "doc_id = ?", id);
        // The result reports only whether a docs row existed; a later pull stores the document
        // again if the server's changes feed lists it again.
        boolean purged = db().delete("docs", "doc_id = ?", id) > 0;
        refreshQueries();
        return purged;
    }

    synchronized int getConflictedDocumentsCount() {
        // A document has at most one conflict_rev, so this counts documents, not conflicting
        // revisions.
        return (int) DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM docs WHERE conflict_rev IS NOT NULL", null);
    }

    /**
     * Keeps the winning revision (higher generation, then higher id, as CouchDB picks) and ends
     * the losing branch with a deletion; both are pushed.
     */
    synchronized boolean resolveConflict(String docId) {
        String current = currentRev(docId);
        String conflict = conflictRev(docId);
        // An unknown id also has no conflict and returns false with nothing changed.
        if (conflict == null) {
            return false;
        }
        // Current 3-aa against conflict 4-bb picks 4-bb by generation; 4-aa against 4-bb picks
        // 4-bb because it compares higher.
        String winner = wins(current, conflict) ? current : conflict;
        String loser = winner.equals(current) ? conflict : current;
        ContentValues values = new ContentValues();
        values.put("rev", winner);
        values.putNull("conflict_rev");
        db().update("docs", values, "doc_id = ?", new String[]{docId});
        // The loser's own pending mark is dropped because the tombstone below supersedes it and
        // carries the loser's id in its _revisions.
        db().delete("pending", "doc_id = ? AND rev = ?", new String[]{docId, loser});
        // A child of the loser, so the losing branch ends in a deletion while the winner stays
        // current.
        String tombstone = nextRev(loser, "{}", true);
        insertRevision(docId, tombstone, loser, "{}", true);
        markPending(docId, tombstone);
        refreshQueries();
        return true;
    }

    /** Drops the bodies of revisions that are no longer current, in conflict or pending, and shrinks the file. */
    synchronized boolean compactDb() {
        // A body survives only while its revision is current, in conflict or pending, so a later
        // push can still send it.
        db().execSQL("UPDATE revs SET body = NULL WHERE NOT EXISTS (SELECT 1 FROM docs d WHERE d.doc_id = revs.doc_id"
                + " AND (d.rev = revs.rev OR d.conflict_rev = revs.rev)) AND NOT EXISTS (SELECT 1 FROM pending p"
                + " WHERE p.doc_id = revs.doc_id AND p.rev = revs.rev)");
        // Rebuilds the file so freed pages are returned to the file system and getTotalDataSize
        // drops.
        db().execSQL("VACUUM");
        return true;
    }

    /** Stops the replications and closes the database; the next getCbLiteManager makes a new manager. */
    void closeDatabase() {
        // Continuous rounds are shut down and awaited first, so a running round normally ends
        // before the close.
        stopContinuousReplications();
        synchronized (this) {
            if (database != null) {
                database.close();
                database = null;
            }
        }
        synchronized (CouchLiteManager.class) {
            // Clears the singleton only if it still points here, so closing a replaced manager
            // leaves the newer one in place.
            if (cbLiteManager == this) {
                cbLiteManager = null;
            }
        }
    }

    // ---------------------------------------------------------------- live queries

    /** A named live query; its rows are the documents whose properties hold every condition. */
    synchronized void createQueryWithUniqueName(String name, String version, Map<String, Object> conditions) {
        LiveQuery existing = queries.get(name);
        // Same name and version is a no-op that keeps the rows and sends nothing; a new version
        // replaces the conditions.
        if (existing != null && existing.version.equals(version)) {
            return;
        }
        // Conditions are copied so later changes to the caller's map do not alter the query.
        LiveQuery query = new LiveQuery(version, new HashMap<>(conditions), name);
        queries.put(name, query);
        query.rows = rowsOf(query.conditions);
        // Sent even when rows are empty, so the listener learns of each new or changed query.
        emit(query);
    }

    /**
     * Runs after every mutation with the manager lock held; each query rereads all live documents.
     */
    private void refreshQueries() {
        for (LiveQuery query : queries.values()) {
            List<Map<String, Object>> rows = rowsOf(query.conditions);
            // Row maps compare entry by entry: saving a document no query matches leaves every
            // list equal and sends nothing, while saving a matching one changes its _rev and that
            // query emits.
            if (!rows.equals(query.rows)) {
                query.rows = rows;
                emit(query);
            }
        }
    }

    private void emit(LiveQuery query) {
        final EventChannel.EventSink sink = querySink;
        if (sink == null) {
            return;
        }
        final Map<String, Object> event = new HashMap<>();
        event.put("name", query.name);
        // refreshQueries replaces rows with a new list rather than changing it, so the posted
        // event is not altered by later refreshes.
        event.put("rows", query.rows);
        mainHandler.post(() -> sink.success(event));
    }

    private List<Map<String, Object>> rowsOf(Map<String, Object> conditions) {
        // Empty conditions match every live document, since holds has nothing to check.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> doc : liveDocuments()) {
            if (holds(doc, conditions)) {
                rows.add(doc);
            }
        }
        return rows;
    }

    private List<Map<String, Object>> liveDocuments() {
        List<Map<String, Object>> docs = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT d.doc_id, r.rev, r.body FROM docs d JOIN revs r ON r.doc_id = d.doc_id"
                + " AND r.rev = d.rev WHERE r.deleted = 0 ORDER BY d.doc_id", null)) {
            while (c.moveToNext()) {
                docs.add(withMeta(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        return docs;
    }

    /**
     * Every condition must hold; a missing property reads as null and matches only a null
     * condition value.
     */
    private static boolean holds(Map<String, Object> doc, Map<String, Object> conditions) {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            Object value = doc.get(condition.getKey());
            Object wanted = condition.getValue();
            // Numbers compare by double value, so Integer 3 matches a stored 3.0; other values use
            // equals, so nested maps and lists must match exactly.
            boolean same = value instanceof Number && wanted instanceof Number
                    ? ((Number) value).doubleValue() == ((Number) wanted).doubleValue()
                    : Objects.equals(value, wanted);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rows are written only with the manager lock held.
     */
    private static final class LiveQuery {
        final String version;
        final Map<String, Object> conditions;
        final String name;
        /**
         * Null until first computed; refreshQueries compares new rows against it.
         */
        List<Map<String, Object>> rows;

        LiveQuery(String version, Map<String, Object> conditions, String name) {
            this.version = version;
            this.conditions = conditions;
            this.name = name;
        }
    }

    // ---------------------------------------------------------------- replication

    void createOneShotPushReplicationWithUrl(URL url, String cookieName, String sessionId, List<String> documentIds) {
        oneShots.execute(replication(url, cookieName + "=" + sessionId, documentIds, true));
    }

    void createOneShotPullReplicationWithUrl(URL url, String cookieName, String sessionId, List<String> documentIds) {
        oneShots.execute(replication(url, cookieName + "=" + sessionId, documentIds, false));
    }

    void createContinuousPushReplicationWithUrl(URL url, String cookieName, String sessionId) {
        // A null id list makes a continuous push send every pending revision and a continuous pull
        // read the whole changes feed.
        startContinuous(replication(url, cookieName + "=" + sessionId, null, true));
    }

    void createContinuousPullReplicationWithUrl(URL url, String cookieName, String sessionId) {
        startContinuous(replication(url, cookieName + "=" + sessionId, null, false));
    }

    /** Replaces the running continuous replications with a push and a pull to url. */
    void restartReplicationsWithUrl(URL url, String cookieName, String sessionId) {
        // Stopping waits up to five seconds per running replication before the new pair starts.
        stopContinuousReplications();
        createContinuousPushReplicationWithUrl(url, cookieName, sessionId);
        createContinuousPullReplicationWithUrl(url, cookieName, sessionId);
    }

    private void startContinuous(Runnable replication) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, the next round starts one interval after the previous one ends, so
        // rounds of one replication never overlap.
        executor.scheduleWithFixedDelay(replication, 0, CONTINUOUS_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        synchronized (continuousReplications) {
            continuousReplications.add(executor);
        }
    }

    private void stopContinuousReplications() {
        synchronized (continuousReplications) {
            for (ScheduledExecutorService executor : continuousReplications) {
                // shutdownNow interrupts a running round; awaitTermination then gives it up to
                // five seconds.
                executor.shutdownNow();
                try {
                    executor.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller; the loop still shuts down the
                    // remaining executors.
                    Thread.currentThread().interrupt();
                }
            }
            continuousReplications.clear();
        }
    }

    private Runnable replication(URL url, String cookie, List<String> documentIds, boolean push) {
        // A slash is added once, so base + "_changes" and base + id form paths whether or not url
        // ended in one.
        String base = url.toString().endsWith("/") ? url.toString() : url + "/";
        return () -> {
            try {
                if (push) {
                    push(base, cookie, documentIds);
                } else {
                    pull(base, cookie, documentIds);
                }
            } catch (IOException | JSONException e) {
                // Errors are logged and dropped: a failed push leaves its revisions pending and a
                // failed pull leaves the checkpoint, so the next round repeats the work.
                Log.w(TAG, (push ? "push to " : "pull from ") + base + " failed", e);
            }
        };
    }

    /** Sends the pending revisions the server lacks with _revs_diff and _bulk_docs (new_edits false). */
    private void push(String base, String cookie, List<String> documentIds) throws IOException, JSONException {
        JSONObject revsDiff = new JSONObject();
        Map<String, List<String>> sent = new HashMap<>();
        synchronized (this) {
            // Pending rows are collected under the lock, then it is released for the network
            // calls; a null or empty id list selects every pending revision.
            try (Cursor c = db().rawQuery("SELECT doc_id, rev FROM pending", null)) {
                while (c.moveToNext()) {
                    if (documentIds == null || documentIds.isEmpty() || documentIds.contains(c.getString(0))) {
                        sent.computeIfAbsent(c.getString(0), k -> new ArrayList<>()).add(c.getString(1));
                    }
                }
            }
        }
        if (sent.isEmpty()) {
            return;
        }
        for (String id : sent.keySet()) {
            revsDiff.put(id, new JSONArray(sent.get(id)));
        }
        // The server names, per document, the revisions it lacks; ones it already has are left out
        // yet still count as sent below.
        JSONObject missing = new JSONObject(request("POST", base + "_revs_diff", cookie, revsDiff.toString()));
        JSONArray docs = new JSONArray();
        synchronized (this) {
            for (Iterator<String> ids = missing.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONArray revs = missing.getJSONObject(id).getJSONArray("missing");
                for (int i = 0; i < revs.length(); i++) {
                    docs.put(revisionForPush(id, revs.getString(i)));
                }
            }
        }
        if (docs.length() > 0) {
            // new_edits false makes the server keep the given _rev and _revisions instead of
            // making new ids, so both sides hold the same revision tree.
            request("POST", base + "_bulk_docs", cookie, new JSONObject().put("docs", docs).put("new_edits", false).toString());
        }
        // Reached only when both requests succeeded, since request throws on an error status. Only
        // revisions collected at the start are removed; one saved meanwhile has a new rev and goes
        // next round.
        synchronized (this) {
            for (Map.Entry<String, List<String>> doc : sent.entrySet()) {
                for (String rev : doc.getValue()) {
                    db().delete("pending", "doc_id = ? AND rev = ?", new String[]{doc.getKey(), rev});
                }
            }
        }
    }

    /**
     * Callers must hold the manager lock.
     */
    private JSONObject revisionForPush(String docId, String rev) throws JSONException {
        try (Cursor c = db().rawQuery("SELECT body, deleted FROM revs WHERE doc_id = ? AND rev = ?", new String[]{docId, rev})) {
            c.moveToFirst();
            // A stub or compacted revision has a null body and is sent as an empty object.
            JSONObject doc = new JSONObject(c.isNull(0) ? "{}" : c.getString(0));
            doc.put("_id", docId).put("_rev", rev);
            if (c.getInt(1) == 1) {
                doc.put("_deleted", true);
            }
            JSONArray ids = new JSONArray();
            // Digest parts of this revision and its ancestors, newest first: 3-cc with parents
            // 2-bb and 1-aa gives start 3 and ids [cc, bb, aa].
            for (String ancestor : history(docId, rev)) {
                ids.put(ancestor.substring(ancestor.indexOf('-') + 1));
            }
            return doc.put("_revisions", new JSONObject().put("start", generation(rev)).put("ids", ids));
        }
    }

    /** Reads _changes since the saved checkpoint and stores the revisions that are new here. */
    private void pull(String base, String cookie, List<String> documentIds) throws IOException, JSONException {
        boolean filtered = documentIds != null && !documentIds.isEmpty();
        // Base, a space and the joined ids, so a filtered pull and the full pull of the same
        // server keep separate checkpoints.
        String checkpoint = base + (filtered ? " " + String.join(",", documentIds) : "");
        String since;
        synchronized (this) {
            // A remote with no row gives '0', which starts the feed from the beginning.
            since = DatabaseUtils.stringForQuery(db(), "SELECT COALESCE(MAX(since), '0') FROM checkpoints WHERE remote = ?",
                    new String[]{checkpoint});
        }
        // style=all_docs lists every leaf revision of a changed document, conflicting ones
        // included.
        String changesUrl = base + "_changes?style=all_docs&since=" + URLEncoder.encode(since, "UTF-8");
        JSONObject changes = new JSONObject(filtered
                ? request("POST", changesUrl + "&filter=_doc_ids", cookie,
                new JSONObject().put("doc_ids", new JSONArray(documentIds)).toString())
                : request("GET", changesUrl, cookie, null));
        JSONArray results = changes.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject change = results.getJSONObject(i);
            String id = change.getString("id");
            JSONArray revs = change.getJSONArray("changes");
            for (int j = 0; j < revs.length(); j++) {
                String rev = revs.getJSONObject(j).getString("rev");
                synchronized (this) {
                    // Revisions already present, even as bodiless stubs, are skipped without a
                    // request.
                    if (DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM revs WHERE doc_id = ? AND rev = ?",
                            new String[]{id, rev}) > 0) {
                        continue;
                    }
                }
                // revs=true makes the server include _revisions, which storePulled needs to place
                // the revision.
                JSONObject doc = new JSONObject(request("GET", base + URLEncoder.encode(id, "UTF-8")
                        + "?revs=true&rev=" + URLEncoder.encode(rev, "UTF-8"), cookie, null));
                storePulled(id, rev, doc);
            }
        }
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("remote", checkpoint);
            // toString keeps last_seq whether the server sent a number or a string; the next pull
            // sends it back as since.
            values.put("since", changes.get("last_seq").toString());
            db().insertWithOnConflict("checkpoints", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * A pulled revision that descends from the current one replaces it; one that the current
     * revision descends from is old; any other meets a local change and makes a conflict.
     */
    private synchronized void storePulled(String docId, String rev, JSONObject doc) throws JSONException {
        // Start 4 with ids [dd, cc, bb] gives ancestry 4-dd, 3-cc, 2-bb, the pulled revision
        // first.
        JSONObject revisions = doc.getJSONObject("_revisions");
        JSONArray ids = revisions.getJSONArray("ids");
        int start = revisions.getInt("start");
        List<String> ancestry = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            ancestry.add((start - i) + "-" + ids.getString(i));
        }
        boolean deleted = doc.optBoolean("_deleted");
        // Metadata is removed so the stored body holds only properties, as local saves do.
        doc.remove("_id");
        doc.remove("_rev");
        doc.remove("_revisions");
        doc.remove("_deleted");
        // Ancestors are stored oldest first as bodiless stubs; CONFLICT_IGNORE keeps any existing
        // row and its body, and the oldest listed one gets parent null.
        for (int i = ancestry.size() - 1; i > 0; i--) {
            ContentValues stub = new ContentValues();
            stub.put("doc_id", docId);
            stub.put("rev", ancestry.get(i));
            stub.put("parent", i + 1 < ancestry.size() ? ancestry.get(i + 1) : null);
            db().insertWithOnConflict("revs", null, stub, SQLiteDatabase.CONFLICT_IGNORE);
        }
        // Replaces any stub of this revision, with the next ancestry entry as parent.
        insertRevision(docId, rev, ancestry.size() > 1 ? ancestry.get(1) : null, doc.toString(), deleted);
        String current = currentRev(docId);
        String conflict = conflictRev(docId);
        ContentValues values = new ContentValues();
        if (current == null) {
            values.put("doc_id", docId);
            values.put("rev", rev);
            db().insert("docs", null, values);
        } else if (ancestry.contains(current)) {
            db().delete("pending", "doc_id = ? AND rev = ?", new String[]{docId, current});
            values.put("rev", rev);
            db().update("docs", values, "doc_id = ?", new String[]{docId});
        } else if (conflict != null && ancestry.contains(conflict)) {
            values.put("conflict_rev", rev);
            db().update("docs", values, "doc_id = ?", new String[]{docId});
        } else if (!history(docId, current).contains(rev)) {
            values.put("rev", wins(current, rev) ? current : rev);
            values.put("conflict_rev", wins(current, rev) ? rev : current);
            db().update("docs", values, "doc_id = ?", new String[]{docId});
        }
        refreshQueries();
    }

    private String request(String method, String url, String cookie, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Cookie", cookie);
            connection.setRequestProperty("Accept", "application/json");
            // A timeout surfaces as an IOException, which the replication logs.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Error bodies come from the error stream so their text can go into the exception; a
            // null stream yields an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        response.write(buffer, 0, n);
                    }
                }
            }
            // Decoded only after all bytes are in, so a multibyte character split across reads
            // stays intact.
            String text = response.toString("UTF-8");
            if (status >= 400) {
                throw new IOException(method + " " + url + " answered " + status + ": " + text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    // ---------------------------------------------------------------- revisions

    private String currentRev(String docId) {
        // Returns the current revision even when it is a deletion, or null for an unknown id,
        // which callers take as "no parent".
        try (Cursor c = db().rawQuery("SELECT rev FROM docs WHERE doc_id = ?", new String[]{docId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private String conflictRev(String docId) {
        try (Cursor c = db().rawQuery("SELECT conflict_rev FROM docs WHERE doc_id = ?", new String[]{docId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Callers must hold the manager lock; parent null means a new document.
     */
    private void addLocalRevision(String docId, String parent, String body, boolean deleted) {
        // Derived only from parent, body and deleted flag, so the same edit from the same parent
        // gives the same id on any device.
        String rev = nextRev(parent, body, deleted);
        insertRevision(docId, rev, parent, body, deleted);
        ContentValues values = new ContentValues();
        values.put("doc_id", docId);
        values.put("rev", rev);
        // currentRev gave null only when no docs row exists, so this inserts; otherwise the row
        // moves to the new revision.
        if (parent == null) {
            db().insert("docs", null, values);
        } else {
            db().update("docs", values, "doc_id = ?", new String[]{docId});
            // Saving twice before a push leaves only the second revision pending; its _revisions
            // still carries the first one's id.
            db().delete("pending", "doc_id = ? AND rev = ?", new String[]{docId, parent});
        }
        markPending(docId, rev);
    }

    private void insertRevision(String docId, String rev, String parent, String body, boolean deleted) {
        ContentValues values = new ContentValues();
        values.put("doc_id", docId);
        values.put("rev", rev);
        values.put("parent", parent);
        values.put("body", body);
        values.put("deleted", deleted ? 1 : 0);
        // CONFLICT_REPLACE lets a full revision overwrite a stub of the same id.
        db().insertWithOnConflict("revs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A revision made here waits for a push. */
    private void markPending(String docId, String rev) {
        ContentValues pending = new ContentValues();
        pending.put("doc_id", docId);
        pending.put("rev", rev);
        db().insertWithOnConflict("pending", null, pending, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The revision and its ancestors, newest first. */
    private List<String> history(String docId, String rev) {
        List<String> history = new ArrayList<>();
        // Follows parent links until a null parent or a revision not stored here; the starting rev
        // is always included.
        for (String at = rev; at != null; ) {
            history.add(at);
            try (Cursor c = db().rawQuery("SELECT parent FROM revs WHERE doc_id = ? AND rev = ?", new String[]{docId, at})) {
                at = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        return history;
    }

    private static String nextRev(String parent, String body, boolean deleted) {
        // Parent 2-ab gives generation 3; no parent gives 1.
        int generation = parent == null ? 1 : generation(parent) + 1;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null parent joins as the text null, which still yields a fixed digest.
            byte[] digest = md5.digest((parent + "\n" + deleted + "\n" + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(generation + "-");
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so the digest part is 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    private static int generation(String rev) {
        return Integer.parseInt(rev.substring(0, rev.indexOf('-')));
    }

    /** CouchDB's winner: the higher generation, then the higher revision id. */
    private static boolean wins(String a, String b) {
        // At equal generation the whole strings compare, which reduces to comparing digest parts.
        return generation(a) != generation(b) ? generation(a) > generation(b) : a.compareTo(b) > 0;
    }

    private static Map<String, Object> withMeta(String docId, String rev, String body) {
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> doc = (Map<String, Object>) plain(new JSONObject(body == null ? "{}" : body));
            doc.put("_id", docId);
            doc.put("_rev", rev);
            return doc;
        } catch (JSONException e) {
            throw new IllegalStateException("Stored document " + docId + " is not JSON", e);
        }
    }

    /** JSON to the values the channels carry: HashMap, ArrayList, numbers, strings, booleans. */
    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a plain null for the channel.
        return value == JSONObject.NULL ? null : value;
    }
}
