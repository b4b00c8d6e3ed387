/*
 * Static helpers for unit, image, date and permission conversions. The density-dependent
 * conversions and bitmap2Drawable use the application captured from ModuleProvider when the class
 * is first loaded. The date helpers build a new SimpleDateFormat on each call and use Locale.ROOT
 * unless a locale is given; on the parsing side, failures become null or 0. str2Permission turns a
 * comma-separated list of numeric ids into Android permission names.
 */
package com.fenvabex.utils;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.fenvabex.modules.ModuleProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ConvertUtils {
    /**
     * Read once at class initialisation, so ModuleProvider must already hold the application when
     * any method here is first used.
     */
    private static Application application = ModuleProvider.get().application;

    // ==============
    // = 转换 =
    // ==============

    /**
     * dp转px
     *
     * @param dpValue
     * @return
     */
    public static int dip2px(float dpValue) {
        float scale = application.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp
     *
     * @param pxValue
     * @return
     */
    public static int px2dip(float pxValue) {
        float scale = application.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 2.75 gives 36.36 + 0.5, which truncates to
        // 36 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * drawable转bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawable2Bitmap(final Drawable drawable) {
        // A BitmapDrawable that holds a bitmap returns that bitmap without any drawing. A null
        // drawable skips this branch and fails at the size check below.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size report zero or less, so they are drawn into a 1x1
        // bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Non-opaque drawables get ARGB_8888 to keep alpha; fully opaque ones use the smaller
            // RGB_565 format.
            bitmap = Bitmap.createBitmap(1, 1, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        // Stretches the drawable over the whole bitmap, which overwrites the drawable's own
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * bitmap转drawable
     *
     * @param bitmap
     * @return
     */
    public static Drawable bitmap2Drawable(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(application.getResources(), bitmap);
    }

    public static String millis2Str(long millis, String pattern) {
        return date2Str(new Date(millis), pattern);
    }

    public static String date2Str(Date date, String pattern) {
        // Locale.ROOT keeps month and day names independent of the device language.
        return date2Str(date, pattern, Locale.ROOT);
    }

    public static String date2Str(Date date, String pattern, Locale locale) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe. The device's default time zone applies.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        return simpleDateFormat.format(date);
    }

    public static long date2Long(String dateString, String pattern) {
        Date date = str2Date(dateString, pattern);
        // A parse failure returns 0, which cannot be told apart from a date at the epoch.
        return date != null ? date.getTime() : 0L;
    }

    public static Date str2Date(String dateString, String pattern) {
        // Returns null when the text does not match the pattern; the exception is only printed.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ROOT);
            return simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date str2Date(String dateString, String pattern, Locale locale) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
            return simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据权限标识返回权限字符串数组，多个标识以逗号分隔
     *
     * @param permissionId
     *                      1 - 相机
     *                      2 - 麦克风
     *                      3 - 读卡
     *                      4 - 写卡
     *                      5 - 读取手机信息
     *                      6 - 粗略定位权限
     *                      7 - 精确定位权限
     * @return
     */
    public static String[] str2Permission(String permissionId) throws NumberFormatException, IllegalArgumentException {
        // Null or empty input is rejected with IllegalArgumentException. Any piece that is not a
        // plain integer, such as " 2" or the empty piece produced by ",1", makes Integer.parseInt
        // throw NumberFormatException.
        if (TextUtils.isEmpty(permissionId)) {
            throw new IllegalArgumentException("permission param is null.");
        }
        // split drops trailing empty pieces, so "1,2," yields two entries.
        String[] ids = permissionId.split(",");
        int len = ids.length;

        String[] permissions = new String[len];

        int id;
        for (int i = 0; i < len; i++) {
            id = Integer.parseInt(ids[i]);
            switch (id) {
                case 1:
                    permissions[i] = Manifest.permission.CAMERA;
                    break;
                case 2:
                    permissions[i] = Manifest.permission.RECORD_AUDIO;
                    break;
                case 3:
                    permissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    break;
                case 4:
                    permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                case 5:
                    permissions[i] = Manifest.permission.READ_PHONE_STATE;
                    break;
                case 6:
                    permissions[i] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    break;
                case 7:
                    permissions[i] = Manifest.permission.ACCESS_FINE_LOCATION;
                    break;
                // An unknown id leaves a null in its slot so that positions stay aligned: "1,7,9"
                // gives CAMERA, ACCESS_FINE_LOCATION and null.
                default:
                    permissions[i] = null;
            }
        }

        return permissions;
    }
}
