/*
 * Extracts every entry of a zip archive into a destination directory, keeping the entries'
 * relative paths, and reports the result through the callback given to the constructor. If an
 * entry cannot be read or written, execute reports "fail" with the exception and rethrows it. It
 * reports "success" only after the archive is closed. An archive that cannot be opened throws
 * before any callback is made. The context argument is not kept.
 */
package com.prinodex.shanghailuzheng.util;

import android.content.Context;

import com.prinodex.shanghailuzheng.util.internet.HttpResultCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <br>类描述:解压zip到目标目录，完成后回调"success"
 */
public class ZipTool {

    private final HttpResultCallBack callBack;

    public ZipTool(Context context, HttpResultCallBack callBack) {
        this.callBack = callBack;
    }

    public void execute(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve against dest, so an entry "a/b.json" is written to
                // destDir/a/b.json.
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // File entries can come before any entry for their folder, so the parent folder is
                // created here as well.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
                os.close();
                in.close();
            }
        } catch (IOException e) {
            callBack.onResultCallBack("fail", e);
            throw e;
        } finally {
            zip.close();
        }
        callBack.onResultCallBack("success");
    }
}
