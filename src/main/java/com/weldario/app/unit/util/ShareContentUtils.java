/*
 * Sends notes, favorites, links and local images to WeChat, QQ, Qzone and the WBShareActivity
 * screen, and shows the bottom sheet where the user picks a target. The content methods read the
 * title, description, shareUrl and file list from a BaseDataInfo, fall back to the
 * share_null_title string when the text is empty, and take a thumbnail from the item's first
 * picture or from the launcher icon. WeChat requests go through mWXAPI after install or version
 * checks. QQ and Qzone requests are Bundles handed to mTencent, and QQShareListener reports the
 * outcome by toast. The QQ content paths stage their image in the single file at logoPath, so each
 * share replaces the previous one's image.
 */
package com.weldario.app.unit.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.BitmapProcessor;
import com.weldario.app.unit.wbapi.WBShareActivity;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.worker.FavoriteWorker;
import com.weldario.mark.model.worker.NoteWorker;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ShareContentUtils {

    /**
     * The one file that QQ and Qzone content shares write their image into before passing the path
     * to the SDK. Each share deletes and rewrites it, so two shares running at once would
     * overwrite each other's image.
     */
    public static String logoPath = ResourceManager.YINJINOTE_PATH + "/yinji.jpg";
    // 腾讯SDK监听
    public static IUiListener QQShareListener = new IUiListener() {
        // Passed to every Tencent call in this class, so each QQ and Qzone outcome ends in one of
        // these three toasts. The toasts use the context from CommUtils.getContext(), not the
        // sharing activity.
        @Override
        public void onCancel() {
            Toast.makeText(CommUtils.getContext(), R.string.share_utils_cancel,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(CommUtils.getContext(), R.string.share_utils_success,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(CommUtils.getContext(), R.string.share_utils_error,
                    Toast.LENGTH_SHORT).show();
        }

    };
    /**
     * Both API handles are read once, when the class is initialized, and kept from then on. mWXAPI
     * is used without a null check, while every Tencent call below is skipped when mTencent is
     * null.
     */
    public static final IWXAPI mWXAPI = YinjiApplication.getWXapi();  //获取微信api
    private static final Tencent mTencent = YinjiApplication.getTencentAPI();//获取QQ api
    /**
     * Passed alike to the sampled decode, the resize and the byte-array helpers when a WeChat
     * thumbnail is built.
     */
    private static final int THUMB_SIZE = 100;//缩略图大小
    /**
     * Compared with getWXAppSupportAPI() before the timeline shares in ShareContent and
     * sharePictoFriendCircle. A client reporting a lower value gets the timeline_not_supported
     * toast and nothing is sent.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;// 发送到朋友圈，需要判断微信的版本是否支持

    /**
     * 分享类型
     */
    public enum ShareType{MESSAGE /*信息*/, FRIEND/*朋友圈*/, WEIX/*微信好友*/, SINA /*新浪微博*/, QQ/*QQ*/, QZONE/*QQ空间*/, COPY/*复制*/,
        /**
         * ShareContent acts only on FRIEND and WEIX. Every other value falls to its default branch
         * and does nothing there.
         */
        FACEBOOK, TWITTER, MESSENGER}

    /**
     * 分享内容至朋友或者微信
     *
     * @param context   Context
     * @param shareType ShareType
     * @param dataInfo  DataInfo
     * @param trans     String
     */
    public static void ShareContent(Context context, final ShareType shareType, BaseDataInfo dataInfo, String trans) {
        // A missing client ends the call with the wx_not_install toast. With the client installed,
        // a ShareType such as QQ reaches the default case and returns silently.
        if (!mWXAPI.isWXAppInstalled()) {
            Toast.makeText(context, R.string.wx_not_install, Toast.LENGTH_SHORT).show();
        } else {
            switch (shareType) {
                case FRIEND:
                    //分享至朋友圈
                    if (mWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                        shareContentToWX(context, dataInfo, SendMessageToWX.Req.WXSceneTimeline, trans);
                    } else {
                        Toast.makeText(context, R.string.timeline_not_supported, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Chat-session shares skip the version check that the timeline case needs.
                case WEIX:
                    //分享至微信好友
                    shareContentToWX(context, dataInfo, SendMessageToWX.Req.WXSceneSession, trans);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分享至微信朋友
     *
     * @param context
     * @param dataInfo
     */
    private static void shareContentToWX(Context context,BaseDataInfo dataInfo, int scence, String trans) {
        // Only the from_diary path builds the media object, title, thumbnail and transaction. For
        // any other trans value the request carries only the description. trans and dataDescribe
        // have methods called on them directly, so neither may be null.
        boolean isNote = false;
        boolean isfavorite = false;
        // The concrete type decides further down where the thumbnail comes from. Any other
        // BaseDataInfo subtype gets the launcher icon.
        if (dataInfo instanceof NoteDataInfo) {
            isNote = true;
        } else if (dataInfo instanceof FavoriteInfo) {
            isfavorite = true;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = scence;
        req.message = new WXMediaMessage();
        //图文模式
        if (trans.equals("from_diary")) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = dataInfo.shareUrl;
            req.message.mediaObject = webpage;
            // For chats the title is dataTitle when it is non-empty, otherwise the description. A
            // 45-character description becomes its first 30 characters, a 35-character one is used
            // whole, and an empty one gives share_null_title.
            if (scence != SendMessageToWX.Req.WXSceneTimeline) {
                if(!dataInfo.dataTitle.isEmpty()){
                    req.message.title = dataInfo.dataTitle;
                } else {
                    if (dataInfo.dataDescribe.length() >= 40) {
                        req.message.title = dataInfo.dataDescribe.substring(0, 30);
                    } else if (dataInfo.dataDescribe.length() > 0) {
                        req.message.title = dataInfo.dataDescribe;
                    } else {
                        req.message.title = context.getResources().getString(R.string.share_null_title);
                    }
                }

            } else {
                // Timeline messages take their title from CommUtils.getDateTitle, built from the
                // title and the description. They fall back to share_null_title when that returns
                // an empty string.
                String title = CommUtils.getDateTitle(dataInfo.dataTitle, dataInfo.dataDescribe);
                if (title.length() > 0)
                    req.message.title = title;
                else
                    req.message.title = context.getResources().getString(R.string.share_null_title);
            }
            // Notes with files use the first picture from NoteWorker. If its path is null or
            // empty, or it fails to decode, no thumbnail is attached; the favorite branch below
            // falls back to the launcher icon instead.
            if (isNote && ((NoteDataInfo) dataInfo).filelist.size() > 0) {
                Bitmap bmp = null;
                String path = NoteWorker.getFirstPicPath(dataInfo);
                if (path != null && !path.isEmpty())
                    bmp = BitmapProcessor.decodeSampledBitmapFromPath(path, THUMB_SIZE, 0);
                // 缩略图
                if (bmp != null) {
                    // The decoded picture is resized to THUMB_SIZE and turned into bytes for
                    // thumbData. The resized copy is recycled once its bytes are taken.
                    Bitmap thumbBmp = BitmapProcessor.resizeImage(bmp, THUMB_SIZE);
                    req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true,THUMB_SIZE);
                    thumbBmp.recycle();
                }
            } else if (isfavorite && ((FavoriteInfo) dataInfo).filelist.size() > 0) {
                Bitmap bmp = null;
                // Favorites look up their picture with getCollectPicPath(…, 1) and decode it with
                // BitmapUtils rather than BitmapProcessor.
                String path = FavoriteWorker.getCollectPicPath((FavoriteInfo) dataInfo, 1);
                if (path != null && !path.isEmpty())
                    bmp = BitmapUtils.getSampledBitmap(path,THUMB_SIZE,THUMB_SIZE);
                if (bmp != null) {
                    Bitmap thumbBmp = BitmapProcessor.resizeImage(bmp, THUMB_SIZE);
                    req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true,THUMB_SIZE);
                    thumbBmp.recycle();
                } else {
                    Resources resources = context.getResources();
                    Bitmap thum = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
                    Bitmap thumBmp = BitmapProcessor.resizeImage(thum, THUMB_SIZE);
                    req.message.thumbData = BitmapProcessor.bmpToByteArray(thumBmp, true,THUMB_SIZE);
                    thumBmp.recycle();
                }
            } else {
                // Items without files, and types other than notes and favorites, use the launcher
                // icon as the thumbnail.
                Resources resources = context.getResources();
                Bitmap thum = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
                Bitmap thumBmp = BitmapProcessor.resizeImage(thum, THUMB_SIZE);
                req.message.thumbData = BitmapProcessor.bmpToByteArray(thumBmp, true,THUMB_SIZE);
                thumBmp.recycle();
            }
            // Tags the request with "webpage" followed by the current millisecond count.
            req.transaction = buildTransaction("webpage");
        }
        //摘要
        if (dataInfo.dataDescribe.length() >= 40) {
            req.message.description = dataInfo.dataDescribe.substring(0, 30);
        } else {
            req.message.description = dataInfo.dataDescribe;
        }
        if (req.message.description == null || req.message.description.length() < 1) {
            req.message.description = context.getResources().getString(R.string.share_null_title);
        }
        // The boolean returned by sendReq is not checked on this path. sharePictoFriend is the one
        // method that shows a toast when it is false.
        mWXAPI.sendReq(req);
    }

    /**
     * 分享至新浪微博
     *
     * @param context
     * @param dataInfo
     * @param trans
     */
    public static void shareContentToSINA(Context context, BaseDataInfo dataInfo, String trans) {
        // All three branches open WBShareActivity with key_share_type 1 and the data as an extra,
        // and only the "from" extra differs. from_diary gives diary, from_pic gives pic, and any
        // other trans value gives photo.
        if (trans.equals("from_diary")) {
            Intent intent = new Intent(context, WBShareActivity.class);
            intent.putExtra("key_share_type", 1);
            intent.putExtra("dataInfo",dataInfo);
            intent.putExtra("from","diary");
            context.startActivity(intent);
        } else if (trans.equals("from_pic")) {
            Intent intent = new Intent(context, WBShareActivity.class);
            intent.putExtra("key_share_type", 1);
            intent.putExtra("dataInfo",dataInfo);
            intent.putExtra("from","pic");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WBShareActivity.class);
            intent.putExtra("key_share_type", 1);
            intent.putExtra("dataInfo",dataInfo);
            intent.putExtra("from","photo");
            context.startActivity(intent);
        }
    }

    /**
     * 分享图文至QQ
     *
     * @param mAty
     * @param dataInfo
     */
    public static void shareContentToQQ(Activity mAty, BaseDataInfo dataInfo) {
        boolean isNote = false;
        boolean isfavorite = false;
        if (dataInfo instanceof NoteDataInfo) {
            isNote = true;
        } else if (dataInfo instanceof FavoriteInfo) {
            isfavorite = true;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // The title is dataTitle, then the full description, then share_null_title when both are
        // empty. Unlike on the WeChat path, the description is not shortened here, and the summary
        // is set only when a description exists.
        if (dataInfo.dataTitle.length() == 0 && dataInfo.dataDescribe.length() == 0) {
            params.putString("title", mAty.getResources().getString(R.string.share_null_title));
        } else {
            if (dataInfo.dataTitle.length() > 0) {
                params.putString("title", dataInfo.dataTitle);
            } else {
                params.putString("title", dataInfo.dataDescribe);
            }
        }
        if (dataInfo.dataDescribe.length() > 0) {
            params.putString("summary", dataInfo.dataDescribe);
        }
        // Note and favorite pictures are copied into logoPath, and that copy is what QQ receives.
        // When the lookup returns null, no image parameter is set.
        if (isNote && ((NoteDataInfo) dataInfo).filelist.size() > 0) {
            String imgPath = NoteWorker.getFirstPicPath(dataInfo);
            if (imgPath != null) {
                copyToYinJiNote(imgPath);
                params.putString("imageLocalUrl", logoPath);
            }
        } else if (isfavorite && ((FavoriteInfo) dataInfo).filelist.size() > 0) {
            String imgPath = FavoriteWorker.getCollectPicPath((FavoriteInfo) dataInfo, 1);
            if (imgPath != null) {
                copyToYinJiNote(imgPath);
                params.putString("imageLocalUrl", logoPath);
            }
        } else {
            // Items without pictures share the launcher icon, which saveBitmap writes to logoPath
            // first so that the path holds the icon when the SDK reads it.
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeResource(
                    mAty.getResources(), R.mipmap.ic_launcher);
            saveBitmap(bitmap);
            params.putString("imageLocalUrl", logoPath);
        }
        // 点击分享内容后跳转的链接
        params.putString("targetUrl", dataInfo.shareUrl);
        // With no Tencent handle, the bundle is still built and the image file still written, but
        // nothing is sent and no toast appears.
        if (mTencent != null) {
            mTencent.shareToQQ(mAty, params, QQShareListener);
        }
    }

    /**
     * 保存图片到本地
     *
     * @param bitmap
     */
    private static void saveBitmap(Bitmap bitmap) {
        // A null bitmap writes nothing and leaves any earlier file at logoPath in place. Otherwise
        // the old file is deleted and the bitmap is written as PNG at quality 90. On an I/O error
        // only the stack trace is printed, so the file may be missing or partly written.
        if (bitmap != null) {
            File f = new File(logoPath);
            if (f.exists()) {
                f.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制文件到音记所在的文件夹中
     *
     * @param imgPath
     */
    private static void copyToYinJiNote(String imgPath) {
        // Replaces the shared file at logoPath with a copy of imgPath, removing the old file
        // before FileUtils.fileChannelCopy runs.
        File sfile = new File(imgPath);
        File tfile = new File(logoPath);
        if (tfile.exists()) {
            tfile.delete();
        }
        FileUtils.fileChannelCopy(sfile, tfile);
    }

    /**
     * 分享至QQ空间
     *
     * @param mAty
     * @param dataInfo
     */
    public static void shareContentToQZone(Activity mAty, BaseDataInfo dataInfo) {
        boolean isNote = false;
        boolean isfavorite = false;
        if (dataInfo instanceof NoteDataInfo) {
            isNote = true;
        } else if (dataInfo instanceof FavoriteInfo) {
            isfavorite = true;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (dataInfo.dataTitle.length() == 0 && dataInfo.dataDescribe.length() == 0) {
            params.putString("title", mAty.getResources().getString(R.string.share_null_title));
        } else {
            if (dataInfo.dataTitle.length() > 0) {
                params.putString("title", dataInfo.dataTitle);
            } else {
                // Titles taken from the description are cut harder than for QQ: 35 characters
                // become the first 20, while 30 or fewer are kept whole.
                if (dataInfo.dataDescribe.length() > 30) {
                    params.putString("title", dataInfo.dataDescribe.substring(0, 20));
                } else {
                    params.putString("title", dataInfo.dataDescribe);
                }
            }
        }
        //分享跳转的链接地址，与QQ一致
        params.putString("targetUrl", dataInfo.shareUrl);
        // pathList ends with at most one entry, and that entry is logoPath. The icon branch adds
        // it directly and leaves path null, while a picture path is copied there and added below.
        // A note or favorite whose lookup returns null or empty ends with an empty list.
        ArrayList<String> pathList = new ArrayList<>();
        String path = null;
        if (isNote && ((NoteDataInfo) dataInfo).filelist.size() > 0) {
            path = NoteWorker.getFirstPicPath(dataInfo);
        } else if (isfavorite && ((FavoriteInfo) dataInfo).filelist.size() > 0) {
            path = FavoriteWorker.getCollectPicPath((FavoriteInfo) dataInfo, 1);
        } else {
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeResource(
                    mAty.getResources(), R.mipmap.ic_launcher);
            saveBitmap(bitmap);
            pathList.add(logoPath);
        }
        if (path != null && !path.isEmpty()) {
            copyToYinJiNote(path);
            pathList.add(logoPath);
        }
        params.putStringArrayList("imageUrl", pathList);
        if (mTencent != null) {
            mTencent.shareToQzone(mAty, params, QQShareListener);
        }
    }

    /**
     * 分享本地图片至QQ
     *
     * @param mAty
     * @param imageUri
     */
    public static void shareImageToQQ(Activity mAty, String imageUri) {
        // The local path goes to the SDK unchanged, without being staged at logoPath.
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageUri);
        if (mTencent != null) {
            mTencent.shareToQQ(mAty, params, QQShareListener);
        }
    }

    /**
     * 通过系统分享发送本地图片至QQ
     *
     * @param mAty
     * @param imageUri
     */
    public static void shareFileImageToQQ(Activity mAty, String imageUri) {
            // Bypasses the Tencent SDK. A send intent aimed at QQ's JumpActivity component carries
            // a file URI of the image and is wrapped in a chooser titled share_utils_send.
            Intent share = new Intent(Intent.ACTION_SEND);
            ComponentName comp = new ComponentName(
                    "com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            share.setComponent(comp);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
                    imageUri)));
            share.setType("*/*");
            mAty.startActivity(Intent.createChooser(share,
                    mAty.getString(R.string.share_utils_send)));
    }

    /**
     * 分享本地图片至QQ空间
     *
     * @param mAty
     * @param path
     */
    public static void shareImageToQZone(Activity mAty, String path) {
        // imagePath为图片路径
        Bundle params = new Bundle();
        // Uses publishToQzone rather than the shareToQzone used for content, with the single path
        // added to the list unchanged.
        params.putInt("req_type", 3);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(path);
        params.putStringArrayList("imageUrl", imageUrls);
        if (mTencent != null) {
            mTencent.publishToQzone(mAty, params,
                    QQShareListener);
        }
    }

    /**
     * 分享图片到朋友圈
     *
     * @param mAty
     * @param bmp
     * @param path
     */
    public static void sharePictoFriendCircle(Activity mAty, Bitmap bmp,
                                              String path) {
        // The whole file is read into memory and sent as image bytes, whereas sharePictoFriend
        // passes only the path.
        if (mWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            WXImageObject imgObj = null;
            try {
                byte[] readData = readStream(new FileInputStream(path));
                // 初始化WXImageObject和WXMediaMessage对象
                int dataLength = readData.length;
                imgObj = new WXImageObject(readData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            try {
                // Only OutOfMemoryError is caught while building the thumbnail. When it occurs,
                // share_utils_pic_to_large is shown and nothing is sent.
                bmp = BitmapUtils.extractThumbNail(path, THUMB_SIZE,
                        THUMB_SIZE, true);
                msg.setThumbImage(bmp);
            } catch (OutOfMemoryError error) {
                Toast.makeText(mAty, R.string.share_utils_pic_to_large, Toast.LENGTH_SHORT).show();
                return;
            }
            // Builds the tag inline as "img" plus the millisecond count, the same form that
            // buildTransaction("img") produces.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            mWXAPI.sendReq(req);
        } else {
            Toast.makeText(mAty, R.string.timeline_not_supported,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享图片至好友
     *
     * @param mAty
     * @param isFriend
     * @param path
     */
    public static void sharePictoFriend(Activity mAty, boolean isFriend,
                                        String path) {
        // Passes only the file path, so WeChat reads the image itself. The scene is the chat
        // session when isFriend is true and the timeline otherwise, and the timeline case has no
        // version check here.
        WXImageObject imgObj = null;
        try {
            imgObj = new WXImageObject();
            imgObj.imagePath = path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // Exceptions while building the thumbnail show share_utils_pic_to_large and stop before
        // sending. An OutOfMemoryError is an Error rather than an Exception, so it is not caught
        // here, unlike in sharePictoFriendCircle.
        try {
            Bitmap bmp = BitmapUtils.extractThumbNail(path, THUMB_SIZE,
                    THUMB_SIZE, true);
            msg.setThumbImage(bmp);
        } catch (Exception error) {
            Toast.makeText(mAty, R.string.share_utils_pic_to_large, Toast.LENGTH_SHORT).show();
            return;
        }
        // Image messages carry the fixed share_null_title string as their title.
        msg.title = mAty.getResources().getString(R.string.share_null_title);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (isFriend)
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        if (!mWXAPI.sendReq(req)) {
            Toast.makeText(mAty, R.string.share_utils_share_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, writing only the len bytes each
     * read delivered. A 2500-byte file arrives as 1024, 1024 and 452 when each read fills the
     * buffer. After a complete read, both the output buffer and the caller's stream are closed
     * here.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;

    }

    /**
     * Appends the current millisecond count to type, so "img" becomes "img" followed by those
     * digits, and a null type yields the digits alone. Two calls with the same type in the same
     * millisecond give the same tag.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * 内容分享的Pop
     * @param activity
     * @param contentView
     * @param listener
     * @return
     */
    public static PopupWindow showContentShareWindow(final Activity activity,
                                                 View contentView, View.OnClickListener listener) {
        // Dims the activity to half opacity while the sheet is open. The dismiss listener below
        // restores full opacity, so any way of closing the window brightens the screen again.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_content_share, null);
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        // A background is set so that the focusable window can be closed by a touch outside it or
        // by back. The empty BitmapDrawable paints nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 在底部居中显示
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        // 隐藏音记好友
        view.findViewById(R.id.to_yinji_friends).setVisibility(View.GONE);

        // The caller's single listener receives clicks from all five share buttons, so it has to
        // tell them apart by the clicked view. Only cancel is handled here, and the window is
        // returned so the caller can dismiss it after a choice.
        view.findViewById(R.id.tv_catt_sina_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_weix_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_friend_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_qq_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_qzone_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * 分享纯链接至微信
     * @param context
     * @param scence
     * @param title
     * @param content
     * @param webpageUrl
     */
    public static void sampleShareLink(Context context, int scence, String title, String content, String webpageUrl)
    {
        // Sends a bare link to the given scene. content serves as both the webpage extInfo and the
        // message description. Only a null title or null content is replaced by share_null_title,
        // so an empty string is sent as it is, and no thumbnail or transaction is set.
        if (!mWXAPI.isWXAppInstalled()) {
            Toast.makeText(context, R.string.wx_not_install, Toast.LENGTH_SHORT).show();
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.scene = scence;
            req.message = new WXMediaMessage();

            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webpageUrl;
            webPage.extInfo = content;
            req.message.mediaObject = webPage;
            if (title != null){
                req.message.title = title;
            } else {
                req.message.title = context.getResources().getString(R.string.share_null_title);
            }
            if (content != null){
                req.message.description = content;
            } else {
                req.message.description = context.getResources().getString(R.string.share_null_title);
            }

            mWXAPI.sendReq(req);
        }
    }

    /**
     * Encodes the bitmap as PNG, then recycles it when needRecycle is true, after compress has put
     * its bytes in the stream. With needRecycle true, the caller must not use bmp afterward.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        if (needRecycle)
        {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
