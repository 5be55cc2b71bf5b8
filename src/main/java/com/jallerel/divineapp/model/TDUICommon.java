/*
 * Decodes drawable resources into bitmaps and binds them to views, caching each bitmap in a static
 * field so that later calls reuse it instead of decoding again. The main background is decoded to
 * a size taken from the screen, worked out once and kept in two static fields. The poker image
 * takes its size from the caller, and the other images are decoded without a requested size. It
 * also clears stored login data and closes the calling activity on logout.
 */
package com.jallerel.divineapp.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.welvenix.library.base.BaseUICommon;
import com.jallerel.divineapp.R;

/**
 * Every member is static, so the class keeps no per-instance state and all callers share the same
 * caches.
 */
public class TDUICommon extends BaseUICommon {

    /**
     * These caches live as long as the class stays loaded, so they outlive any one activity; each
     * stays null until its setter first decodes it.
     */
    private static Bitmap mainBGBitmap;
    private static Bitmap logoBitmap;
    private static Bitmap title1Bitmap;
    private static Bitmap title2Bitmap;
    private static Bitmap title3Bitmap;
    private static Bitmap title4Bitmap;
    private static Bitmap title5Bitmap;
    private static Bitmap title6Bitmap;
    private static Bitmap title7Bitmap;
    private static Bitmap title8Bitmap;
    private static Bitmap title9Bitmap;
    private static Bitmap title10Bitmap;
    private static Bitmap title11Bitmap;
    private static Bitmap title12Bitmap;
    private static Bitmap title13Bitmap;
    private static Bitmap pokerBitmap;

    /**
     * This is the requested decode size for the main background; zero means it has not been
     * computed yet.
     */
    private static int width;
    private static int height;

    private static void calculateForImageSize(Activity activity) {
        // Returns early once both values are nonzero, so the size comes from the first activity
        // passed in and is not recomputed for later activities or screen changes.
        if (width != 0 && height != 0)
            return;

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        // Caculate for Main BG Image

        width = displayMetrics.widthPixels;
        // Shifting left by one doubles the height before dividing by 3, giving two thirds of the
        // screen with integer truncation; for example, 1920 pixels gives 3840 / 3 = 1280.
        height = (displayMetrics.heightPixels << 1) / 3;

    }

    public static void setMainBGImage(Activity activity) {
        // This has to run before decoding, or width and height would still be zero when passed to
        // the decoder.
        calculateForImageSize(activity);

        // Only the first call decodes; later calls reuse that bitmap even when a different
        // activity is passed.
        if (mainBGBitmap == null)
            mainBGBitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.bg, width, height);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.main_bg), mainBGBitmap);
    }

    public static void setLogoImage(Activity activity) {
        if (logoBitmap == null)
            logoBitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.logo);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.main_logo), logoBitmap);
    }

    /**
     * Every banner setter writes to the same head_banner view, so calling another one replaces the
     * shown title, while each keeps its own cached bitmap, leaving every title used so far in
     * memory.
     */
    public static void setBannerTitle1Image(Activity activity) {
        if (title1Bitmap == null)
            title1Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title01);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title1Bitmap);
    }

    public static void setBannerTitle2Image(Activity activity) {
        if (title2Bitmap == null)
            title2Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title02);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title2Bitmap);
    }

    public static void setBannerTitle3Image(Activity activity) {
        if (title3Bitmap == null)
            title3Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title03);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title3Bitmap);
    }

    public static void setBannerTitle4Image(Activity activity) {
        if (title4Bitmap == null)
            title4Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title04);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title4Bitmap);
    }

    public static void setBannerTitle5Image(Activity activity) {
        if (title5Bitmap == null)
            title5Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title05);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title5Bitmap);
    }

    public static void setBannerTitle6Image(Activity activity) {
        if (title6Bitmap == null)
            title6Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title06);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title6Bitmap);
    }

    public static void setBannerTitle7Image(Activity activity) {
        if (title7Bitmap == null)
            title7Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title07);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title7Bitmap);
    }

    public static void setBannerTitle8Image(Activity activity) {
        if (title8Bitmap == null)
            title8Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title08);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title8Bitmap);
    }

    public static void setBannerTitle9Image(Activity activity) {
        if (title9Bitmap == null)
            title9Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title09);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title9Bitmap);
    }


    public static void setBannerTitle10Image(Activity activity) {
        if (title10Bitmap == null)
            title10Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title10);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title10Bitmap);
    }


    public static void setBannerTitle11Image(Activity activity) {
        if (title11Bitmap == null)
            title11Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title11);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title11Bitmap);
    }


    public static void setBannerTitle12Image(Activity activity) {
        if (title12Bitmap == null)
            title12Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title12);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title12Bitmap);
    }


    public static void setBannerTitle13Image(Activity activity) {
        if (title13Bitmap == null)
            title13Bitmap = TDCommon.decodeBitmapFromResource(activity.getResources(), R.drawable.title13);

        TDUICommon.setImageBitmap(activity.findViewById(R.id.head_banner), title13Bitmap);
    }


    /**
     * The requested size matters only on the first call; later calls get the bitmap decoded at
     * that first size, whatever reqWidth and reqHeight are.
     */
    public static void setPokerImage(View target, int reqWidth, int reqHeight) {
        if (pokerBitmap == null)
            pokerBitmap = TDCommon.decodeBitmapFromResource(target.getResources(), R.drawable.poker, reqWidth, reqHeight);

        TDUICommon.setImageBitmap(target, pokerBitmap);
    }

    /**
     * The token is always removed, but the Facebook id and account id are removed only when a
     * Facebook id is stored; the context must be an Activity, or the cast before finish throws
     * ClassCastException.
     */
    public static void memberLogout(Context context) {
        TDPreference.removeToken(context);
        if (TDPreference.hasFacebookId(context)) {
            TDPreference.removeFacebookId(context);
            TDPreference.removeAccountId(context);
        }

        // The flag is set before the activity finishes, so it is already true when the activity
        // closes.
        TDCommon.isNeedReload = true;

        ((Activity) context).finish();
    }



}
