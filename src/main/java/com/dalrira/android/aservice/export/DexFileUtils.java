/*
 * Static file helpers cover recursive deletion, directory creation that fills in missing
 * ancestors, single-file and tree copying, zip extraction into a directory, asset copying, MD5 hex
 * digests, and a reversible byte transform that adds or strips a file suffix. The helpers build on
 * one another: copyFile, unzipFile and copyAssetFileToFiles create their targets through
 * createNewFile, which relies on mkdirs and mkdir. The transform relies on copyFile and
 * deleteFile. Most failures come back as a false or null result rather than an exception;
 * createNewFile instead rethrows its IOException. The only state is the constants.
 */
package com.dalrira.android.aservice.export;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>
 * 文件操作工具类
 * 
 */
public class DexFileUtils {

    public static final String TAG = "DexFileUtils";
    /**
     * Mode values compared in encryptOrDecryptFile; with any other value destFile stays null, the
     * later steps fail inside its try block, and null is returned.
     */
    public static final int ENCRYPT_FILE = 1;// 加密文件
    public static final int DECRYPT_FILE = 2;// 解密文件

    private static final int CIPHER_BUFFER_LENGTH = 32 * 1024;
    private static final String UPDATE_DIR = "oad_update";
    private static final String OPTIMIZED_DIR = "oad_optimized";
    private static final String TEMP_DIR = "tmpdirs";
    /**
     * Appended when encrypting and cut off when decrypting; isEncryptFile matches it without
     * regard to case.
     */
    private static final String CIPHER_TEXT_SUFFIX = ".bvg";

    /**
     * 删除目录下的子文件
     * @param file 目录
     */
    public static void deleteDirSubFile(File file) {
        // Only the contents are removed; the directory itself is kept.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        }
    }

    /**
     * 删除文件或目录
     * @param file 文件或文件目录
     */
    public static void deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty directory; a null listing
        // (unreadable directory) skips straight to deleting the directory itself.
        if (!file.isDirectory()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
            file.delete();
        }
    }
    /**
     * 创建目录
     *
     * @param dir 需要创建目录
     * @return true  创建成功
     */
    public static boolean mkdir(File dir) {
        return mkdir(dir, 0777);
    }
    /**
     * 创建目录
     *
     * @param dir 需要创建目录
     * @return true  创建成功
     */
    public static boolean mkdir(File dir, int mode) {
        // Returns File.mkdir's result, so it is false when the directory already exists or its
        // parent is missing.
        boolean result = dir.mkdir();
        return result;
    }

    /**
     * 创建多级目录
     * @param dirs 需要创建的多级目录
     * @return 是否创建成功 true为成功
     */
    public static boolean mkdirs(File dirs) {
        return mkdirs(dirs, 0777);
    }


    public static boolean mkdirs(File dirs, int mode) {
        boolean isCreatSuccess = false;
        try {
            isCreatSuccess = true;
            // Missing ancestors are pushed from the deepest upward, so popping creates the
            // outermost first; for /a/b/c with only /a present, c then b are pushed, and b is
            // created before c.
            Stack<File> needCreateParentFileList = new Stack<File>();
            File parentPathFile = dirs;
            while (parentPathFile != null && !parentPathFile.exists()) {
                needCreateParentFileList.push(parentPathFile);
                parentPathFile = parentPathFile.getParentFile();
            }

            while (needCreateParentFileList.size() > 0) {
                File file = needCreateParentFileList.pop();
                // After the first failed mkdir, the remaining directories are not attempted and
                // the result stays false; if dirs already exists the stack is empty and true is
                // returned.
                if (isCreatSuccess && mkdir(file, mode)) {
                    isCreatSuccess = true;
                } else {
                    isCreatSuccess = false;
                }
            }
        } catch (Exception e) {
            isCreatSuccess = false;
        }

        return isCreatSuccess;

    }

    /**
     * 创建一个新文件
     * @param file 需要创建的文件
     */
    public static void createNewFile(File file) throws IOException {
        createNewFile(file,0777);
    }

    /**
     * 创建一个新文件
     * @param file 需要创建的文件
     * @return true  创建成功
     */
    public static boolean createNewFile(File file,int mode) throws IOException {
        File parentFile = file.getParentFile();
        // Missing parents are created first so File.createNewFile does not fail for lack of a
        // directory; their creation result is not checked here.
        if (parentFile != null && !parentFile.exists()) {
            mkdirs(parentFile,mode);
        }
        try {
            // False when the file already exists, true when it was newly created.
            return file.createNewFile();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * 复制一个文件
     * @param src 源文件
     * @param dst 目标文件
     * @return true:复制成功 false:复制失败
     */
    public static boolean copyFile(File src, File dst) {
        boolean result = true;
        try {
            // The target is recreated empty so an old, longer file leaves no trailing bytes.
            if (dst.exists()) {
                dst.delete();
            }
            createNewFile(dst);
        } catch (Exception ex) {
            return false;
        }
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(src).getChannel();
            out = new FileOutputStream(dst).getChannel();

            long count = in.transferTo(0, in.size(), out);

            // transferTo may move fewer bytes than asked, so a short count is treated as failure
            // instead of looping.
            if (count != in.size()) {
                result = false;
            } else {
                // Forces both the content and the file metadata to storage before reporting
                // success.
                out.force(true);
            }
        } catch (Exception ex) {
            result = false;
        } finally {
            DexCloseUtil.close(in);
            DexCloseUtil.close(out);
        }

        return result;
    }
    /**
     * 将压缩文件解压
     *
     * @param zip 需要解压的.zip或.jar文件
     * @param dstDir 解压输出文件
     * @return 返回解压状态
     */
    public static boolean unzipFile(File zip, File dstDir) {
        boolean isSuccess = true;
        ZipFile zipFile = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!dstDir.exists()) {
                mkdirs(dstDir);
            }
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            ZipEntry zipEntry = null;
            byte[] buf = new byte[20 * 1024];
            int readCount = 0;
            // The canonical form resolves ".." and links, so the containment check below compares
            // real locations.
            String dstDirPath = dstDir.getCanonicalPath();

            while (zipEntries.hasMoreElements()) {
                zipEntry = zipEntries.nextElement();
                File file = new File(dstDir + "/" + zipEntry.getName());
                // 拒绝解压到目标目录之外的条目
                String filePath = file.getCanonicalPath();
                // An entry must resolve to the target directory itself or somewhere beneath it;
                // the separator suffix stops a sibling such as "out2" from passing for "out".
                if (!filePath.equals(dstDirPath) && !filePath.startsWith(dstDirPath + File.separator)) {
                    throw new IOException("illegal entry when unzip " + zip.getName());
                }
                if (zipEntry.isDirectory()) {
                    mkdirs(file);
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    createNewFile(file);
                    // Streams left from the previous entry are closed before the next entry is
                    // opened; the finally block closes the last pair.
                    DexCloseUtil.close(in);
                    DexCloseUtil.close(out);
                    in = zipFile.getInputStream(zipEntry);
                    out = new FileOutputStream(file);
                    while (true) {
                        // 读到0字节时再尝试读一次
                        readCount = in.read(buf);
                        // A zero-byte read is retried once; if it is still zero, extraction aborts
                        // rather than spinning.
                        if (readCount == 0) {
                            readCount = in.read(buf);
                        }
                        // A negative count marks the end of the entry.
                        if (readCount < 0) {
                            out.flush();
                            break;
                        }
                        if (readCount == 0) {
                            throw new IOException("can't read when unzip " + zip.getName());
                        }
                        out.write(buf, 0, readCount);
                    }

                }

            }

        } catch (Exception ex) {
            isSuccess = false;
            DexLog.e("unzipFile Exception:" + ex);
        } finally {
            DexCloseUtil.close(in);
            DexCloseUtil.close(out);
            DexCloseUtil.close(zipFile);
        }

        return isSuccess;
    }

    /**
     * 将源文件(或者目录)复制到目录下。源文件可能为目录。
     *
     * @param file 源文件或源目录
     * @param dest 目标文件夹
     * @param isOverwrite 是否覆写已有文件
     * @param isContainRootDir 是否保留源文件的第一个目录。当源文件为目录的时候，该选项才会起作用。
     * @return 返回copy文件结果
     */

    public static boolean copyFile2Dir(File file, File dest, boolean isOverwrite,
            boolean isContainRootDir) {

        // The directory-creation result is not checked; the isDirectory test below decides.
        if (!dest.exists()) {
            mkdirs(dest);
        }
        boolean result = true;
        if (!dest.isDirectory()) {
            return false;
        } else {
            File tmpFile = new File(dest.getAbsolutePath() + "/" + file.getName());
            if (!file.isDirectory()) {
                // An existing target is left untouched when overwriting is off, and that still
                // counts as success.
                if (isOverwrite || !tmpFile.exists()) {
                    result = copyFile(file, tmpFile);
                }
            } else {
                File newDir = dest;
                // With the flag set, children land in dest/name; without it they go straight into
                // dest, e.g. /x/res/img copied to /out gives /out/img instead of /out/res/img.
                if (isContainRootDir) {
                    if (!tmpFile.exists()) {
                        result = mkdir(tmpFile);
                        if (!result) {
                            return result;
                        }
                    }
                    newDir = tmpFile;
                }

                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // Recursion always passes true, so subdirectories below the first level
                        // keep their own names; copying stops at the first failure.
                        result = copyFile2Dir(f, newDir, isOverwrite, true);
                        if (!result) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将assets中的文件Copy到files目录下
     *
     * @param context 上下文
     * @param srcFileName 源文件名
     * @param destFile 目标文件
     */
    public static boolean copyAssetFileToFiles(Context context, String srcFileName, File destFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            AssetManager asm = context.getAssets();
            inputStream = asm.open(srcFileName);
            byte[] buffer = new byte[20 * 1024];
            int readCount;
            // An existing file is not removed; FileOutputStream then truncates it, so the asset
            // overwrites it.
            createNewFile(destFile);
            outputStream = new FileOutputStream(destFile);
            while ((readCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readCount);
            }
            outputStream.flush();
        } catch (Exception e) {
            DexLog.e(e.getMessage(), e);
            // Any failure, including a missing asset, is logged and reported as false.
            return false;
        } finally {
            DexCloseUtil.close(inputStream);
            DexCloseUtil.close(outputStream);
        }
        return true;

    }
    
    /**
     * 获取文件的MD5摘要
     *
     * @param file 需要获取摘要的File
     * @return 摘要
     */

    public static String getFileMD5Digest(File file) {
        // Null is returned for a null, missing or non-regular file, and also when reading or
        // digest setup fails.
        if ((file == null) || (!file.exists()) || (!file.isFile())) {
            return null;
        }
        FileInputStream in = null;
        String ret = null;
        MessageDigest digester = null;
        try {
            in = new FileInputStream(file);
            digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[1024];
            for (int byteCount; (byteCount = in.read(bytes, 0, 1024)) != -1;) {
                digester.update(bytes, 0, byteCount);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DexCloseUtil.close(in);
        }

        if (digester != null) {
            byte[] digest = digester.digest();
            ret = "";
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so the
                // byte 0x0a becomes "10a" and then "0a", giving a zero-padded 32-character string.
                ret += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
            }
            ret = ret.toLowerCase();
        }
        return ret;
    }

    /**
     * 对可执行文件进行加密或解密操作
     * @param srcFile 需要处理的文件
     * @param cryptMode 表示对文件做加密处理或解密处理
     * @see DexFileUtils#ENCRYPT_FILE
     * @see DexFileUtils#DECRYPT_FILE
     * @return 加密或解密后文件
     */
    public static File encryptOrDecryptFile(File srcFile, int cryptMode) {
        DexLog.d(TAG, "encryptOrDecryptFile  mode=" + cryptMode);
        // 加密或解密完成后的目标文件
        File destFile = null;
        RandomAccessFile raf = null;
        FileChannel fc = null;
        try {
            long startTime = System.currentTimeMillis();
            // 如果对已加密文件进行解密操作，则后缀必须是".bvg"
            if (cryptMode == DexFileUtils.DECRYPT_FILE && !isEncryptFile(srcFile)) {
                DexLog.d(TAG, "decrypt. file name is not end with "
                        + CIPHER_TEXT_SUFFIX);
                return null;
            }
            if (cryptMode == DexFileUtils.ENCRYPT_FILE && isEncryptFile(srcFile)) {
                DexLog.d(TAG, "encrypt. file name is end with "
                        + CIPHER_TEXT_SUFFIX);
                return null;
            }

            final String fileName = srcFile.getPath();
            if (cryptMode == DexFileUtils.ENCRYPT_FILE) {
                destFile = new File(srcFile.getPath() + CIPHER_TEXT_SUFFIX);
            } else if (cryptMode == DexFileUtils.DECRYPT_FILE) {
                // The index is found in a lower-cased copy but used to cut the original path, so
                // "a.dex.BVG" becomes "a.dex".
                destFile = new File(fileName.substring(0,
                        fileName.toLowerCase().lastIndexOf(CIPHER_TEXT_SUFFIX)));
            }
            // The transform works on a copy at the target path; the source is deleted only after
            // the whole pass finishes.
            DexFileUtils.copyFile(srcFile, destFile);

            raf = new RandomAccessFile(destFile, "rw");
            long len = raf.length(); // 获取文件的长度

            fc = raf.getChannel();
            // The whole file is mapped and changed in place, with no separate output buffer.
            MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, 0, len);
            byte tmp;
            for (int offset = 0; offset < len; offset++) {
                tmp = mbb.get(offset);
                // Each byte is XORed with the low 8 bits of its position, so applying the pass
                // twice restores the data and one routine serves both modes; at offset 258
                // (0x102), 0x41 becomes 0x43.
                tmp = (byte) (tmp ^ offset); // 对文件中字节与索引值进行异或运算
                mbb.put(offset, tmp);
            }
            // Writes the mapped changes back to the file before the source is removed.
            mbb.force();
            mbb.clear();
            // 删除源文件
            DexFileUtils.deleteFile(srcFile);
            DexLog.d(TAG, "encryptOrDecryptFile success. use time:"
                    + (System.currentTimeMillis() - startTime) / 1000 + "s");
        } catch (Exception e) {
            // On any failure null is returned, even if a partly written target file remains.
            destFile = null;
            DexLog.d(TAG, "encryptOrDecryptFile failed");
            e.printStackTrace();
        } finally {
            DexCloseUtil.close(fc);
            DexCloseUtil.close(raf);
        }
        return destFile;
    }

    /**
     * 判断文件是否是.bvg类型
     * @param file 需要判断的文件
     * @return 返回true,是bvg,否则不是.bvg
     */
    public static boolean isEncryptFile(File file) {
        // The path is lower-cased first, so ".BVG" also counts.
        return file.getPath().toLowerCase().endsWith(CIPHER_TEXT_SUFFIX);
    }

}
