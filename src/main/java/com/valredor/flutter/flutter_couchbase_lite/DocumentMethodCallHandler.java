/*
 * Serves the document method channel and answers each call with the return value of one call on
 * the shared CouchLiteManager held by the plugin singleton. Every call must carry a map of
 * arguments. The method name is matched case-insensitively, and docId is read once as a string, so
 * a missing id arrives as the text "null". dumpDb is the one branch that does its own work: it
 * copies the database directory next to the app's files directory into a diagnosis folder with the
 * recursive copy helpers below, and answers whether that copy succeeded.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;

class DocumentMethodCallHandler implements MethodChannel.MethodCallHandler {

    /**
     * Copies srcDir into dstDir under its own name, recursing for directories. Any exception is
     * printed and the copy answers false.
     */
    public static boolean copyFileOrDirectory(String srcDir, String dstDir)
    {

        try
        {

            File src = new File(srcDir);
            // The destination keeps the source's own name under dstDir. For example,
            // "/x/files/core_db.cblite2" copied into "/y/" becomes "/y/core_db.cblite2", and its
            // child "a" then becomes "/y/core_db.cblite2/a".
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory())
            {

                // If the listing fails, list() returns null and the length read throws, which the
                // catch below turns into false. An empty directory has no children, so nothing is
                // written for it.
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++)
                {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    // Each child is copied into this directory's destination path, and the first
                    // failing child stops the walk; children copied before it stay in place.
                    if (!copyFileOrDirectory(src1, dst1))
                        return false;

                }
            }
            else
            {
                copyFile(src, dst);
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Creates any missing parent directories and the target file, then writes the source's bytes
     * from position 0. Opening a FileOutputStream on an existing file truncates it first, so old
     * content does not survive past the new length.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Every branch below reads named arguments, so a call without a map is rejected before the
        // method name is looked at.
        if(!(call.arguments instanceof Map)){
            result.error("errorArguments", "Arguments are missing.", null);
            return;
        }

        String docId = String.valueOf((Object) call.argument("docId"));

        if("getDocumentWithId".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getDocumentWithId(docId));
        }else if("getExistingDocumentWithId".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getExistingDocumentWithId(docId));
        }else if("saveDocumentWithId".equalsIgnoreCase(call.method)){

            Map<String, Object> properties = call.argument("properties");
            // Saving needs at least one property; a null or empty map is answered with an error
            // and the manager is not called.
            if(properties == null || properties.size() < 1){
                result.error("errorArguments", "Properties are missing.", null);
                return;
            }
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.saveDocumentWithId(docId, properties));
        }else if("deleteDocumentWithId".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.deleteDocumentWithId(docId));
        }else if("isDocumentPendingWithId".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.isDocumentPendingWithId(docId));
        }else if("getTotalDataSize".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getTotalDataSize());
        }else if("getDocumentCount".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getDocumentCount());
        }else if("getMatchingDocIds".equalsIgnoreCase(call.method)){
            // The prefix list is passed on as received and is null when the key is absent.
            List<Map<String, Object>> prefix = call.argument("prefix");

            // Only a real Boolean true counts; a missing key or any other value gives false.
            boolean isAll = Boolean.TRUE.equals(call.argument("isAll"));

            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getMatchingDocIds(prefix, isAll));
        }else if("purgeRevisions".equalsIgnoreCase(call.method)){
            // This branch reads its id from "id" rather than the shared docId.
            String id = call.argument("id");

            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.purgeRevisions(id));
        }else if("getConflictedDocumentsCount".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getConflictedDocumentsCount());
        }else if("compactDb".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.compactDb());
        }else if ("resolveConflict".equalsIgnoreCase(call.method)) {
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.resolveConflict(docId));
        } else if ("dumpDb".equalsIgnoreCase(call.method)) {

            String basePath = (FlutterCouchbaseLitePlugin.applicationContext.getFilesDir().getPath());
            // Drops the last path segment of the files directory to reach its parent. For example,
            // "/x/app/files" becomes "/x/app", and the dump target is then
            // "/x/app/app_flutter/diagnosis/cb_dump/".
            basePath = basePath.substring(0, basePath.lastIndexOf("/"));
            basePath += "/app_flutter/diagnosis/cb_dump/";
            String db_path = FlutterCouchbaseLitePlugin.applicationContext.getFilesDir().getPath();
            db_path = db_path.substring(0, db_path.lastIndexOf("/"));
            // With the same files directory, this gives "/x/app/files/core_db.cblite2".
            db_path += "/files/core_db.cblite2";
            File dirToCreate = new File(basePath);
            if (!dirToCreate.exists()) {
                // mkdir creates only the last level and does nothing if a parent is missing;
                // copyFile still calls mkdirs for every copied file.
                dirToCreate.mkdir();
            }
            // Reports whether the whole copy succeeded.
            result.success(copyFileOrDirectory(db_path, basePath));
        }else{
            // Any method name not matched above ends up here.
            result.notImplemented();
        }

    }
}
