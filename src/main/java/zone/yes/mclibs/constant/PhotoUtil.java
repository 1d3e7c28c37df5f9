/*
 * Loads and writes images. Assets are decoded to a Bitmap or copied once into the cache folder to
 * get a file path. A Bitmap is saved as JPEG beside a source path with "_s" put before the
 * extension, and a photo file is downsampled toward 1280 pixels and re-saved the same way.
 * calculateInSampleSize gives the factor for newPhotoFile. bitmapToFile and newPhotoFile recycle
 * the bitmap they write, so it cannot be drawn afterward.
 */
package zone.yes.mclibs.constant;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtil {
    /**
     * 读取assets中的图片文件
     */
    public static Bitmap getImageFromAssetsFile(String fileName, Context context){
        // Returns the decoded asset, or null when it cannot be opened or BitmapFactory cannot
        // decode it.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();

        InputStream is = null;
        try {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

    /**
     * 读取assets中的图片文件路径
     * @param fileName 图片名称
     * @param context 上下文
     */
    public static String getImageFromAssetsFilePath(String fileName, Context context){
        // Copies the asset to getCacheDir()/fileName on the first call and returns that path;
        // later calls find the file and skip the copy, so a changed asset is not copied again
        // while the cached file exists.
        InputStream is = null;
        FileOutputStream fos = null;

        File f = new File(context.getCacheDir() + File.separator + fileName);
        if (!f.exists()) { // 判断是否已经存在，防止重复拷贝
            try {
                is = context.getAssets().open(fileName);
                // The whole asset is held in memory at once; any failure in this copy is rethrown
                // as a RuntimeException.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                fos = new FileOutputStream(f);
                fos.write(buffer);
                fos.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally{
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return context.getCacheDir() + File.separator + fileName;
    }

    /**
     * bitmap写入本文缓存文件
     */
    public static String bitmapToFile(String cameraPhotoPath, Bitmap bitmap){
        // Writes bitmap as JPEG at quality 100, e.g. "/x/123.png" gives "/x/123_s.png", which is
        // returned; "" means the write failed. The bitmap is recycled in every case.
        FileOutputStream out = null;
        try {
            //截取文件类型
            String[] file_name = cameraPhotoPath.split("\\.");
            // With no dot in the path, split gives one element, the whole path becomes the suffix,
            // replace finds no match and the file at cameraPhotoPath itself is written.
            int index = file_name.length == 0 ? 0 : file_name.length-1;
            String suffix = file_name[index];
            out = new FileOutputStream(new File(cameraPhotoPath.replace("."+suffix, "_s."+suffix)));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return cameraPhotoPath.replace("."+suffix, "_s."+suffix);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        } finally {
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bitmap!=null){
                bitmap.recycle();
            }
        }
        return "";
    }



    public static String newPhotoFile(String cameraPhotoPath){
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cameraPhotoPath, opts);
        // 得到图片的宽高
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        // 得到合适的缩放比例
        opts.inSampleSize = calculateInSampleSize(opts, 1280, 1280);
        opts.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true
        bitmap = BitmapFactory.decodeFile(cameraPhotoPath, opts);
        if (bitmap == null) {
            return "";
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(cameraPhotoPath.replace(".png", "_s.png")));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        } finally {
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bitmap!=null){
                bitmap.recycle();
            }
        }
        return "file://" + cameraPhotoPath.replace(".png", "_s.png");
    }

    /**
     * 压缩方法
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        // 原始图片的宽高
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // 根据设置的宽高 和 实际的宽高  计算缩放的比p
        int widthRatio = (int) Math.ceil(width / (float) targetWidth);
        int heightRatio = (int) Math.ceil(height / (float) targetHeight);
        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                inSampleSize = widthRatio;
            } else {
                inSampleSize = heightRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * bitmap占字节
     */
    public static long calculateBitmapSize(Bitmap bitmap){
        // getByteCount exists from API 12; older versions get the same figure as bytes per row
        // times rows, e.g. 1280×960 ARGB_8888: 5120 × 960 = 4,915,200.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1){
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
