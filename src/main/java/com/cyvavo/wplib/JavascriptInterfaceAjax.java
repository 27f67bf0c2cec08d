/*
 * Exposes file-system, download, zip-extraction, storage and sharing operations to a page in a web
 * view, and answers each call with a String. Most methods resolve the paths they receive against
 * strDirFileIs, and some resolve them against its "www/v2" subtree. Long downloads run on new
 * threads that register a uid in uIdList; stopProcessById removes that uid to stop the job.
 * Results and progress go back to the page through setCallBackToJs, which posts a javascript: URL
 * to the web view and limits how often progress is sent. The two constructors fill different
 * fields, so methods that use webView or mainActivity need an object built by the first
 * constructor.
 */
package com.cyvavo.wplib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Every public method returns a String such as "true", "false" or a number. The threaded methods
 * return "true" at once and report their outcome later through setCallBackToJs.
 */
public class JavascriptInterfaceAjax extends MainActivity {
    /**
     * Used by setCallBackToJs and shareApp; it stays null when the OpenFrame constructor builds
     * the object.
     */
    MainWebViewCustom webView;
    /**
     * Supplies the intent used by openFrame and the statConnectionInternet flag that the download
     * loops read on every chunk.
     */
    public MainActivity mainActivity;
    public OpenFrame mainActivityFrame;
    public OpenFrameWebView webViewFrame;
    AssetManager assetManager;
    /**
     * Root directory string. Callers' relative paths are appended to it after a "/" separator.
     */
    String strDirFileIs;
    /**
     * Holds the ids of running background jobs. It is a copy-on-write list so that stopProcessById
     * can remove an id while worker threads call indexOf on every chunk.
     */
    public CopyOnWriteArrayList<String> uIdList = new CopyOnWriteArrayList<String>();
    /**
     * Time of the last callback that was posted, shared by all jobs on this object.
     */
    private long previousTimestamp = 0;
    /**
     * The timeout value of the last posted callback, used by setCallBackToJs to let a change of
     * timeout through.
     */
    private long previousTimeout = 0;

    JavascriptInterfaceAjax(MainActivity mainAct, MainWebViewCustom webViewCustom, AssetManager assets, String path){
        this.mainActivity = mainAct;
        this.webView = webViewCustom;
        this.assetManager = assets;
        this.strDirFileIs = path;
    }
    /**
     * Leaves webView and mainActivity null, so objects built this way can run openVideo but not
     * the methods that post callbacks or read mainActivity.
     */
    JavascriptInterfaceAjax(OpenFrame mainAct, OpenFrameWebView frameWebView, AssetManager assets, String path){
        this.mainActivityFrame = mainAct;
        this.webViewFrame = frameWebView;
        this.assetManager = assets;
        this.strDirFileIs = path;
    }
    public String byAjax(String txtInfos){
        return txtInfos;
    }

    /**
     * Joins path and dir with no separator, so path must already end with "/". mkdirs also creates
     * any missing parent directories.
     */
    private void dirChecker(String path, String dir) {
        File f = new File(path + dir);
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Both paths are made canonical before they are compared, which resolves ".." segments and
     * links. With path "/r/", the name "a/../b" gives "/r/b" and returns true, while "../x" gives
     * "/x" and returns false. An empty path uses "." as the base. Appending the separator stops
     * "/r2" from matching the base "/r".
     */
    private boolean isInsideDirectory(String path, String name) throws IOException {
        String basePath = new File(path.isEmpty() ? "." : path).getCanonicalPath();
        String targetPath = new File(path + name).getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Puts urlSlider on mainActivity.intent as the "urlToLoad" extra, then starts that intent.
     */
    public String openFrame(String relatif, String urlSlider, String x, String y, String w, String h){
        mainActivity.intent.putExtra("urlToLoad", urlSlider);
        mainActivity.startActivity(mainActivity.intent);
        return "true";
    }
    /**
     * Runs on a new thread. A non-empty parameters string sends a POST with that body, and an
     * empty one sends a GET; both carry the token header. The page receives progress objects, then
     * "0" for a non-200 status, "499" when the job is cancelled or the connection drops, or the
     * final status code.
     */
    public String downloadFile (String url, String path, String parameters, String token, String getUid){
        new Thread(new Runnable()   {
            public void run()   {
                int serverResponseCode = 0;
                // The uid is registered before any work starts so that stopProcessById can cancel
                // the job from the first chunk.
                uIdList.add(getUid);
                try {
                    String destinationPath = strDirFileIs + "/" + path;
                    File file  = new File(destinationPath);
                    file.getParentFile().mkdirs();
                    // Spaces are replaced with %20 because URL does not encode them.
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
                    if(!"".equals(parameters)) {
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("token", token);
                        // The body is written before getResponseCode sends the request, so POST
                        // data must be complete at this point.
                        OutputStream outputSteam = urlConnection.getOutputStream();
                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputSteam, "UTF-8"));
                        bufferedWriter.write(parameters);
                        bufferedWriter.flush();
                        bufferedWriter.close();
                        outputSteam.close();
                    }else{
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("token", token);
                    }
                    urlConnection.connect();
                    serverResponseCode = urlConnection.getResponseCode();
                    // Any status other than 200, including other 2xx codes, is reported as "0".
                    if(serverResponseCode != HttpURLConnection.HTTP_OK){
                        setCallBackToJs(getUid, "0", 0);
                        return;
                    }
                    // The old file is deleted and recreated so that no earlier content is left
                    // behind.
                    file.delete();
                    file.createNewFile();
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = urlConnection.getInputStream();
                    String contentLength = urlConnection.getHeaderField("content-Length");
                    int totalBufferLength = 0;
                    int bufferLength = 0;
                    String jsonData = "";
                    byte[] buffer = new byte[2048];
                    // read returns -1 at end of stream, which ends the loop.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        // A missing uid means stopProcessById was called; the partial file is
                        // closed and kept.
                        if(uIdList.indexOf(getUid) == -1){
                            setCallBackToJs(getUid, "499", 0);
                            fileOutput.close();
                            return;
                        }
                        // The connectivity flag is read on every chunk, so losing the network ends
                        // the job at the next chunk boundary.
                        if(mainActivity.statConnectionInternet == false){
                            setCallBackToJs(getUid, "499", 0);
                            uIdList.remove(getUid);
                            fileOutput.close();
                            return;
                        }
                        // Progress is sent only when the server gives a length. With a length of
                        // 10000 and two 2048-byte chunks, the page receives
                        // "{totalSize:10000,loaded:4096}", but only if 500 ms have passed since
                        // the last callback.
                        if(contentLength != null){
                            totalBufferLength += bufferLength;
                            jsonData = "{totalSize:"+contentLength+",loaded:"+totalBufferLength+"}";
                            setCallBackToJs(getUid, jsonData, 500);
                        }
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.close();
                    urlConnection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure is reported to the page as status 0.
                    serverResponseCode = 0;
                }
                // Reports 200 after a full download and 0 after an exception.
                setCallBackToJs(getUid, String.valueOf(serverResponseCode), 0);
            }
        }).start();
        return "true";
    }
    /**
     * Both names are relative to the root. The output's parent directories are created first. The
     * result becomes "true" only after every byte has been written and both streams are closed;
     * any exception leaves it "false".
     */
    public String copyFile(String inputFileName, String outputFileName) {
        String out = "false";
        try {
            File outputFile = new File(strDirFileIs + "/" + outputFileName);
            outputFile.getParentFile().mkdirs();
            InputStream in = new FileInputStream(strDirFileIs + "/" + inputFileName);
            OutputStream out2 = new FileOutputStream(strDirFileIs + "/" + outputFileName);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file, and the last partial buffer is written with its real
            // length.
            while ((read = in.read(buffer)) != -1) {
                out2.write(buffer, 0, read);
            }
            in.close();
            out2.flush();
            out2.close();
            out = "true";
        } catch(FileNotFoundException fnfe1) {

        } catch (Exception e) {

        }
        return out;
    }

    /**
     * Walks the tree recursively. For source "a" and destination "b", a child "x.txt" leads to
     * copyDirectory("a/x.txt", "b/x.txt"), which reaches copyFile. out becomes "true" once this
     * level finishes without throwing.
     */
    public String copyDirectory(String source, String destination) throws IOException {
        String out = "false";
        try {
            File inputFile = new File(strDirFileIs + "/" +source);
            File outputFile = new File(strDirFileIs + "/" +destination);
            if (inputFile.isDirectory()) {
                outputFile.getParentFile().mkdirs();
                String[] files = inputFile.list();
                for (String file : files) {
                    // The child paths stay relative, so each recursive call adds the root prefix
                    // again.
                    File srcFile = new File(source, file);
                    File destFile = new File(destination, file);
                    copyDirectory(srcFile.getPath(), destFile.getPath());
                }
            } else {
                copyFile(source, destination);
            }
            out = "true";
        }catch(Exception e){

        }
        return out;
    }
    /**
     * mkdir creates only the last path segment, and its result is not read.
     */
    public String createDirectory(String path) {
        new File(strDirFileIs + "/" + path).mkdir();
        return "true";
    }
    /**
     * Creates or overwrites the file, encoding the text with the platform default charset.
     */
    public String createFile(String filename, String contentFile) {
        String out = "false";
        try {
            FileOutputStream outputStream = new FileOutputStream(strDirFileIs + "/" + filename);
            outputStream.write(contentFile.getBytes());
            outputStream.close();
            out = "true";
        } catch (Exception e) {

        }
        return out;
    }
    public String existDirectory(String path) {
        File file = new File(strDirFileIs + "/" + path);

        return (file.exists() && file.isDirectory()) ? "true" : "false";
    }
    public String existFile(String path) {
        File file = new File(strDirFileIs + "/" + path);

        return (file.exists() && file.isFile()) ? "true" : "false";
    }
    /**
     * Copies the file and then deletes the source, so it also works across file systems. The
     * source is deleted only after the output is closed.
     */
    public String moveFile(String inputFileName, String outputFileName) {
        String out = "false";
        try {
            File outputFile = new File(strDirFileIs + "/" +outputFileName);
            outputFile.getParentFile().mkdirs();
            InputStream in = new FileInputStream(strDirFileIs + "/" + inputFileName);
            OutputStream out2 = new FileOutputStream(strDirFileIs + "/" + outputFileName);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out2.write(buffer, 0, read);
            }
            in.close();
            out2.flush();
            out2.close();
            new File(strDirFileIs + "/" + inputFileName).delete();
            out = "true";
        } catch(FileNotFoundException fnfe1) {

        } catch (Exception e) {

        }
        return out;
    }
    /**
     * File.delete reports failure by returning false, which is not read here, so the answer is
     * "true" whenever no exception is thrown.
     */
    public String removeFile(String filename) {
        String out = "false";
        try {
            new File(strDirFileIs + "/" + filename).delete();
            out = "true";
        } catch (Exception e) {

        }
        return out;
    }

    /**
     * Creates the directory and its parents under www/v2, and returns the full path whether or not
     * it already existed.
     */
    public String createDirJs(String path){
        String pathCom = strDirFileIs + "/www/v2/" + path;
        File dir = new File(pathCom);
        if(!dir.isDirectory()) {
            dir.mkdirs();
        }
        return pathCom;
    }
    /**
     * FileWriter without the append flag truncates the file, so append writes the whole content
     * into an empty file.
     */
    public String writeFileTxtJs(String contentFile, String pathFileName){
        String pathCom = strDirFileIs + "/www/v2/" + pathFileName;
        String outPut;
        try {
            FileWriter f = new FileWriter(pathCom);
            f.append(contentFile);
            f.flush();
            f.close();
            outPut = "true";
        }catch (IOException e) {
            e.printStackTrace();
            outPut = "false";
        }
        return outPut;
    }
    /**
     * A call is posted when at least timeout ms have passed since the last one, so timeout 0
     * always passes. Otherwise it is posted only if its timeout differs from the previous call's;
     * this lets the first 500 ms progress message after a 0 message through. For example, progress
     * at t=1000 is sent, at t=1200 it is dropped, and at t=1600 it is sent. The state is shared by
     * all jobs.
     */
    private void setCallBackToJs(String getUid, String valueCallBack, long timeout){
        long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - previousTimestamp >= timeout){
            previousTimestamp = currentTimestamp;
            previousTimeout = timeout;
            // WebView methods must run on the UI thread, and callers here are worker threads, so
            // the call is posted. getUid and valueCallBack are inserted as raw script, so "7" and
            // "200" become callCallBackList(7,200).
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:(_GLOBALS.main.javaScriptInterface.callCallBackList("+getUid+","+valueCallBack+"))";
                    webView.loadUrl(js);
                }
            });
        }else if(previousTimeout != timeout){
            previousTimeout = timeout;
            previousTimestamp = System.currentTimeMillis();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:(_GLOBALS.main.javaScriptInterface.callCallBackList("+getUid+","+valueCallBack+"))";
                    webView.loadUrl(js);
                }
            });
        }
    }
    /**
     * Works under www/v2 on its own thread. It reports "304" when the file exists and replacing is
     * refused, "0" for a non-200 status or an exception, and "200" on success. The uid is removed
     * at each of those exits.
     */
    public String downloadFileFromUrlAsync(final String httpUrl, final String pathFileName, final String replaceIfFileExist, final String getUid){
        new Thread(new Runnable()   {
            public void run()   {
                uIdList.add(getUid);
                int serverResponseCode = 0;
                try {
                    String pathCom = strDirFileIs + "/www/v2/" + pathFileName;
                    File file  = new File(pathCom);
                    boolean fileExitseInLoc = file.exists();
                    // Only "0" or "false" refuse a replace; any other value, such as "1",
                    // overwrites the file.
                    if((replaceIfFileExist.contentEquals("0")||(replaceIfFileExist.contentEquals("false"))) && fileExitseInLoc){
                        setCallBackToJs(getUid, "304", 0);
                        uIdList.remove(getUid);
                        return;
                    }
                    URL url = new URL(httpUrl.replace(" ", "%20"));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    serverResponseCode = urlConnection.getResponseCode();
                    if(serverResponseCode != HttpURLConnection.HTTP_OK){
                        setCallBackToJs(getUid, "0", 0);
                        uIdList.remove(getUid);
                        return;
                    }
                    // Opening a FileOutputStream truncates any existing file.
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = urlConnection.getInputStream();
                    int bufferLength = 0;
                    byte[] buffer = new byte[2048];
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.close();
                    urlConnection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    setCallBackToJs(getUid, "0", 0);
                    uIdList.remove(getUid);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    setCallBackToJs(getUid, "0", 0);
                    uIdList.remove(getUid);
                    return;
                }
                setCallBackToJs(getUid, String.valueOf(serverResponseCode), 0);
                uIdList.remove(getUid);
            }
        }).start();
        return "true";
    }

    /**
     * The synchronous form of the download, which blocks the calling thread and returns the same
     * codes as a string.
     */
    public String downloadFileFromUrl(final String httpUrl, final String pathFileName, final String replaceIfFileExist){
        int serverResponseCode = 0;
        try {
            String pathCom = strDirFileIs + "/www/v2/" + pathFileName;
            File file  = new File(pathCom);
            boolean fileExitseInLoc = file.exists();
            if((replaceIfFileExist.contentEquals("0")||(replaceIfFileExist.contentEquals("false"))) && fileExitseInLoc){
                return "304";
            }
            URL url = new URL(httpUrl.replace(" ", "%20"));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // setDoOutput(false) keeps the request a GET with no body.
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            serverResponseCode = urlConnection.getResponseCode();
            if(serverResponseCode != HttpURLConnection.HTTP_OK){
                return "0";
            }
            // The existing file is removed only after a 200 response, so a failed request leaves
            // the old copy in place.
            if(fileExitseInLoc == true) {
                file.delete();
            }
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            int bufferLength = 0;
            byte[] buffer = new byte[2048];
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            fileOutput.close();
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "0";
        } catch (IOException e) {
            e.printStackTrace();
            return "0";
        }
        return String.valueOf(serverResponseCode);
    }
    /**
     * Renames a path under www/v2 to another path there. renameTo does not move data between mount
     * points and returns false when it fails.
     */
    public String moveFileJs(String path, String newPath){
        String pathCom = strDirFileIs + "/www/v2/" + path;
        String newPathCom = strDirFileIs + "/www/v2/" + newPath;
        File dir = new File(pathCom);
        File newDir = new File(newPathCom);
        if(dir.exists()) {
            // For a directory source, the target directory and its parents are created before the
            // rename.
            if (dir.isDirectory() && !newDir.isDirectory()) {
                newDir.mkdirs();
            }
            // The rename is tried only when the target's parent exists; otherwise the answer is
            // "false".
            if (newDir.getParentFile().exists()) {
                return dir.renameTo(newDir) ? "true" : "false";
            }
        }
        return "false";
    }
    /**
     * Hands the resolved www/v2 path to MainActivity.deleteDirectory and returns "true" whatever
     * happens.
     */
    public String deleteDirJs(String path) throws IOException {
        String pathCom = strDirFileIs + "/www/v2/" + path;
        File pathComFile = new File(pathCom);
        MainActivity.deleteDirectory(pathComFile);
        return "true";
    }
    /**
     * "true" means the path existed; the result of delete is not read.
     */
    public String deleteFileJs(String path){
        String pathCom = strDirFileIs + "/www/v2/" + path;
        File f = new File(pathCom);
        if(f.exists()) {
            f.delete();
            return "true";
        }
        return "false";
    }
    /**
     * path is joined to names directly, so it must end with "/". Entries whose canonical target
     * falls outside path are skipped. Directory entries are created with dirChecker; file entries
     * get their parent folders first and are then written. The answer is always "true".
     */
    public String unZip(String zipName, String path){
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path+zipName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
        ZipEntry ze = null;
        try {
            while ((ze = zin.getNextEntry()) != null) {
                String nameOut = ze.getName();
                if(!isInsideDirectory(path, nameOut)) {
                    zin.closeEntry();
                    continue;
                }
                if(ze.isDirectory()) {
                    dirChecker(path, nameOut);
                }else{
                    /*VERIFIE SI LES SOUS DOSSIERS EXISTES*/
                    String cumulatorSegmentPath = path;
                    int rmLastSegment = 0;
                    String[] splitedName = nameOut.split("/");
                    int lengthPath = splitedName.length;
                    if(splitedName[lengthPath-1] != ""){
                        rmLastSegment = 1;
                    }
                    // Builds the path one segment at a time. With path "/r/" and entry
                    // "a/b/c.txt", the split gives three parts, the last is left out, and "/r/a/"
                    // and "/r/a/b/" are created.
                    for(int i=0; i < lengthPath-rmLastSegment; i++){
                        cumulatorSegmentPath = cumulatorSegmentPath+splitedName[i]+"/";
                        File f = new File(cumulatorSegmentPath);

                        /*CREE EN SYNCHRO LA PARTIE MAQUANTE DU PATH*/
                        if (!f.isDirectory() && !f.exists()){
                            f.mkdirs();
                        }
                    }

                    // The same 6144-byte size is used for the read buffer and the
                    // BufferedOutputStream.
                    byte[] buffer = new byte[6144];
                    FileOutputStream fout = new FileOutputStream(path+ze.getName());
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length);
                    int size;
                    // zin.read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                        bufferOut.write(buffer, 0, size);
                    }
                    // Skips any data left in the entry before getNextEntry moves on.
                    zin.closeEntry();
                    bufferOut.flush();
                    bufferOut.close();
                    fout.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            zin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (fin != null) {
                fin.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "true";
    }
    /**
     * Passes both arguments to mainActivityFrame, so this needs the OpenFrame constructor.
     */
    public String openVideo(String host_path, String urlVideo){
        mainActivityFrame.openIntentVideo(host_path, urlVideo);
        return "true";
    }
    /**
     * Sends a POST to urlAndCmd on its own thread. The response is saved as zipTmp.zip in the
     * root, extracted into the root, and the zip is then deleted, with "false" sent as the
     * completion signal. The page receives the status code for a non-200 response, "204" for an
     * I/O error, and "499" when the job is cancelled or the connection drops.
     */
    public String get_x_or_y_tree_zip(final String urlAndCmd, final String dataJson, final String getUid){
        new Thread(new Runnable()  {
            public void run()   {
                uIdList.add(getUid);
                try {
                    String zipName = "zipTmp.zip";
                    String pathCom = strDirFileIs + "/" + zipName;
                    File file  = new File(pathCom);
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlAndCmd.replace(" ", "%20")).openConnection();
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    // The literal string "null" means no body is sent.
                    if(dataJson.contentEquals("null") == false) {
                        // The whole string, key included, is encoded with UTF-8 before writing.
                        String param = URLEncoder.encode("data="+dataJson,"UTF-8");
                        OutputStreamWriter request = new OutputStreamWriter(urlConnection.getOutputStream());
                        request.write(param);
                        request.flush();
                        request.close();
                    }
                    urlConnection.connect();
                    int serverResponseCode = urlConnection.getResponseCode();
                    // The total size for progress comes from this custom header. When the header
                    // is absent, the progress object carries totalSize:null.
                    String XContentLength = urlConnection.getHeaderField("X-Content-Length");
                    if(serverResponseCode != HttpURLConnection.HTTP_OK){
                        setCallBackToJs(getUid, String.valueOf(serverResponseCode), 0);
                        uIdList.remove(getUid);
                        return;
                    }
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = urlConnection.getInputStream();
                    int bufferLength = 0;
                    byte[] buffer = new byte[4096];
                    int cumulBuffLength = 0;
                    // The connection check runs before the chunk is written and the cancel check
                    // after it, so a cancelled job keeps its last chunk on disk.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        cumulBuffLength += bufferLength;
                        if(mainActivity.statConnectionInternet == false){
                            setCallBackToJs(getUid, "499", 0);
                            uIdList.remove(getUid);
                            fileOutput.close();
                            return;
                        }
                        fileOutput.write(buffer, 0, bufferLength);
                        if(uIdList.indexOf(getUid) == -1){
                            setCallBackToJs(getUid, "499", 0);
                            fileOutput.close();
                            return;
                        }
                        // Sent for every chunk but limited to one message per 500 ms. For example,
                        // after 8192 bytes the page may receive "{totalSize:N,loaded:8192}".
                        setCallBackToJs(getUid, "{totalSize:"+XContentLength+",loaded:"+cumulBuffLength+"}", 500);
                        // A 10 ms pause per chunk. An interruption is caught below, and the uid is
                        // then removed.
                        Thread.sleep(10);
                    }
                    try {
                        // Extraction starts before fileOutput is closed. FileOutputStream has no
                        // buffer, so every byte is already in the file. Extraction errors are
                        // swallowed.
                        unZip(zipName, strDirFileIs+"/");
                    } catch (Exception unzipE) {}
                    fileOutput.close();
                    file.delete();
                    urlConnection.disconnect();
                    setCallBackToJs(getUid, "false", 0);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    setCallBackToJs(getUid, "204", 0);
                    uIdList.remove(getUid);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    setCallBackToJs(getUid, "204", 0);
                    uIdList.remove(getUid);
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reached after success and after an interruption, and clears the job's uid.
                uIdList.remove(getUid);
            }
        }).start();
        return "true";
    }
    /**
     * Removing the uid makes the loops in downloadFile and get_x_or_y_tree_zip report "499" at
     * their next chunk. Removing an unknown id does nothing.
     */
    public String stopProcessById(String uId){
        uIdList.remove(uId);
        return "true";
    }

    /**
     * Adds up the lengths of files recursively; the directory entries themselves add nothing.
     */
    protected long _getFolderSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            } else{
                size += _getFolderSize(file);
            }
        }
        return size;
    }
    /**
     * Recurses into each subdirectory except ones named "integration". Those and plain files go to
     * delete, and i counts every delete attempt. For a folder holding a.txt and sub/b.txt, the
     * call returns i+2.
     */
    protected int _cleanFolder(File folder, String getUid, int i) {
        File[] files = folder.listFiles();
        if(files!=null) { // listFiles returns null when the folder cannot be listed
            for(File f: files) {
                if(f.isDirectory() && f.getName().equals("integration") == false) {
                    i = _cleanFolder(f, getUid, i);
                } else {
                    f.delete();
                    i++;
                }
            }
        }
        return i;
    }
    /**
     * Counts regular files recursively, ignoring directories themselves.
     */
    protected long _getFileQuantity(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += 1;
            } else{
                size += _getFileQuantity(file);
            }
        }
        return size;
    }
    /**
     * Adds the available bytes on external storage to those on the system root partition. The
     * version check guards the long getters. The older branch casts to long before multiplying,
     * because 1,000,000 blocks × 4096 bytes = 4,096,000,000, which exceeds the int maximum of
     * 2,147,483,647.
     */
    @SuppressLint("NewApi")
    public String getFreeSpace(String getUid){
        StatFs statFsD = new StatFs(Environment.getExternalStorageDirectory().getPath());
        StatFs statFsD2 = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long free = 0;
        int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            free += statFsD.getAvailableBlocksLong() * statFsD.getBlockSizeLong();
            free += statFsD2.getAvailableBlocksLong() * statFsD2.getBlockSizeLong();
        }else{
            free += (long) statFsD.getAvailableBlocks() * (long) statFsD.getBlockSize();
            free += (long) statFsD2.getAvailableBlocks() * (long) statFsD2.getBlockSize();
        }
        setCallBackToJs(getUid, String.valueOf(free), 0);
        return String.valueOf(free);
    }
    /**
     * Measures the whole root recursively, then sends the byte count to the page and also returns
     * it.
     */
    public String getUsedSpace(String getUid){
        long size = _getFolderSize(new File(strDirFileIs));
        setCallBackToJs(getUid, String.valueOf(size), 0);
        return String.valueOf(size);
    }
    public String getFileQuantity(){
        long size = _getFileQuantity(new File(strDirFileIs));
        return String.valueOf(size);
    }

    /**
     * Html.fromHtml turns markup and entities into plain text, so "&amp;" becomes "&". The chooser
     * is started from the web view's context.
     */
    public String shareApp(String title, String url, String chooserLegend, String getUid){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(url).toString());
        webView.getContext().startActivity(Intent.createChooser(share, chooserLegend));
        return "true";
    }
    /**
     * Resolves fileName against the root and extracts into the zip's own directory. "pkg/a.zip"
     * extracts into strDirFileIs + "/pkg/". The callback sends "true" whatever the extraction did.
     */
    public String unzipFile(String fileName, String getUid){
        File file = new File(strDirFileIs, fileName);
        String filePath = file.getParent() + "/";
        unZip(file.getName(), filePath);
        setCallBackToJs(getUid, "true", 0);
        return "true";
    }
}
