/*
 * Shares text, a single image or several images through the Android system chooser and reports
 * each outcome as a {"msg": ...} map to one static listener. share picks the path from the "type"
 * key. Image paths are first fetched with DownloadImageUtil, whose callback supplies a Uri, or
 * null on failure. Successful paths call reportSuccess, which delivers its message two seconds
 * later, while failures are reported immediately.
 */
package com.bellelia.app.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemShareUtil {
    /**
     * A static field shared by every call, so the listener set last receives all results.
     */
    private static onListener mListener;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    public interface onListener {
        void OnListener(Map result);
    }

    /**
     * "type" must be non-null. A missing or null text, title or link becomes an empty string, and
     * missing images become an empty list. An unknown type falls back to text sharing, e.g. text
     * "Hi" with no link shares "Hi\n".
     */
    public static void share(Map map) {
        String target = map.get("type").toString().toLowerCase();
        String text, title, link;
        List images;
        text = map.containsKey("text") && map.get("text") != null ? map.get("text").toString() : "";
        title = map.containsKey("title") && map.get("title") != null ? map.get("title").toString() : "";
        link = map.containsKey("link") && map.get("link") != null ? map.get("link").toString() : "";
        images = map.containsKey("images") && map.get("images") != null ? (List) map.get("images") : new ArrayList();

        if (target.equals("text")) {
            shareText(text + "\n" + link, title);
        } else if (target.equals("images")) {
            shareImages(images, title);
        } else if (target.equals("image")) {
            // The "image" type with an empty list starts nothing and reports nothing.
            if (images.size() > 0) {
                shareSingleImage((String) images.get(0), title);
            }
        } else {
            shareText(text + "\n" + link, title);
        }
    }


    /**
     * The title is used only as the chooser title, and success is reported once the chooser has
     * started.
     */
    private static void shareText(String text, String title) {

        Intent textIntent = new Intent();
        textIntent.setType("text/plain");
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, text);

        Intent chooseIntent = Intent.createChooser(textIntent, title);
        ActivityUtils.getTopActivity().startActivity(chooseIntent);
        reportSuccess();
    }

    private static void shareSingleImage(String filePath, String title) {
        new DownloadImageUtil().downloadImg(filePath, false, false, new DownloadImageUtil.onListener() {

            @Override
            public void OnListener(Uri uri, Bitmap bitmap) {
                // A null Uri means the download failed; the failure is reported and no chooser is
                // opened.
                if (uri == null) {
                    if (mListener!=null){
                        Map<String,Object> resultSendMap = new HashMap<>();
                        resultSendMap.put("msg", "分享失败,文件地址有误");
                        mListener.OnListener(resultSendMap);
                    }
                    return;
                }

                Intent mImgIntent=new Intent();
                mImgIntent.setAction(Intent.ACTION_SEND);
                mImgIntent.putExtra(Intent.EXTRA_STREAM, uri);
                mImgIntent.setType("image/*");
                //系统分享图片的对话框
                Intent chooserIntent = Intent.createChooser(mImgIntent,title);
                ActivityUtils.getTopActivity().startActivity(chooserIntent);
                reportSuccess();
            }
        });
    }

    /**
     * Starts one download per path. Uris are collected in the order the downloads finish, not the
     * order of the inputs. The Handler is bound to the calling thread's looper, so the caller must
     * be on a looper thread.
     */
    private static void shareImages(List<String> filePaths, String title) {
        Log.d("看看  ", filePaths.toString());
        if (filePaths == null) {
            if (mListener!=null) {
                Map<String,Object> resultSendMap = new HashMap<>();
                resultSendMap.put("msg", "分享失败,文件地址有误");
                mListener.OnListener(resultSendMap);
            }
            return;
        }

        // shares once every image has been downloaded
        Handler handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                ArrayList imageList = (ArrayList) msg.obj;
                if (imageList.size() == filePaths.size()) {
                    shareToSystemImages(imageList, title);
                }
            }
        };

        // Each successful download sends a copy of the list at that moment. Only the copy whose
        // size equals the path count opens the chooser, e.g. with 3 paths, only the third copy
        // does. Without the copy, several queued messages could all see the full list. If any
        // download fails, the count is never reached, so no chooser opens.
        ArrayList imageList = new ArrayList<Uri>();
        for(int i=0; i<filePaths.size(); i++) {
            String filePath = filePaths.get(i);
            new DownloadImageUtil().downloadImg(filePath, false, false, new DownloadImageUtil.onListener() {
                @Override
                public void OnListener(Uri uri, Bitmap bitmap) {
                    if (uri == null) {
                        if (mListener!=null) {
                            Map<String,Object> resultSendMap = new HashMap<>();
                            resultSendMap.put("msg", "分享失败,文件地址有误");
                            mListener.OnListener(resultSendMap);
                        }
                        return;
                    }
                    imageList.add(uri);
                    Message msg = new Message();
                    msg.obj = new ArrayList<Uri>(imageList);
                    handler.sendMessage(msg);
                }
            });
        }
    }

    private static void shareToSystemImages(ArrayList<Uri> imageList, String title) {
        Intent mImgIntent=new Intent(Intent.ACTION_SEND);
        // The action set in the constructor is replaced, so the intent is sent as SEND_MULTIPLE.
        mImgIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        mImgIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
        mImgIntent.setType("image/*");
        //系统分享图片的对话框
        Intent chooserIntent = Intent.createChooser(mImgIntent,title);
        ActivityUtils.getTopActivity().startActivity(chooserIntent);
        reportSuccess();
    }

    /**
     * The success message is posted 2000 ms later on a Handler for the calling thread. The
     * listener is checked when reportSuccess is called, but the field is read again when the
     * Runnable runs.
     */
    private static void reportSuccess() {
        if (mListener!=null){
            Map<String,Object> resultSendMap = new HashMap<>();
            resultSendMap.put("msg", "分享成功");
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    mListener.OnListener(resultSendMap);
                }
            }, 2000);
        }
    }
}
