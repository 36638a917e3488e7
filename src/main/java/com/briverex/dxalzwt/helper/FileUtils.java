/*
 * Turns a Uri from a picker or the gallery into a file system path, or null when it cannot.
 * getPath handles file and content Uris. getPathByUri4kitkat first unpacks the document Uris of
 * external storage, downloads and media on KitKat and later, and falls back to getPath for
 * anything else. Content lookups go through getDataColumn, which queries the content resolver for
 * the _data column of the first matching row.
 */
package com.briverex.dxalzwt.helper;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由相册或文件选择器返回的 Uri 求出文件路径
 */
public class FileUtils {

    /**
     * file:// 直接取路径；content:// 查媒体库的 _data 列；求不出时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // No selection is given, so the Uri itself must identify the row.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * 4.4 以上文件选择器返回的文档 Uri（外部存储、下载、媒体）；其它 Uri 同 getPath
     */
    @SuppressLint("NewApi")
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // The document id is split at colons into its type and value, e.g. image:12 gives
            // image and 12.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // 如 primary:Download/a.doc
                if ("primary".equalsIgnoreCase(split[0])) {
                    // Only the primary volume is mapped; any other volume falls through to return
                    // null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A downloads document id is a numeric row id appended to the public downloads
                // Uri; Long.valueOf throws NumberFormatException for a non-numeric id.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 如 image:12
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The media row is selected by _id equal to split[1] in the table chosen by type;
                // for any other type contentUri stays null and the lookup ends in null.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        return getPath(context, uri);
    }

    // 查 Uri 对应记录的 _data 列（文件路径）
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            // Only the first row is read; an empty or null cursor gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally also covers the return inside the try block.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
