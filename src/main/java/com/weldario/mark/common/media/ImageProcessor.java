/*
 * Helpers that classify image files and copy them either byte-for-byte or by recompressing to
 * JPEG. isImg checks a file's suffix against typeMap, isBigSizeImg reads only the pixel bounds,
 * and the isBigFileImg overloads judge the byte count. The copy methods test the source with
 * isBigFileImg, call compressImgToFile, and then re-test the written target to decide whether to
 * try again at a lower quality. saveBitmapToFile writes an in-memory Bitmap straight to disk.
 */
package com.weldario.mark.common.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageProcessor {

    /**
     * Only the keys are read, as a set of accepted lowercase suffixes; the values play no part.
     */
    public static final HashMap<String, String> typeMap = new HashMap<String, String>();

    static {
        typeMap.put("jpg", "");
        typeMap.put("jpeg", "");
        typeMap.put("png", "");
    }

    /**
     * 是否是图片
     */
    public static Boolean isImg(String filename) {
        // The lookup is case-sensitive, so a suffix counts only if it matches a key exactly.
        String sub = FileType.getFileSub(filename);
        if (typeMap.containsKey(sub))
            return true;
        return false;
    }

    /**
     * 是否是图片
     */
    public static Boolean isImg(FileInfo fileInfo) {
        String sub = fileInfo.filetype;
        if (typeMap.containsKey(sub))
            return true;
        return false;
    }

    /**
     * 是否是需要压缩的大图片
     */
    public static Boolean isBigSizeImg(String filename) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;//只去读图片的宽、高数据
        BitmapFactory.decodeFile(filename, op);//只取得图片宽、高数据
        // Here ow receives the height and ol the width, so the limits below are height over 800 or
        // width over 1024.
        int ow = op.outHeight;
        int ol = op.outWidth;
        if (ow > 800)
            return true;
        if (ol > 1024)
            return true;
        return false;
    }

    /**
     * 是否是需要压缩的大图片
     */
    public static Boolean isBigFileImg(String fname) {
        File fl = new File(fname);
        if (!fl.exists()) {
            return false;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fl);
            // The byte count from available() is compared with 200 KiB (204800 bytes); anything
            // larger counts as big.
            if (fis.available() > 200 * 1024) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // This point is reached only after an exception, which is reported as not big.
        return false;
    }

    /**
     * 是否是需要持续压缩的图片
     *
     * @param level 压缩的级别
     */
    public static Boolean isBigFileImg(String fname, int level) {
        File fl = new File(fname);
        if (!fl.exists()) {
            return false;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fl);
            long imgFileSize = fis.available();
            // level scales a skip limit of 2000 KiB divided by level. With level 4 the limit is
            // 500 KiB: a 300 KiB file returns false at once, while a 600 KiB file falls through to
            // the 200 KiB test and returns true. When level is 0 or negative, the first test is
            // skipped, which also avoids dividing by zero.
            if (level > 0 && imgFileSize < (2000 * 1024) / level) {
                return false;
            } else if (imgFileSize > 200 * 1024) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return false;
    }

    /**
     * 检查是否是GIF类型的图片
     */
    public static Boolean isGIF(String fileName) {
        Boolean isGIF = false;
        try {
            String mime = FileType.getFileType(fileName);
            // Any exception from the type lookup is swallowed, leaving the result false.
            isGIF = "gif".equals(mime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGIF;
    }

    public static Boolean isTrueType(String filename) {
        String sub = FileType.getFileSub(filename);
        String ftp = FileType.getFileType(filename);
        // This is true only when the suffix from the name equals the type reported by
        // FileType.getFileType; it throws if getFileSub returns null.
        if (sub.equals(ftp))
            return true;
        return false;
    }

    public static Boolean copyFileToFileNew(File fromfile, File tofile) {
        if (isBigFileImg(fromfile.getAbsolutePath())) {
            // This tries qualities 90, 80, down to 10, each time re-encoding from the original
            // source so losses don't stack. It stops at the first output of 200 KiB or less; if
            // none gets that small, the quality-10 output stays.
            for (int i = 1; i < 10; i++) {
                int comp = 100 - i * 10;
                compressImgToFile(fromfile, tofile, comp);
                if (!isBigFileImg(tofile.getAbsolutePath())) {
                    break;
                }
            }
        } else {
            FileUtils.fileChannelCopy(fromfile, tofile);
        }
        return true;
    }

    /**
     * 拷贝图片（中等质量，大质量）
     * 文件从fromfile直接拷贝到tofile
     */
    public static Boolean copyFileToFile(File fromfile, File tofile) {
        if (isBigFileImg(fromfile.getAbsolutePath())) {
            // This is a two-step fallback: quality 70, then quality 50 from the source again if
            // the result is still over 200 KiB. The method returns true whatever the outcome.
            compressImgToFile(fromfile, tofile, 70);
            if (isBigFileImg(tofile.getAbsolutePath())) {
                compressImgToFile(fromfile, tofile, 50);
            }
        } else {
            FileUtils.fileChannelCopy(fromfile, tofile);
        }

        return true;
    }

    /**
     * 文件从fromfile直接拷贝到tofile
     */
    public static Boolean copyFileToFile(File fromfile, File tofile, int level) {
        // The same as the two-argument version, but both size checks use the level-scaled rule of
        // isBigFileImg(String, int).
        if (isBigFileImg(fromfile.getAbsolutePath(), level)) {
            compressImgToFile(fromfile, tofile, 70);
            if (isBigFileImg(tofile.getAbsolutePath(), level)) {
                compressImgToFile(fromfile, tofile, 50);
            }
        } else {
            FileUtils.fileChannelCopy(fromfile, tofile);
        }

        return true;
    }

    /**
     * 文件fromfile压缩到tofile
     */
    public static Boolean compressImgToFile(File fromfile, File tofile, int comp) {
        FileOutputStream fos = null;
        try {
            if (!tofile.exists()) {
                tofile.createNewFile();
            }
            // Opening the stream truncates any existing target. The output is always JPEG,
            // whatever the source format.
            fos = new FileOutputStream(tofile);
        } catch (Exception e) {
            return false;
        }
        Bitmap obmp = null;
        try {
            // The bitmap is requested within bounds of 720 by 1280. If this yields null, compress
            // throws and the method returns false.
            obmp = BitmapUtils.getSampledBitmap(fromfile.getAbsolutePath(), 720, 1280);
            obmp.compress(Bitmap.CompressFormat.JPEG, comp, fos);
            fos.flush();
            fos.close();

            if (obmp != null && !obmp.isRecycled()) {
                obmp.recycle();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return true;
    }

    /**
     * 图片文件压缩到另外一个文件
     */
    public static Boolean compressImgToFile(String fromfname, String tofname, int comp) {
        FileOutputStream fos = null;
        try {
            File ftofl = new File(tofname);
            if (!ftofl.exists()) {
                ftofl.createNewFile();
            }
            fos = new FileOutputStream(ftofl);
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        try {
            // This decodes at full resolution, with no sampling, unlike the File overload. The
            // finally block still closes the stream on the null return.
            Bitmap obmp = BitmapFactory.decodeFile(fromfname);
            if (obmp == null)
                return false;
            obmp.compress(Bitmap.CompressFormat.JPEG, comp, fos);

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return true;
    }

    public static Boolean compressImgToFile(String fpath, String fromfname, String tpath, String tofname, int comp) {
        // The parts are joined by plain concatenation, so fpath and tpath must already end with a
        // separator.
        return compressImgToFile(fpath + fromfname, tpath + tofname, comp);
    }

    public static Boolean compressImgToFile(String fromfname, String path, String tofname, int comp) {
        // path is joined directly to tofname, so it needs a trailing separator.
        return compressImgToFile(fromfname, path + tofname, comp);
    }

    /**
     * 保存Bitmap对象成图片文件
     *
     * @param bmp   bitmap对象
     * @param fpath 保存的位置
     * @param fname 保存文件名称
     * @param qt    压缩参数1-100
     */
    public static File saveBitmapToFile(Bitmap bmp, File fpath, String fname, int qt) {
        File file = null;
        try {
            file = new File(fpath, fname);
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, qt, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // The exception is only logged, and the File built so far is returned. A non-null
            // result therefore doesn't prove the bitmap was written.
            CommLog.d(e.toString());
        }

        return file;
    }
}
