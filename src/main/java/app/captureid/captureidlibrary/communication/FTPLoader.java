/*
 * Runs one FTP file operation on an AsyncTask background thread. A public method stores the
 * listener, copies the JSON array into string arguments, selects an Operation and calls execute.
 * doInBackground then connects, logs in, switches to binary mode, performs the operation and hands
 * a ResultObject named after Operation.result to the listener. Finally it logs out and
 * disconnects. The arguments are server, user, password, then one or two paths. An AsyncTask can
 * execute only once, so each instance carries out a single operation.
 */
package app.captureid.captureidlibrary.communication;

import android.os.AsyncTask;
import android.util.Log;

import app.captureid.captureidlibrary.result.ResultListener;
import app.captureid.captureidlibrary.result.ResultObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class implements the code required to send, receive and manage files over FTP.
 */
public class FTPLoader extends AsyncTask<String, Integer, Boolean> {
    /**
     * Each operation maps to the name of its result. MOVE and RENAME share "renameFile" and run
     * the same rename call, so a listener cannot tell them apart.
     */
    private enum Operation {
        UPLOAD("uploadFile"),
        DOWNLOAD("downloadFile"),
        LIST("listFiles"),
        MOVE("renameFile"),
        RENAME("renameFile"),
        DELETE("deleteFile");

        // The name of the result that answers this operation.
        final String result;

        Operation(String result) {
            this.result = result;
        }
    }

    /**
     * getRequiredPermissions copies this list into an array. It holds INTERNET and
     * ACCESS_NETWORK_STATE.
     */
    public static ArrayList<String> _permissions =  new ArrayList<String>(Arrays.asList (
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
    ));

    /**
     * Set to FTP.DEFAULT_PORT (21) in the constructor. It can be changed before a public method
     * starts the task.
     */
    public int port;
    /**
     * Set on the calling thread just before execute, and read by doInBackground on the worker
     * thread.
     */
    public Operation operation;
    public ResultListener listener;

    public static String[] getRequiredPermissions() {
        String[] result = new String[_permissions.size()];
        return _permissions.toArray(result);
    }

    //---------------------------------------------------------------------------------------------

    public FTPLoader() {
        port = FTP.DEFAULT_PORT;
    }

    //---------------------------------------------------------------------------------------------

    public void deleteFile(ResultListener listener, JSONArray files) {
        this.listener = listener;
        // The array has the same length as the JSON array. An element that getString rejects stays
        // null after being logged, and the operation still runs.
        String[] args = new String[files.length()];
        for (int i=0; i<files.length(); i++) {
            try {
                args[i] = files.getString(i);
            } catch (JSONException e) {
                Log.d("deleteFile", e.toString());
            }
        }

        operation = Operation.DELETE;
        // A second execute on the same instance throws IllegalStateException, because AsyncTask
        // allows only one run.
        execute(args);
    }

    //---------------------------------------------------------------------------------------------

    public void listFiles(ResultListener listener, JSONArray files) {
        this.listener = listener;
        String[] args = new String[files.length()];
        for (int i=0; i<files.length(); i++) {
            try {
                args[i] = files.getString(i);
            } catch (JSONException e) {
                Log.d("listFiles", e.toString());
            }
        }

        operation = Operation.LIST;
        execute(args);
    }

    //---------------------------------------------------------------------------------------------

    public void moveFile(ResultListener listener, JSONArray files) {
        this.listener = listener;
        String[] args = new String[files.length()];
        for (int i=0; i<files.length(); i++) {
            try {
                args[i] = files.getString(i);
            } catch (JSONException e) {
                Log.d("moveFile", e.toString());
            }
        }

        operation = Operation.MOVE;
        execute(args);
    }

    //---------------------------------------------------------------------------------------------

    public void receiveFile(ResultListener listener, JSONArray files) {
        this.listener = listener;
        String[] args = new String[files.length()];
        for (int i=0; i<files.length(); i++) {
            try {
                args[i] = files.getString(i);
            } catch (JSONException e) {
                Log.d("receiveFile", e.toString());
            }
        }

        operation = Operation.DOWNLOAD;
        execute(args);
    }

    //---------------------------------------------------------------------------------------------

    public void renameFile(ResultListener listener, JSONArray files) {
        this.listener = listener;
        String[] args = new String[files.length()];
        for (int i=0; i<files.length(); i++) {
            try {
                args[i] = files.getString(i);
            } catch (JSONException e) {
                Log.d("renameFile", e.toString());
            }
        }

        operation = Operation.RENAME;
        execute(args);
    }

    //---------------------------------------------------------------------------------------------

    public void sendFile(ResultListener listener, JSONArray files) {
        this.listener = listener;
        String[] args = new String[files.length()];
        for (int i=0; i<files.length(); i++) {
            try {
                args[i] = files.getString(i);
            } catch (JSONException e) {
                Log.d("sendFile", e.toString());
            }
        }

        operation = Operation.UPLOAD;
        execute(args);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public Boolean doInBackground(String... args) {
        // args[0] = server
        // args[1] = username
        // args[2] = password
        // args[3] = first path (source, or the path to list or delete)
        // args[4] = second path (destination or new name)

        FTPClient client = new FTPClient();
        try {
            // The connect attempt times out after 4000 ms.
            client.setConnectTimeout(4000);

            client.connect(args[0], port);
            client.login(args[1], args[2]);
            // Binary mode transfers file bytes without converting line endings.
            client.setFileType(FTP.BINARY_FILE_TYPE);

            switch (operation) {
                case UPLOAD:
                    ResultObject r = new ResultObject(operation.result);
                    // Upload reads the local file at args[3] and stores it under the remote name
                    // args[4]. try-with-resources closes the stream even if storeFile throws.
                    try (FileInputStream in = new FileInputStream(new File(args[3]))) {
                        r.setBoolValue(client.storeFile(args[4], in));
                    }
                    if (listener != null)
                        listener.onResult(r);

                    break;
                case DOWNLOAD:
                    r = new ResultObject(operation.result);
                    // Download is the reverse: it fetches the remote args[3] into the local file
                    // args[4], creating or truncating that file.
                    try (FileOutputStream out = new FileOutputStream(new File(args[4]))) {
                        r.setBoolValue(client.retrieveFile(args[3], out));
                    }

                    if (listener != null)
                        listener.onResult(r);

                    break;
                case LIST:
                    // Only the names are kept, as an ArrayList set as the object value. An empty
                    // listing yields an empty list.
                    FTPFile[] files = client.listFiles(args[3]);
                    r = new ResultObject(operation.result);
                    ArrayList<Object> fileNames = new ArrayList<>();
                    for (FTPFile f : files) {
                        fileNames.add(f.getName());
                    }

                    r.setObjectValue(fileNames);
                    if (listener != null)
                        listener.onResult(r);

                    break;
                // RENAME falls through to MOVE, so both rename args[3] to args[4].
                case RENAME:
                case MOVE:
                    r = new ResultObject(operation.result);
                    r.setBoolValue(client.rename(args[3], args[4]));
                    if (listener != null)
                        listener.onResult(r);

                    break;
                case DELETE:
                    r = new ResultObject(operation.result);
                    r.setBoolValue(client.deleteFile(args[3]));
                    if (listener != null)
                        listener.onResult(r);

                    break;
            }
        } catch (IOException ex) {
            Log.d("Uploader", ex.toString());
            if (listener != null)
                listener.onResult(new ResultObject(operation.result, false));
        } finally {
            // Errors from logout or disconnect, including when the connection never succeeded, are
            // only logged.
            try {
                client.logout();
                client.disconnect();
            } catch (Exception ex) {
                Log.d("Uploader", ex.toString());
            }
        }

        // The return value is always null. Callers learn the outcome only through the listener,
        // which is called from this background thread.
        return null;
    }
}
