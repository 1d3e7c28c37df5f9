/*
 * Keeps the app's files: JSON text cached per area ("me" or "app") and read back as JSONObject,
 * empty files made on request under the app area or for camera photos, copies onto external
 * storage, and deletions. Each method that makes a file builds a full path from a base folder, a
 * fixed relative folder and caller-given parts. It then creates missing parent folders and creates
 * the file if absent. A save and a later get meet only when given the same filename and path. The
 * cache and copy methods print and swallow I/O errors, while getAppFile and createCameraImgFile
 * pass IOException to the caller.
 */
package zone.yes.mclibs.constant;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
    /**
     * Folder names of the internal cache areas, passed as root to the save and get helpers; APP is
     * also the last part of APP_FILES_PATH.
     */
    public static final String APP = "app";
    public static final String ME = "me";
    public static final String SHARE = "share";

    public static final String IMAGE_ADOBE_PATH = "YES" + File.separator+ "picture";
    /**
     * Each entry already begins with File.separator, so it is appended to a folder path without
     * adding another separator.
     */
    public static final String[] IMAGE_ADOBE_PICTURE = {File.separator+ "my_sweet_image_01.jpg",
            File.separator+ "my_sweet_image_02.jpg", File.separator+ "my_sweet_image_03.jpg",
            File.separator+ "my_sweet_image_04.jpg", File.separator+ "my_sweet_image_05.jpg",
            File.separator+ "my_sweet_image_06.jpg", File.separator+ "my_sweet_image_07.jpg",
            File.separator+ "my_sweet_image_08.jpg", File.separator+ "my_sweet_image_09.jpg",
            File.separator+ "my_sweet_image_10.jpg"};

    /**
     * Relative paths under a storage root; none begins with a separator, so callers put one
     * between the root and these paths.
     */
    public static final String IMAGE_CACHE_PATH = "YES" + File.separator + "cache"+ File.separator + "image";
    public static final String APP_FILES_PATH = "YES" + File.separator + "files"+ File.separator  + APP;
    public static final String SHARE_FILES_PATH = "YES" + File.separator + "files"+ File.separator  + SHARE;

    public static final String ME_FILES_PATH = "YES" + File.separator + "files"+ File.separator + ME;
    public static final String DOWNLOAD_IMG = "YES" + File.separator + "download"+ File.separator + "image";
    public static final String CAMERA_IMG = "YES" + File.separator + "camera";

    /**
     * Stores json as filename inside folder path of the "me" area; getMeDataFromCacheFile with the
     * same two names reads it back.
     */
    public static void saveMeDataToCacheFile(Context context, String filename, String path, String json){
        saveDataToCacheFile(ME_FILES_PATH, FileUtil.ME, context, filename, path, json);
    }
    public static JSONObject getMeDataFromCacheFile(Context context, String filename, String path){
        return getDataFromCacheFile(ME_FILES_PATH, FileUtil.ME, context, filename, path);
    }

    /**
     * Same pair as the "me" methods, but for the "app" area, so equal names in the two areas never
     * collide.
     */
    public static void saveAppDataToCacheFile(Context context, String filename, String path, String json){
        saveDataToCacheFile(APP_FILES_PATH, FileUtil.APP, context, filename, path, json);
    }
    public static JSONObject getAppDataFromCacheFile(Context context, String filename, String path){
        return getDataFromCacheFile(APP_FILES_PATH, FileUtil.APP, context, filename, path);
    }

    /**
     * Replaces any earlier content, since a FileOutputStream opened this way truncates an existing
     * file.
     */
    private static void saveDataToCacheFile(String files_path, String root, Context context, String filename, String path, String json){
        OutputStream os = null;
        try {
            //外存可用
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && FileUtil.hasExternalStoragePermission(context)) {
                String SD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + files_path + File.separator + path;
            } else {
                String SD_PATH = context.getFilesDir().getPath() + File.separator + root + File.separator + path;
            }

            // The file is getFilesDir()/root/path/filename, e.g. root "me", path "user", filename
            // "info.json" gives <filesDir>/me/user/info.json.
            String SD_PATH = context.getFilesDir().getPath() + File.separator + root + File.separator + path;
            File newFile = new File(SD_PATH + File.separator + filename);
            //创建目录
            if(!newFile.getParentFile().exists()){
                File file_dir = new File(newFile.getParent());
                file_dir.mkdirs();//创建末级目录
            }
            if (!newFile.exists()){
                newFile.createNewFile();
            }
            os= new FileOutputStream(newFile);
            // getBytes uses the platform default charset, which on Android is UTF-8 and so matches
            // the UTF-8 decode in getDataFromCacheFile.
            byte[] buf=json.getBytes();
            os.write(buf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Closing in finally releases the file handle even when the write throws.
            if(os!=null){
                try{
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns the parsed object, or null when the file is absent, cannot be read or does not hold
     * a JSON object.
     */
    private static JSONObject getDataFromCacheFile(String files_path, String root, Context context, String filename, String path){
        JSONObject json = null;
        InputStream is = null;
        try{
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && FileUtil.hasExternalStoragePermission(context)) {
                String SD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + files_path + File.separator + path;
            } else {
                String SD_PATH = context.getFilesDir().getPath() + File.separator + root + File.separator + path;
            }
            // Same location rule as saveDataToCacheFile, so both use
            // getFilesDir()/root/path/filename.
            String SD_PATH = context.getFilesDir().getPath() + File.separator + root + File.separator + path;
            File newFile = new File(SD_PATH + File.separator + filename);
            if (newFile.exists()) {
                is = new FileInputStream(newFile);

                // available() sizes the buffer to the file's remaining bytes for a single read; an
                // empty file gives an empty string, which JSONObject rejects, so null is returned.
                int length = is.available();
                byte [] buffer = new byte[length];
                is.read(buffer);
                String content = EncodingUtils.getString(buffer, "UTF-8");
                json = new JSONObject(content);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(is!=null){
                try{
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Returns name inside getFilesDir()/YES/files/app/path, making missing folders and an empty
     * file first; an existing file is returned with its content untouched, and an IOException from
     * createNewFile reaches the caller.
     */
    public static File getAppFile(String path, String name, Context context) throws IOException{
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && FileUtil.hasExternalStoragePermission(context)) {
            String SD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + APP_FILES_PATH+ File.separator + path;
        } else {
            String SD_PATH = context.getFilesDir().getPath() + File.separator + APP_FILES_PATH+ File.separator + path;
        }
        String SD_PATH = context.getFilesDir().getPath() + File.separator + APP_FILES_PATH+ File.separator + path;
        File newFile = new File(SD_PATH, name);
        if(!newFile.getParentFile().exists()){
            File file_dir = new File(newFile.getParent());
            file_dir.mkdirs();//创建末级目录
        }
        if (!newFile.exists()){
            newFile.createNewFile();
        }
        return newFile;
    }

    /**
     * Copies oldfile to <external storage>/newPath/<old name + suffix>, e.g. photo.jpg with suffix
     * ".bak" becomes photo.jpg.bak, overwriting any existing target. Returns true after the copy,
     * false when oldfile is missing, storage is not mounted, write permission is lacking or any
     * exception occurs.
     */
    public static boolean copyFile(File oldfile, String newPath, String suffix, Context context){
        int bytesum = 0;
        int byteread = 0;
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            if (oldfile.exists()) { //文件存在时
                String sd_status = android.os.Environment.getExternalStorageState();

                // Unmounted storage ends the copy here, before any folder or file is made.
                if (!sd_status.equals(android.os.Environment.MEDIA_MOUNTED)) {
                    return false;
                }
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && FileUtil.hasExternalStoragePermission(context)) {
                    String newFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + newPath + File.separator + oldfile.getName() + suffix;
                } else {
                    return false;
                }
                String newFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + newPath + File.separator  + oldfile.getName() + suffix;

                File newFile = new File(newFilePath);
                //创建目录
                if(!newFile.getParentFile().exists()){
                    File file_dir = new File(newFile.getParent());
                    file_dir.mkdirs();//创建末级目录
                }
                if (!newFile.exists()){
                    newFile.createNewFile();
                }
                inStream = new FileInputStream(oldfile.getPath()); //读入原文件
                fs = new FileOutputStream(newFile);
                // Copies in chunks of up to 1444 bytes; read gives -1 at end of file, and only
                // byteread bytes are written each time because the last chunk is usually partial.
                byte[] buffer = new byte[1444];

                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
                // The finally block still closes both streams after this return.
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(inStream!=null){
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fs!=null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Names the file by the current time in milliseconds, e.g. <external>/YES/camera/<millis>.png,
     * under external storage when mounted, else under the app's files folder; no permission check
     * is made here. Two calls in the same millisecond get the same, already existing file.
     */
    public static File createCameraImgFile(Context context) throws IOException{
        String photoName = CAMERA_IMG + File.separator + System.currentTimeMillis()+ ".png";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            photoName = Environment.getExternalStorageDirectory() + File.separator + photoName;
        } else {
            photoName = context.getFilesDir() + File.separator + photoName;
        }
        File newFile = new File(photoName);
        if(!newFile.getParentFile().exists()){
            File file_dir = new File(newFile.getParent());
            file_dir.mkdirs();//创建末级目录
        }
        if (!newFile.exists()){
            newFile.createNewFile();
        }
        return newFile;
    }

    /**
     * Deletes only the entries directly inside path and keeps the folder itself; a subfolder that
     * still holds files stays, since File.delete fails on a non-empty directory. A missing path
     * does nothing.
     */
    public static void deleteFolder(String path){
        File file_file = new File(path);
        if (file_file.exists()) {
            File[] files = file_file.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Removes the file or empty folder at path if present; the result of delete is not reported.
     */
    public static void deleteFile(String path){
        File file_file = new File(path);
        if (file_file.exists()) {
            file_file.delete();
        }
    }

    /**
     * 是否有SD写权限
     */
    private static boolean hasExternalStoragePermission(Context context) {
        // Checks WRITE_EXTERNAL_STORAGE for this process or its current caller; copyFile returns
        // false without it.
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
