/*
 * Downloads the file at a URL to a local path and reports the bytes written to a ProgressDialog
 * after every read of at most 1024 bytes. Exceptions from connecting, reading or writing reach the
 * caller. The output file, input stream and connection are closed on both success and failure.
 */
package krt.krtfp2.update;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载安装包
public class DownLoadTask {

    public static File getFile(String path, String filePath, ProgressDialog pd) throws Exception {
        HttpURLConnection huc = (HttpURLConnection) new URL(path).openConnection();
        huc.setConnectTimeout(5 * 1000);
        InputStream is = huc.getInputStream();
        try {
            // 进度条最大值为文件长度
            pd.setMax(huc.getContentLength());
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // Progress is cumulative, so a 3000-byte body ends at 3000, equal to the max
                    // taken from Content-Length.
                    pd.setProgress(total);
                }
            } finally {
                fos.close();
            }
            return file;
        } finally {
            is.close();
            huc.disconnect();
        }
    }
}
