/*
 * Uploads photos to UpYun and publishes them as items, with a progress dialog showing how far
 * along each upload is. addNewTask puts an item in the upload list and starts upload(). upload()
 * starts each item that has not begun and removes items that have ended. uploadPhoto then sends
 * the item's files one after another and calls the item's publish request after the last one. A
 * successful publish leads, through the dialog's finished listener or directly, to closing the
 * camera screens and sharing to the chosen platforms. uploadSinglePhotoToUpyun is a separate
 * one-file path for an avatar upload.
 */
package zone.yes.control.manager.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonUpYunSaveKey;
import zone.yes.common.taker.CommonUpYunResponseTaker;
import zone.yes.control.YSApplication;
import zone.yes.control.manager.AppManager;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.share.YSShareBackAction;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ProgressDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysuser.MeEventMessage;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;

public class UploadManager {

    private static String TAG = UploadManager.class.getSimpleName();
    /**
     * Only the Context from the first getInstance call is kept, and later calls ignore their
     * argument.
     */
    private static UploadManager instance;
    private Context context;
    private Handler handler;


    private boolean createSuccess;//是否创建成功

    private int limitWaitTask = 4;//等待列表最多数量
    private int limitUploadTask = 1;//等待上传列表默认最多数量
    private ArrayList<YSItemEntity> waitTaskList; //等待列表
    private ArrayList<YSItemEntity> uploadTaskList; //上传列表

    public ArrayList<YSItemEntity> getWaitTaskList() {
        return waitTaskList;
    }

    public ArrayList<YSItemEntity> getUploadTaskList() {
        return uploadTaskList;
    }

    private UploadManager(Context context) {
        this.context = context;
        // Handler() binds to the Looper of the thread building the singleton, so the first
        // getInstance call must come from a thread with a Looper; every delayed finish and share
        // step runs there.
        handler = new Handler();
        waitTaskList = new ArrayList<>(limitWaitTask);
        uploadTaskList = new ArrayList<>(limitUploadTask);
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    /*
    加入到任务队列，并关联事件通知
     */
    public void addNewTask(final YSItemEntity itemEntity) {
        // The upload list is also the lock, so the capacity check, the add and the start of upload
        // happen as one step.
        synchronized (uploadTaskList) {
            // With limitUploadTask at 1, only one item is published at a time.
            if (uploadTaskList.size() < limitUploadTask) {
                // The dialog is built on the context that LoadDialog holds, not on the stored
                // context, because the finish step later casts that same context to
                // YSOnListListener.
                final ProgressDialog progressDialog = new ProgressDialog(LoadDialog.getInstance(null).getOwnContext());
                progressDialog.setToastText(R.string.dialog_wait_to_publish).show();
                progressDialog.setOnLoadingFinishedListener(new ProgressDialog.OnLoadingFinishedListener() {
                    @Override
                    public void onLoadingFinished() {
                        // Finishing the dialog alone is not enough: the success path runs here
                        // only once the publish request has marked the item FINISH.
                        if (itemEntity.upload_status == YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.FINISH) {
                            progressDialog.dismiss();
                            Toast.makeText(YSApplication.getAppContext(), "发布成功", Toast.LENGTH_SHORT).show();
                            MeEventMessage.MeAddPhotoRefreshMessage message = new MeEventMessage.MeAddPhotoRefreshMessage(itemEntity);
                            EventCenter.getInstance().post(message);
                            //关闭相机相关页面,留下动作执行回跳
                            AppManager.getAppManager().finishActivity(FeatureActivity.class);
                            AppManager.getAppManager().finishActivity(AlbumActivity.class);
                            // The 200 ms delay lets the finished activities close before the
                            // remaining screen is told to go back and the share step is posted.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((YSOnListListener) LoadDialog.getInstance(null).getOwnContext()).onBack(-1);
                                    shareOtherPlatform(itemEntity);
                                }
                            }, 200);
                        }
                    }
                });
                // The item must be in the list before upload() scans it for NOT_BEGIN.
                uploadTaskList.add(itemEntity);
                upload(progressDialog);
            } else {
                // When both lists are full, the item is dropped without notice, and nothing in
                // this class moves wait-list items into the upload list.
                if (waitTaskList.size() < limitWaitTask) {
                    waitTaskList.add(itemEntity);
                }
            }
        }
    }

    private void upload(ProgressDialog progressDialog) {
        // The size is read once before the loop, and removals happen inside it.
        int size = uploadTaskList.size();
        for (int i = 0; i < size; i++) {
            if (uploadTaskList.get(i).upload_status == YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.NOT_BEGIN) {
                //第一张图片
                uploadTaskList.get(i).upload_status = YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.PROCEED;
                // The thumbnail path is sent first as position 1, with a base progress of 0.
                uploadPhoto(uploadTaskList.get(i).thumb, uploadTaskList.get(i), 1, progressDialog, 0);
            } else if (uploadTaskList.get(i).upload_status == YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.FINISH) {
                uploadTaskList.remove(i);

            } else if (uploadTaskList.get(i).upload_status == YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.ERROR) {
                uploadTaskList.remove(i);

            } else if (uploadTaskList.get(i).upload_status == YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.CANCEL) {
                uploadTaskList.remove(i);

            }
        }
    }


    /**
     * position is 1-based and counts files already sent plus this one. currentProgress is the
     * dialog value when this file began, so each file's progress is added on top of what came
     * before.
     */
    private void uploadPhoto(final String path, final YSItemEntity itemEntity, final int position, final ProgressDialog progressDialog, final float currentProgress) {
        final File localFile = new File(path);
        try {
            CommonUpYunResponseTaker.post(CommonUpYunSaveKey.getUserItemUrl(), localFile, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    YSLog.i(TAG, response.toString());
                    //首张图片
                    if (position == 1) {
                        // Only the first response fills the item's thumb, size and byte count, so
                        // the item's own fields describe its first image.
                        itemEntity.thumb = response.optString("url");
                        itemEntity.w = response.optInt("image-width");
                        itemEntity.h = response.optInt("image-height");
                        itemEntity.b = localFile.length();
                    }
                    //每张
                    //多图model
                    if (itemEntity.local_pics != null && itemEntity.local_pics.size() > 1) {
                        YSItemEntity.Pic pic = itemEntity.local_pics.get(position - 1);
                        pic.u = response.optString("url");
                        pic.w = response.optInt("image-width");
                        pic.h = response.optInt("image-height");
                        pic.b = localFile.length();
                        itemEntity.pics.add(pic);
                    }

                    // The publish request is sent after the last file. For example, with 3 local
                    // pictures it is sent after the response for position 3. With no local_pics
                    // list it is sent right after the first file.
                    if (itemEntity.local_pics == null || position == itemEntity.local_pics.size()) {
                        itemEntity.loadItemPublish(itemEntity.tagJson, new YSJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // The item is marked FINISH before upload() runs again, so that
                                // rescan removes it from the upload list.
                                itemEntity.upload_status = YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.FINISH;
                                upload(progressDialog);
                                // If the dialog already shows 100, the success steps run here.
                                // Otherwise it is set to 100 and the finished listener runs the
                                // same steps, because the item is now FINISH.
                                if (progressDialog.getCurrentProgress() >= 100) {
                                    progressDialog.dismiss();
                                    Toast.makeText(YSApplication.getAppContext(), "发布成功", Toast.LENGTH_SHORT).show();
                                    MeEventMessage.MeAddPhotoRefreshMessage message = new MeEventMessage.MeAddPhotoRefreshMessage(itemEntity);
                                    EventCenter.getInstance().post(message);
                                    //关闭相机相关页面
                                    AppManager.getAppManager().finishActivity(FeatureActivity.class);
                                    AppManager.getAppManager().finishActivity(AlbumActivity.class);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((YSOnListListener) LoadDialog.getInstance(null).getOwnContext()).onBack(-1);
                                            shareOtherPlatform(itemEntity);
                                        }
                                    }, 200);
                                } else {
                                    progressDialog.setProgress(100);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // A failed publish marks the item ERROR so the next upload() scan
                                // removes it. The dialog is closed with no success message.
                                itemEntity.upload_status = YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.ERROR;
                                progressDialog.dismiss();
                                upload(progressDialog);
                            }
                        });
                    } else {
                        // local_pics.get(position) is the next picture in 0-based terms, so the u
                        // of that Pic is sent as the next file. It starts from the dialog's
                        // current value.
                        uploadPhoto(itemEntity.local_pics.get(position).u, itemEntity, position + 1, progressDialog, progressDialog.getCurrentProgress());

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    YSLog.i(TAG, responseString);
                    itemEntity.upload_status = YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.ERROR;
                    progressDialog.dismiss();
                    upload(progressDialog);

                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // The percent of this file is cut to a whole number. Example: 512 of 2048
                    // bytes gives 25.
                    float progress = (int) (((bytesWritten * 1.0) / totalSize) * 100);
                    //多图model
                    if (itemEntity.local_pics != null && itemEntity.local_pics.size() > 1) {
                        // With several pictures, each file only counts for its share. Example: 3
                        // pictures, second file at 50% with a base of 33, gives 33 + 16.67, shown
                        // as 49.
                        progress *= 1.0f / itemEntity.local_pics.size();
                    }
                    progressDialog.setProgress((int) (currentProgress + progress));
                }
            });
        } catch (Exception e) {
            // If the post cannot even start, the item ends the same way as a failed upload: ERROR,
            // dialog closed, rescan.
            e.printStackTrace();
            itemEntity.upload_status = YSItemEntity.ITEM_UPLOAD_STATUS_ENUM.ERROR;
            progressDialog.dismiss();
            upload(progressDialog);
        }
    }

    /**
     * 上传头像到又拍云
     */
    public void uploadSinglePhotoToUpyun(String photoPath, final UploadSinglePhotoCallBack uploadSinglePhotoCallBack, final ProgressDismissCallBack progressDismissCallBack) {
        // Sends one file to the avatar key, shows the upload progress, and passes the returned url
        // and the dialog to the caller.
        final File localFile = new File(photoPath);
        try {
            // createSuccess starts false each time, so the dialog reaching 100 does not close it
            // until the caller reports success through setProgressFinishStatus.
            createSuccess = false;
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setToastText(R.string.dialog_wait_to_upload).show();
            progressDialog.setOnLoadingFinishedListener(new ProgressDialog.OnLoadingFinishedListener() {
                @Override
                public void onLoadingFinished() {
                    // Only after the caller has set success does the finished dialog close, show
                    // the shared ToastDialog, and tell the optional dismiss callback.
                    if (createSuccess) {
                        progressDialog.dismiss();
                        ToastDialog.getInstance(null).show();
                        if (progressDismissCallBack != null) {
                            progressDismissCallBack.dismiss();
                        }
                    }
                }
            });
            CommonUpYunResponseTaker.post(CommonUpYunSaveKey.getUserAvatarUrl(), localFile, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    YSLog.i(TAG, response.toString());
                    String url = response.optString("url");

                    if (uploadSinglePhotoCallBack != null) {
                        // The dialog stays open here. The callback owns the next step and must
                        // call setProgressFinishStatus(true) for the close to happen.
                        uploadSinglePhotoCallBack.uploadSuccess(url, progressDialog);
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // On failure the dialog is closed and the dismiss callback is not called.
                    progressDialog.dismiss();
                    YSLog.i(TAG, responseString);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // This is a single file, so the percent goes straight to the dialog. Example:
                    // 300 of 600 bytes shows 50.
                    int progress = (int) (((bytesWritten * 1.0) / totalSize) * 100);
                    progressDialog.setProgress(progress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called with the uploaded url and the still-open progress dialog, so the receiver can finish
     * its own work before ending the dialog.
     */
    public interface UploadSinglePhotoCallBack {
        void uploadSuccess(String url, ProgressDialog progressDialog);
    }

    /**
     * Called after a successful single-photo upload has closed its dialog.
     */
    public interface ProgressDismissCallBack {
        void dismiss();
    }

    //同步发布到微博,微信朋友圈,qzone
    private void shareOtherPlatform(final YSItemEntity itemDetail) {
        // A second 200 ms delay follows the one that called this method, so sharing starts after
        // the back step.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String title = itemDetail.title;
                // Multi-picture items put the picture count in brackets after the title. Example:
                // 4 pictures gives "(4图) ". Any other category gives a single space.
                String multiple = itemDetail.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE ? "(" + itemDetail.pics.size() + "图) " : " ";
                String url = "http://app.example/item/" + itemDetail.id + "/mob";

                // Each platform is shared only if its flag is set on the item. Each one shows the
                // shared load dialog and reports back through a new YSShareBackAction.
                if (itemDetail.shareWeibo) {
                    LoadDialog.getInstance(null).setLoadText("正在同步发布").show();
                    SinaWeibo.ShareParams weibo = new SinaWeibo.ShareParams();
                    weibo.setText(title + multiple + url);
                    weibo.setImageUrl("http://img-cdn.example/" + itemDetail.thumb + "!640wm");
                    Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    platform.setPlatformActionListener(new YSShareBackAction());
                    platform.share(weibo);
                }
                if (itemDetail.shareWechatMoments) {
                    LoadDialog.getInstance(null).setLoadText("正在同步发布").show();
                    WechatMoments.ShareParams wechatmoments = new WechatMoments.ShareParams();
                    wechatmoments.setShareType(Platform.SHARE_WEBPAGE);
                    wechatmoments.setTitle(title);
                    // The text falls back to the title when the item has no content.
                    wechatmoments.setText(TextUtils.isEmpty(itemDetail.content) ? itemDetail.title : itemDetail.content);
                    wechatmoments.setUrl(url);
                    wechatmoments.setImageUrl("http://img-cdn.example/" + itemDetail.thumb + "!640wm");
                    Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    platform.setPlatformActionListener(new YSShareBackAction());
                    platform.share(wechatmoments);
                }
                if (itemDetail.shareQzone) {
                    LoadDialog.getInstance(null).setLoadText("正在同步发布").show();
                    QZone.ShareParams qzone = new QZone.ShareParams();
                    qzone.setTitle(title);
                    qzone.setTitleUrl(url);
                    qzone.setText(TextUtils.isEmpty(itemDetail.content) ? itemDetail.title : itemDetail.content);
                    qzone.setImageUrl("http://img-cdn.example/" + itemDetail.thumb + "!640wm");
                    Platform platform = ShareSDK.getPlatform(QZone.NAME);
                    platform.setPlatformActionListener(new YSShareBackAction());
                    platform.share(qzone);
                }
            }
        }, 200);
    }

    /**
     * Pass true once the single-photo result has been handled, so the progress dialog can close
     * when it reaches its end.
     */
    public void setProgressFinishStatus(boolean status) {
        createSuccess = status;
    }
}
