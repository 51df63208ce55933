/*
 * Draws a saved-account card and writes it as a PNG under DCIM/gamesdk on external storage.
 * shoot() checks that storage is mounted, creates the folder, draws the card with genScreenShot
 * and saves it with savePic, returning false on any failure. genScreenShot lays out a 320×480
 * design grid scaled to the background drawable. On it go a centered logo, labels, the username
 * and password in rounded boxes, and a wrapped hint.
 */
package com.taldatec.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenShot {

    /**
     * Copies the decor view's drawing cache from below the status bar, sized to the display. For
     * example, a 1080×1920 display with a 72 px status bar yields 1080×1848. The cache is
     * destroyed afterwards.
     */
    private static Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is the status bar height in pixels.
        int statusBarHeight = frame.top;

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        // 去掉状态栏
        Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height - statusBarHeight);
        view.destroyDrawingCache();
        return screenShot;

    }

    // 保存到sdcard
    private static boolean savePic(Context context, Bitmap bitmap, File filePath) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            if (null != fos) {
                boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                try {
                    String ScrnPaths[] = new String[] { filePath.getAbsolutePath() };
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return saved;
            }
        } catch (Exception e) {
            try {
                if (fos != null) fos.close();
            } catch (Exception e1) {
            }
        }
        return false;
    }

    private static File mkdirs() {
        // If the folder cannot be created, FileOutputStream throws later and savePic returns
        // false.
        File shootDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/gamesdk");
        if (!shootDir.isDirectory()) {
            shootDir.mkdirs();
        }
        return shootDir;
    }

    public static boolean shoot(Context ctx, String fileName, String username, String password) {
        boolean result = false;

        // Without mounted storage nothing is drawn; exceptions while drawing are swallowed, so
        // false is returned either way.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = mkdirs();
                File file = new File(dir, fileName);
                Bitmap bitmap = genScreenShot(ctx, username, password);
                result = savePic(ctx, bitmap, file);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    private static Bitmap genScreenShot(Context ctx, String username, String password) {
        Resources resources = ctx.getResources();
        int id;
        int originWidth = 320;
        int originHeight = 480;

        id = resources.getIdentifier("lk_sdk_save_account_bg", "drawable", ctx.getPackageName());
        Bitmap background = BitmapFactory.decodeResource(ctx.getResources(), id);
        Bitmap screenShot = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        //背景宽度
        int backWidth = background.getWidth();
        //高度宽度比例
        final float scaleWidth = (float) background.getWidth() / originWidth;
        final float scaleHeight = (float) background.getHeight() / originHeight;
        Canvas cv = new Canvas(screenShot);
        cv.drawBitmap(background, 0, 0, null);
        id = resources.getIdentifier("lk_sdk_logo_lk", "drawable", ctx.getPackageName());
        Bitmap logo = BitmapFactory.decodeResource(ctx.getResources(), id);
        // The logo is centered horizontally and vertically within the top 130 design units.
        int logoHeight = (int) (130 * scaleHeight);
        cv.drawBitmap(logo, (backWidth - logo.getWidth()) / 2, (logoHeight - logo.getHeight()) / 2, null);

        //字体大小
        float dipScaleText = ctx.getResources().getDisplayMetrics().scaledDensity;
        int orginTextSize = 20;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Converts 20 sp to pixels and rounds; with scaledDensity 3.0 the size is 60 px.
        textPaint.setTextSize((int) (orginTextSize * dipScaleText + 0.5f));
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        //基准
        int y = 0;
        //文字宽度
        float textWidth = 0;
        //真实文字高度
        int realTextHeight = 0;
        String text = null;

        text = ResourceManager.getStringValue(ctx, "lk_sdk_save_account_label");
        // fontMetrics.top is negative, so subtracting it moves the baseline down by the ascent,
        // and (20 - text height) / 2 centers the glyph box on a 20-pixel band. Example with top
        // -57, bottom 15 at scale 2: 328 + (20 - 72) / 2 + 57 = 328 - 26 + 57 = 359.
        y = (int) (164 * scaleHeight + (20 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        realTextHeight = fontMetrics.bottom - fontMetrics.top;
        textWidth = textPaint.measureText(text);
        cv.drawText(text, (backWidth - textWidth) / 2, y, textPaint);

        text = username;
        y = (int) (220 * scaleHeight + (20 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        textWidth = textPaint.measureText(text);
        textPaint.setColor(Color.argb(255, 56, 169, 225));
        // The box extends 20 px past the text on each side, from one text height above the
        // baseline to half a text height below it. It is painted in the accent color before the
        // white text.
        RectF rect = new RectF((backWidth - textWidth) / 2 - 20, y - realTextHeight, (backWidth - textWidth) / 2 + textWidth + 20, y + realTextHeight / 2);
        cv.drawRoundRect(rect, 4, 4, textPaint);
        textPaint.setColor(Color.WHITE);
        cv.drawText(text, (backWidth - textWidth) / 2, y, textPaint);
        // Reset to black so the password label matches the first label.
        textPaint.setColor(Color.BLACK);

        text = ResourceManager.getStringValue(ctx, "lk_sdk_save_passwrod_label");
        y = (int) (278 * scaleHeight + (20 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        textWidth = textPaint.measureText(text);
        cv.drawText(text, (backWidth - textWidth) / 2, y, textPaint);

        text = password;
        y = (int) (330 * scaleHeight + (20 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        textWidth = textPaint.measureText(text);
        textPaint.setColor(Color.argb(255, 56, 169, 225));
        rect = new RectF((backWidth - textWidth) / 2 - 20, y - realTextHeight, (backWidth - textWidth) / 2 + textWidth + 20, y + realTextHeight / 2);
        cv.drawRoundRect(rect, 4, 4, textPaint);
        textPaint.setColor(Color.WHITE);
        cv.drawText(text, (backWidth - textWidth) / 2, y, textPaint);

        text = ResourceManager.getStringValue(ctx, "lk_sdk_save_account_hint");
        y = (int) (430 * scaleHeight + (20 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);

        // Holds one width per character, filled by getTextWidths after the paint switches to 14 sp
        // regular, so wrapping measures the hint at its own size.
        float[] cWidth = new float[text.length()];
        textPaint.setTextSize((int) (14 * dipScaleText + 0.5f));
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.getTextWidths(text, cWidth);
        int lineIndex = 0;
        textWidth = 0;
        int start = 0;
        int count = 0;
        float leftOri = 25;
        // A line may be the design width minus 25 units of margin on each side, which is 270
        // units, e.g. 540 px at scale 2.
        int maxWidth = (int) ((originWidth - leftOri * 2) * scaleWidth);
        // 按可用宽度把提示文字折成多行
        while (count < cWidth.length) {
            textWidth = 0.0f;
            start = count;
            while (count < cWidth.length) {
                textWidth += cWidth[count];
                if (textWidth > maxWidth) {
                    break;
                }
                count++;
            }
            // Lines start 25 scaled units from the left and are spaced a fixed 30 px apart,
            // unscaled.
            cv.drawText(text.substring(start, count), leftOri * scaleWidth, lineIndex * 30 + y, textPaint);
            lineIndex++;
        }
        return screenShot;
    }

}
