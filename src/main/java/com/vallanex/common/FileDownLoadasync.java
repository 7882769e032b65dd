/*
 * Runs in AsyncTask order: onPreExecute opens a progress dialog on the UI thread, doInBackground
 * streams the file and returns its absolute path, and onPostExecute dismisses that dialog. The
 * context, URL and dialog fields are shared across these steps, so the task has to be started
 * through execute() after construction. An optional first execute() argument replaces the file
 * name guessed from the URL.
 */
package com.vallanex.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.vallanex.mobileapp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads urlStr into a "vallanex" folder on external storage behind a progress dialog; if
 * anything fails, it hands the URL to a viewer app instead.
 */
public class FileDownLoadasync extends AsyncTask<String, String, String> {

    private Context context;
    private ProgressDialog mProgressDialog;
    private String urlStr;

    public FileDownLoadasync(Context context, String urlStr) {
        this.context = context;
        this.urlStr = urlStr;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = ProgressDialog.show(context, "", "Please wait, Downloading …");
    }

    @Override
    protected String doInBackground(String... fileNameOverride) {
        try {
            URL url = new URL(urlStr);

            if (urlStr.contains("https")) {
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();
                urlConnection.setSSLSocketFactory(new NoSSLv3SocketFactory());
            } else {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
            }

            // The extension is read from the end of the URL path, so for a URL ending in
            // /files/report.pdf it is "pdf".
            String extention = MimeTypeMap.getFileExtensionFromUrl(urlStr);
            String fileName = URLUtil.guessFileName(urlStr, null, extention);


            // The bytes written to disk come from this stream, which url.openStream() opens as its
            // own connection.
            InputStream ins = new BufferedInputStream(url.openStream());

            // A name passed to execute() replaces the guessed one, and any ".ext" in it is removed
            // because the extension is appended again below. For example, "invoice.pdf" becomes
            // "invoice".
            if(fileNameOverride != null && fileNameOverride.length > 0){
                fileName = fileNameOverride[0];

                if(fileName.contains(extention))
                    fileName = fileName.replace("." + extention,"");
            }

            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The folder is created on first use. mkdirs also creates any missing parent
            // directories.
            File myDir = new File(root + "/vallanex");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            // The yyyyMMddHHmmss_ prefix keeps downloads that share a name from overwriting each
            // other, as long as they are more than one second apart.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss_");
            String date = sdf.format(new Date());
            File file = new File(myDir, date + fileName + "." + extention);
            OutputStream fos = new FileOutputStream(file);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream, writing
            // only the bytesRead count each time.
            byte[] buf = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = ins.read(buf)) != -1) {
                fos.write(buf, 0, bytesRead);
            }


            fos.flush();
            fos.close();
            ins.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlStr));
            context.startActivity(intent);

        }

        return null;
    }

    @Override
    protected void onPostExecute(String savedFilePath) {
        mProgressDialog.dismiss();
        // Shown only when doInBackground returned the saved file's path; it returns null when
        // the background step failed.
        if (savedFilePath != null)
            Toast.makeText(context,context.getString(R.string.file_downloaded_succesfully),Toast.LENGTH_LONG).show();
    }
}
