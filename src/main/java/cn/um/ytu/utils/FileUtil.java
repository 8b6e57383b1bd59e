/*
 * File helpers: an existence check, and a copy from an input stream into a file whose missing
 * parent directories are created first.
 */
package cn.um.ytu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 把输入流写入文件，写完后关闭两个流
     */
    public static void saveFile(InputStream in, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // The data is copied in 4096-byte chunks until read returns -1 at the end of the
            // stream; the finally block runs the closes even when a read or write throws.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
