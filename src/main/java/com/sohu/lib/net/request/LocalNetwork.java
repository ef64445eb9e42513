/*
 * The Network answers from the local file system instead of a connection, treating the request's
 * full URL as a video file path. The response carries a 200 status and null raw bytes. The
 * ThumbnailUtils result, which is null if no frame could be read, becomes the parsed data.
 */
package com.sohu.lib.net.request;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 从本地视频文件生成缩略图，不进行网络请求
 */
public class LocalNetwork implements Network {

    @Override
    public NetworkResponse performRequest(DataRequest request, Context context) {
        NetworkResponse rt = new NetworkResponse(null);
        rt.setParsedData(ThumbnailUtils.createVideoThumbnail(request.getUrlWithQueryString(),
                MediaStore.Video.Thumbnails.MICRO_KIND));
        return rt;
    }
}
