/*
 * Answers file-type questions from a name or an extension: whether it is in the image, archive,
 * video, preview or undecodable-image list, what its MIME type is, and which icon tile it gets.
 * Every check goes through ext, which takes the text after the last dot in upper case, and then
 * through inList, which matches that token exactly against a comma-separated list. colorOf picks
 * the tile colour from the same extension, and getFileImage wraps that colour in a TypeDrawable
 * sized from the screen density. The class holds no state, so the singleton only gives callers one
 * shared instance.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.List;

/**
 * File-type knowledge of the Files tab and the tools: which extensions are images, archives and
 * videos, their MIME types, their icons, and which functions need which membership right.
 * The type lists are comma-separated upper-case extensions, tested with contains().
 */
public class FilesImageManager {
    /**
     * Entries must be upper case and separated by commas with no spaces, because inList splits on
     * commas and compares each entry with the upper-cased extension.
     */
    public static String image = "JPG,JPEG,PNG,BMP,GIF,WEBP,TIF,TIFF,EMF,WMF,PSD,SVG,ICO,HEIC";
    public static String yasuo = "ZIP,RAR,7Z";
    public static String video = "MP4,AVI,MOV,WMV,FLV,MKV,3GP,M4V,MPG,MPEG";
    /** Previewable in the document viewer. */
    public static String yulan = "PDF,DOC,DOCX,XLS,XLSX,PPT,PPTX,TXT";
    /** Images the thumbnail loader cannot decode, so they get the default icon. */
    public static String imageDefault = "TIF,TIFF,EMF,WMF,PSD,SVG,HEIC";

    /** Conversions whose result is a zip of images, shown unpacked. */
    private static final List<String> ZIP_RESULT_TYPES = Arrays.asList("pdf2jpg", "pdf2img",
            "pdfextractimage", "extractimage", "word2img", "ppt2img", "excel2img", "img2img");
    /** Batch tool titles whose results are made on the phone, so they are shared from local files. */
    private static final List<String> LOCAL_TITLES = Arrays.asList("图片压缩");

    private static FilesImageManager instance;

    /**
     * Creates the instance on the first call; synchronized so two threads cannot each create one.
     */
    public static synchronized FilesImageManager getInstance() {
        if (instance == null) {
            instance = new FilesImageManager();
        }
        return instance;
    }

    /**
     * With no dot, lastIndexOf gives -1 and the whole string is used, so both "Report.pdf" and
     * "pdf" give "PDF", and "a.tar.gz" gives "GZ". Null gives "", which every list check treats as
     * not found. A slash after the dot is not checked here, unlike MyUtils.getFileType.
     */
    private static String ext(String nameOrType) {
        if (nameOrType == null) {
            return "";
        }
        int i = nameOrType.lastIndexOf('.');
        return nameOrType.substring(i + 1).trim().toUpperCase();
    }

    /**
     * Matches whole tokens only: "PN" is not found in image even though the string contains it. An
     * empty extension is rejected before the split.
     */
    private static boolean inList(String list, String nameOrType) {
        String e = ext(nameOrType);
        return !e.isEmpty() && Arrays.asList(list.split(",")).contains(e);
    }

    public boolean isLocal(String title) {
        // Only an exact title match counts; null is false.
        return title != null && LOCAL_TITLES.contains(title);
    }

    /** MIME type for a file name; the any-type pattern when unknown. */
    public String getType(String name) {
        String e = ext(name).toLowerCase();
        String mime = e.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
        return mime == null ? "*/*" : mime;
    }

    public boolean isYulanType(String type) {
        return inList(yulan, type);
    }

    public boolean isImageDefault(String name) {
        return inList(imageDefault, name);
    }

    /** True when a zip result of this conversion is unpacked and listed instead of previewed. */
    public boolean isNoYulan2(String handleType) {
        // The conversion type must match a list entry exactly; null is false.
        return handleType != null && ZIP_RESULT_TYPES.contains(handleType);
    }

    /** Merge functions other than "PDF合并" need the membership's merge right. */
    public boolean isMergeFilePower(String name) {
        // "图片合并" gives true, while "PDF合并" and null give false.
        return name != null && name.contains("合并") && !name.equals("PDF合并");
    }

    /** Watermark functions need the membership's watermark right. */
    public boolean isShuiYinVipPower(String name) {
        return name != null && name.contains("水印");
    }

    /**
     * Icon for a file type: a coloured tile with the extension on it. moshi 1 (list) gives a
     * smaller tile than the grid.
     */
    public Drawable getFileImage(Context context, String type, Integer moshi) {
        // With no context the density is taken as 1, so the sizes are raw pixels. At density 3,
        // list mode gives a 120-pixel tile, and any other mode, null included, gives 180 pixels.
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        int size = (int) ((moshi != null && moshi == 1 ? 40 : 60) * density);
        // The tile text is the upper-cased extension, so a null type draws an empty grey tile.
        return new TypeDrawable(ext(type), colorOf(type), size);
    }

    private static int colorOf(String type) {
        // The checks run in order and the first match wins. DOC and DOCX both start with DOC, and
        // TXT shares the same blue. The list checks come last, and anything unmatched, an empty
        // extension included, is grey.
        String e = ext(type);
        if (e.equals("PDF")) return Color.parseColor("#E5484D");
        if (e.startsWith("DOC") || e.equals("TXT")) return Color.parseColor("#3C76F8");
        if (e.startsWith("XLS")) return Color.parseColor("#1F9D55");
        if (e.startsWith("PPT")) return Color.parseColor("#E8710A");
        if (e.equals("DWG") || e.equals("DXF") || e.equals("DWF")) return Color.parseColor("#7B4FD6");
        if (inList(image, type)) return Color.parseColor("#0EA5A4");
        if (inList(yasuo, type)) return Color.parseColor("#8D6E63");
        if (inList(video, type)) return Color.parseColor("#D6336C");
        return Color.parseColor("#78839A");
    }

    /** Rounded tile with the extension text in white. */
    private static class TypeDrawable extends Drawable {
        private final String text;
        private final int size;
        private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fg = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypeDrawable(String text, int color, int size) {
            // Extensions longer than four letters are cut to their first four so they fit on the
            // tile.
            this.text = text.length() > 4 ? text.substring(0, 4) : text;
            this.size = size;
            bg.setColor(color);
            fg.setColor(Color.WHITE);
            fg.setTextAlign(Paint.Align.CENTER);
            fg.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The corner radius is a sixth of the width, so a 180-pixel tile gets a radius of 30.
            float r = b.width() / 6f;
            canvas.drawRoundRect(new RectF(b), r, r, bg);
            // Four-letter text is drawn smaller: on a 180-pixel tile it is 40 pixels, against
            // about 51 for three letters or fewer.
            fg.setTextSize(b.width() / (text.length() > 3 ? 4.5f : 3.5f));
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs sit centred vertically.
            float y = b.exactCenterY() - (fg.descent() + fg.ascent()) / 2f;
            canvas.drawText(text, b.exactCenterX(), y, fg);
        }

        /**
         * Width and height report the same value, so the tile is square unless the view gives it
         * other bounds.
         */
        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        /**
         * Both paints get the alpha so the tile and its text fade together.
         */
        @Override
        public void setAlpha(int alpha) {
            bg.setAlpha(alpha);
            fg.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            bg.setColorFilter(colorFilter);
            fg.setColorFilter(colorFilter);
        }

        /**
         * Translucent because the rounded corners leave transparent pixels.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
