package com.samsung.app.newtrim.videoPreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.app.newtrim.R;

import java.util.ArrayList;

/**
 * View for the whole Film Strip Timeline.
 *
 * It takes care of grayscaling the thumbnails outside the selection, drawing the seekbar etc
 */

public class PreviewTimelineView extends View {

    public interface TrimBarManager {

        void setSelectBarPosition(long dragXpos);

        void setThumbAt(int pos, Bitmap thumb);

        boolean isThumbViewReady();

        int getThumbnailCount();

        void setSeekBarPosition(int selectedPosition);

        void setLeftThumbPosition(int selectedPosition);

        void setRightThumbPosition(int selectedPosition);

        int getSeekBarPosition();

        void showSeekbar(boolean time);
    }

    // contains the actual implementation
    private final TrimBarManager mBarManager = new Manager();

    // Contains the final bitmap, made of all tiles
    private Bitmap mBitmapBackground = null;

    // seek bar bitmap
    private Bitmap mBitmapSeek = null;

    // draw on this canvas is reflected on bitmap
    private Canvas mBaseCanvas = null;

    private Context mContext = null;

    // store the received bitmaps
    private ArrayList<Bitmap> mBitmapList = new ArrayList<Bitmap>();

    // Rectangles store the geometry
    private Rect mBackgroundRect = null;

    private Rect mSeekBarRect = null;

    // conditionals flags
    private boolean mIsReady = false;

    // End X position
    private int mEndPos = -1;

    // Select box position
    private long mSelectBarPos = -1;

    // Start X position
    private int mStartPos = -1;

    private int mThumbCount = -1;

    // Width and height of the one thumbnail.
    private int mThumbnailHeight = -1;

    private int mThumbnailWidth = -1;

    private long mSelectBarWidth = -1;

    private int mVideoDuration = -1;

    // length of the timeline in pixels
    private long mLength = -1;

    private Paint mPaintGrayscale;

    private Rect mGreyBitmapRect;

    private long mSeekBarPos = -1;

    private int mSeekBarWidth = -1;

    private boolean mSeekVisible = false;

    private boolean mIsPhotoring = false;

    private boolean mIsEasyShare = false;

    private long mLeftThumbPos = -1;

    private long mRightThumbPos = -1;

    private int PHOTORING_MAX_THRESHOLD = 15000; // Photoring max duration in msec

    private int VIDEO_DURATION_THRESHOLD = 1800000; // Video duration in msec above which
                                                    // PHOTORING_MAX_NEW_THRESHOLD applies

    private int PHOTORING_MAX_NEW_THRESHOLD = 450000; // Photoring Max duration for video duration
                                                      // above VIDEO_DURATION_THRESHOLD

    public PreviewTimelineView(Context context) {

        super(context);
        if (!isInEditMode()) {
            create(context);
        }
    }

    public PreviewTimelineView(Context context, AttributeSet attrs) {

        super(context, attrs);
        if (!isInEditMode()) {
            create(context);
        }

    }

    public PreviewTimelineView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            create(context);
        }
    }

    /**
     * init will perform the following actions: - set the selected box width, the video duration
     * and the mode flags - and adjust the photoring maximum duration to the video duration
     *
     * @param selectBarWidth width of the select box
     * @return TrimBarManager the actual Manager for this view, an object that (indirectly)
     *         performs all the action on this View.
     */
    public TrimBarManager init(long selectBarWidth, int videoDuration, boolean isPhotoring,
            boolean isEasyShare) {

        mIsPhotoring = isPhotoring;
        mIsEasyShare = isEasyShare;
        mSelectBarWidth = selectBarWidth;
        mVideoDuration = videoDuration;
        if (mIsPhotoring) {
            if (mVideoDuration <= PHOTORING_MAX_THRESHOLD) {
                // PHOTORING_MAX_THRESHOLD is changed per instance and never restored. Examples: a
                // 10000 ms video caps it at 10000, a 20000 ms one keeps 15000, and a 2000000 ms
                // one raises it to 450000.
                PHOTORING_MAX_THRESHOLD = mVideoDuration;
            } else if (mVideoDuration > VIDEO_DURATION_THRESHOLD) {
                PHOTORING_MAX_THRESHOLD = PHOTORING_MAX_NEW_THRESHOLD;
            }
        }
        return mBarManager;
    }

    // ////////////////////////////////////////////////////////////////////

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // take care of initialization
        if (!isInEditMode()) {
            // Runs on the first draw, because the geometry needs the laid-out width and height.
            if (!mIsReady) {
                prepareUI(getWidth(), getHeight());
            }

            // create the grey thumbnails only once all the thumbnails have been received
            if (mBitmapList.size() == getThumbCount()) {
                // Runs before update() copies the background, so this frame shows the greyed
                // strip. The pass runs only when every thumbnail slot has a bitmap.
                drawBitmapWithGrey();
            }

            // draw the updated TimelineBar
            update(canvas);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycled bitmaps are skipped later by recycleBitmap and by the isRecycled check in
        // setThumb.
        recycleBitmap(mBitmapBackground);
        recycleBitmap(mBitmapSeek);
        for (int k = 0; k < mBitmapList.size(); k++) {
            Bitmap bit = mBitmapList.get(k);
            recycleBitmap(bit);
        }
    }

    // //////////////////////////////////////////////////////////////////////

    public boolean isBitmapListEmpty() {
        return mBitmapList.isEmpty();
    }

    /**
     * Recalculate the geometry for the new screen width
     */
    public void onOrientationChanged() {

        // empty the list, because the screen dimensions have changed now
        mBitmapList.clear();

        if (mIsReady) {
            long oldLength = this.mLength;
            long oldSelectBarPos = this.mSelectBarPos;
            // Width comes from the display metrics minus the margins rather than getWidth(),
            // because this view may not be laid out for the new orientation yet.
            int newWidth = getResources().getDisplayMetrics().widthPixels
                    - getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left)
                    - getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_right);
            this.mStartPos = 0;
            this.mEndPos = newWidth;
            mLength = mEndPos - mStartPos;
            // correspondingly set the selectBar Position
            this.mSelectBarPos = Math.round(oldSelectBarPos * ((double) mLength / oldLength));
            mThumbCount = (int) (mLength / mThumbnailWidth);
            if (mLength % mThumbnailWidth != 0) {
                mThumbCount += 1;
            }
            this.mBackgroundRect.left = mStartPos + getSizeInPixels(R.dimen.margin);
            this.mBackgroundRect.right = mEndPos - getSizeInPixels(R.dimen.margin);
            // The new background starts blank: no loading placeholders are redrawn. The grey pass
            // waits until every thumbnail is re-delivered, because the list was cleared above.
            mBitmapBackground = Bitmap.createBitmap((int) mLength,
                    getSizeInPixels(R.dimen.trim_bg_height), Bitmap.Config.RGB_565);
            mBaseCanvas = new Canvas(mBitmapBackground);
            invalidate();

        }
    }

    /**
     * this is a wrapper class, it just forwards the calls to this view
     *
     * @see TrimBarManager
     */
    public class Manager implements TrimBarManager {

        @Override
        public void setSelectBarPosition(long selectBarXPos) {
            mSelectBarPos = selectBarXPos;
            invalidate();
        }

        @Override
        public void setThumbAt(int arrayPos, Bitmap thumb) {
            // Null thumbs are dropped, so they never occupy a list slot.
            if (thumb != null) {
                setThumb(arrayPos, thumb);
            }
        }

        @Override
        public boolean isThumbViewReady() {
            return mIsReady;
        }

        @Override
        public int getThumbnailCount() {
            return getThumbCount();
        }

        @Override
        public void setSeekBarPosition(int selectedPosition) {
            mSeekBarPos = selectedPosition;
            invalidate();
        }

        @Override
        public void setLeftThumbPosition(int selectedPosition) {
            mLeftThumbPos = selectedPosition;
            invalidate();
        }

        @Override
        public void setRightThumbPosition(int selectedPosition) {
            mRightThumbPos = selectedPosition;
            invalidate();
        }

        @Override
        public int getSeekBarPosition() {
            return getTimeFromPos(mSeekBarPos);
        }

        @Override
        public void showSeekbar(boolean showSeekbar) {
            // Unlike the other setters this does not invalidate, so the change shows at the next
            // redraw.
            mSeekVisible = showSeekbar;
        }

    }

    // //////////////////////////////////////////////////////////////////////

    // private functions

    // ///////////////////////////////////////////////////////////

    // recycles bitmap

    private void recycleBitmap(Bitmap bmp) {

        if ((bmp != null) && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    // //////////////////////////////////////////////////////////////////////
    /**
     * draws the thumbnails onto the base canvas, grayscaling the parts that lie outside the
     * select box
     */
    private void drawBitmapWithGrey() {

        // The canvas is translated one thumbnail width per slot as the walk moves right. restore()
        // undoes all of that, so the next pass starts again at x = 0. i indexes mBitmapList and
        // selCurrentPos/selWidth are pixels relative to the strip start.
        mBaseCanvas.save();
        int count = getThumbCount();
        int i = 0;
        long selCurrentPos;
        long selWidth;

        // Photoring and easy-share take the selection from the two trim handles. Otherwise it is
        // the select bar position plus its fixed width.
        if (mIsPhotoring || mIsEasyShare) {
            selCurrentPos = mLeftThumbPos;
            selWidth = (mRightThumbPos - mLeftThumbPos);
        } else {
            selCurrentPos = mSelectBarPos;
            selWidth = mSelectBarWidth;
        }

        // grey thumbnails before select box
        while (selCurrentPos > mThumbnailWidth) {
            // The index is clamped to the last bitmap, so a selection extending past the list
            // keeps redrawing the last thumbnail. A position exactly equal to one thumbnail width
            // stops this loop and is handled below with selBoxUnburn = 0.
            if (i >= mBitmapList.size()) {
                i = (mBitmapList.size() - 1);
            }
            Bitmap bitmap = mBitmapList.get(i);
            if (bitmap != null) {
                mBaseCanvas.drawBitmap(bitmap, 0, 0, mPaintGrayscale);
                mBaseCanvas.translate(mThumbnailWidth, 0);
                i++;
                selCurrentPos -= mThumbnailWidth;
            }
        }

        // so to cover the remaining part of the select box in one of the thumbnails
        long selBoxUnburn = (mThumbnailWidth - selCurrentPos);

        // select box starts inside this thumbnail and goes beyond it
        if ((selCurrentPos > 0) && (selWidth >= selBoxUnburn)) {

            // Selection starts inside this thumbnail and runs past it. Example with a width of
            // 100: selCurrentPos 30, selWidth 250 gives grey 0–30, plain 30–100, and 180 px left.
            // One full plain thumbnail follows (80 left), then a tail of 80 plain and 20 grey.
            if (i >= mBitmapList.size()) {
                i = (mBitmapList.size() - 1);
            }

            Bitmap bitmap = mBitmapList.get(i);

            if (bitmap != null) {
                mGreyBitmapRect.left = 0;
                mGreyBitmapRect.right = (int) selCurrentPos;
                // Source and destination rects are identical because the canvas is already
                // translated to this thumbnail's origin, so no scaling happens.
                mBaseCanvas.drawBitmap(bitmap, mGreyBitmapRect, mGreyBitmapRect, mPaintGrayscale);

                mGreyBitmapRect.left = (int) selCurrentPos;
                mGreyBitmapRect.right = mThumbnailWidth;
                mBaseCanvas.drawBitmap(bitmap, mGreyBitmapRect, mGreyBitmapRect, null);

                selWidth -= selBoxUnburn;
                mBaseCanvas.translate(mThumbnailWidth, 0);
                i++;
            }

        } else if ((selCurrentPos > 0) && (selWidth < selBoxUnburn)) { // select box ends inside this thumbnail


            // Selection lies entirely inside one thumbnail. Example: pos 30, width 40 gives grey
            // 0–30, plain 30–70, grey 70–100. selWidth is then zeroed so the plain and tail steps
            // are skipped.
            if (i >= mBitmapList.size()) {
                i = (mBitmapList.size() - 1);
            }

            Bitmap bitmap = mBitmapList.get(i);

            if (bitmap != null) {
                // draw plain bitmap
                mBaseCanvas.drawBitmap(bitmap, 0, 0, null);

                // draw left grey
                mGreyBitmapRect.left = 0;
                mGreyBitmapRect.right = (int) selCurrentPos;
                mBaseCanvas.drawBitmap(bitmap, mGreyBitmapRect, mGreyBitmapRect, mPaintGrayscale);

                // draw right grey
                mGreyBitmapRect.left = (int) (selCurrentPos + selWidth);
                mGreyBitmapRect.right = mThumbnailWidth;
                mBaseCanvas.drawBitmap(bitmap, mGreyBitmapRect, mGreyBitmapRect, mPaintGrayscale);

                selWidth = 0;
                i++;
                mBaseCanvas.translate(mThumbnailWidth, 0);
            }
        }

        // plain thumbnails inside the select box
        while (selWidth > mThumbnailWidth) {

            if (i >= mBitmapList.size()) {
                i = (mBitmapList.size() - 1);
            }

            Bitmap bitmap = mBitmapList.get(i);
            if (bitmap != null) {
                mBaseCanvas.drawBitmap(bitmap, 0, 0, null);
                mBaseCanvas.translate(mThumbnailWidth, 0);
                i++;
                selWidth -= mThumbnailWidth;
            }
        }

        // left space of the selBox inside a thumbnail
        if (selWidth > 0) {

            if (i >= mBitmapList.size()) {
                i = (mBitmapList.size() - 1);
            }

            Bitmap bitmap = mBitmapList.get(i);

            if (bitmap != null) {
                mGreyBitmapRect.left = 0;
                mGreyBitmapRect.right = (int) selWidth;
                mBaseCanvas.drawBitmap(bitmap, mGreyBitmapRect, mGreyBitmapRect, null);

                mGreyBitmapRect.left = (int) selWidth;
                mGreyBitmapRect.right = mThumbnailWidth;
                mBaseCanvas.drawBitmap(bitmap, mGreyBitmapRect, mGreyBitmapRect, mPaintGrayscale);
                i++;
                mBaseCanvas.translate(mThumbnailWidth, 0);
            }

        }

        // grey thumbnails after select box
        while (i < count) {

            // Everything from here to the end of the strip is greyed. This relies on the list size
            // equalling count, which onDraw guarantees.
            if (i >= mBitmapList.size()) {
                i = (mBitmapList.size() - 1);
            }

            Bitmap bitmap = mBitmapList.get(i);

            if (bitmap != null) {
                mBaseCanvas.drawBitmap(bitmap, 0, 0, mPaintGrayscale);
                mBaseCanvas.translate(mThumbnailWidth, 0);
                i++;
            }
        }

        mBaseCanvas.restore();
    }

    // //////////////////////////////////////////////////////////////////////

    /**
     * getCenterSquare: returns a Square inside a given rectangle.
     */
    private Rect getCenterSquare(Bitmap bmp) {
        // Largest centred square. Example: 160×100 gives left 30, right 130, top 0, bottom 100.
        Rect res = new Rect();

        int wid = bmp.getWidth();
        int hei = bmp.getHeight();
        if (wid >= hei) { // will return a landscape square
            res.top = 0;
            res.bottom = hei;
            res.left = (wid - hei) / 2;
            res.right = res.left + hei;
        } else { // else a portrait one.
            res.left = 0;
            res.right = wid;
            res.top = (hei - wid) / 2;
            res.bottom = res.top + wid;
        }

        return res;
    }

    // //////////////////////////////////////////////////////////////////////

    /**
     * gives the Nth Thumbnail bounds on the (gray)canvas on which the bitmap is drawn.
     */
    private Rect getNthThumbRect(int n) {
        Rect res = new Rect();

        // Example: n = 3 and width 120 give 360..480.
        res.left = (mThumbnailWidth * n);
        res.right = res.left + mThumbnailWidth;
        res.top = 0;
        res.bottom = res.top + mThumbnailHeight;

        return res;
    }

    // //////////////////////////////////////////////////////////////////////
    // converts a dimension resource to pixels

    private int getSizeInPixels(int resId) {
        return mContext.getResources().getDimensionPixelSize(resId);
    }

    // //////////////////////////////////////////////////////////////////////

    // this is the main function, the thumbnails are put at the right places
    // by this function only.

    private void setThumb(int arrayPos, Bitmap thumb) {

        // add the center cropped bitmap to the list
        resizeAndAddToList(thumb);

        // The new thumb is appended to the list and drawn at arrayPos, so a dropped or late thumb
        // leaves its own slot showing the loading image.
        Bitmap tmpBmp = mBitmapList.get(mBitmapList.size() - 1);
        Rect tmpRect = new Rect(0, 0, mThumbnailWidth, mThumbnailHeight);

        if (tmpBmp != null) {

            if (!tmpBmp.isRecycled()) {

                // draw the thumb on to the canvas at its position.
                mBaseCanvas.drawBitmap(tmpBmp, tmpRect, getNthThumbRect(arrayPos), null);
            }
        }
        invalidate();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * in this function, we insert the thumbnail sized Bitmap into the list called mBitmapList
     */
    private void resizeAndAddToList(Bitmap bitmap) {

        if (bitmap != null) {

            int outWidth = mThumbnailWidth;
            int outHeight = mThumbnailHeight;
            Bitmap finalBMP = getCenterCropBitmap(bitmap, outWidth, outHeight);
            mBitmapList.add(finalBMP);
        } 
    }

    /**
     * The ratio is the smaller scale factor, so the crop fills the output on both axes. Example:
     * 640×360 into 100×100 gives ratio 3.6 and source 140..500 × 0..360. The black fill covers any
     * rounding gap, and the input bitmap is left untouched.
     */
    private Bitmap getCenterCropBitmap(final Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap finalBMP = null;
        if (bitmap != null) {
            float ratio;
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if ((width / outWidth) < (height / outHeight)) {
                ratio = width / outWidth;
            } else {
                ratio = height / outHeight;
            }
            int left = (int) (width - (outWidth * ratio)) / 2;
            int top = (int) (height - (outHeight * ratio)) / 2;
            int right = left + (int) (outWidth * ratio);
            int bottom = top + (int) (outHeight * ratio);
            Rect src = new Rect(left, top, right, bottom);
            Rect dst = new Rect(0, 0, outWidth, outHeight);
            finalBMP = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
            Paint pt = new Paint();
            pt.setAntiAlias(true);
            Canvas cnvs = new Canvas(finalBMP);
            cnvs.drawColor(Color.BLACK);
            cnvs.drawBitmap(bitmap, src, dst, pt);
        }
        return finalBMP;
    }

    // //////////////////////////////////////////////////////////////////////////////////////

    private int getThumbCount() {
        return mThumbCount;
    }

    // //////////////////////////////////////////////////////////////

    private void create(Context ctx) {

        // set up the grayscale paint
        mPaintGrayscale = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Each colour channel is multiplied by 0.59 and alpha is kept, so areas outside the
        // selection are drawn at 59% brightness.
        cm.setScale(0.59f, 0.59f, 0.59f, 1.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        mPaintGrayscale.setColorFilter(f);

        mContext = ctx;

        // assuming that all the thumbnails have exactly equal dimensions
        // (width and height).
        mThumbnailWidth = getSizeInPixels(R.dimen.timeline_thumb_width);
        mThumbnailHeight = getSizeInPixels(R.dimen.timeline_thumb_height);
        mSeekBarWidth = getSizeInPixels(R.dimen.seek_thumb_width);
    }

    // //////////////////////////////////////////////////////////////////////

    // draws the base for this view
    private void drawBase(Canvas canvas) {

        // 1) draw the thumbnail strip
        canvas.drawBitmap(mBitmapBackground, null, mBackgroundRect, null);

        // 2) draw seek bar

        if (mIsPhotoring) {
            if (mSeekVisible) {
                mSeekBarRect.left = (int) mSeekBarPos
                        - (2 * mContext.getResources().getDimensionPixelSize(
                                R.dimen.seek_thumb_offset_top_easyshare));
                mSeekBarRect.right = mSeekBarRect.left + mSeekBarWidth;
                canvas.drawBitmap(mBitmapSeek, null, mSeekBarRect, null);

            }
        } else if (mIsEasyShare) {
            if (mSeekVisible) {
                mSeekBarRect.left = (int) (mSeekBarPos - (2 * mContext.getResources()
                        .getDimensionPixelSize(R.dimen.seek_thumb_offset_top_easyshare)));
                mSeekBarRect.right = mSeekBarRect.left + mSeekBarWidth;
                canvas.drawBitmap(mBitmapSeek, null, mSeekBarRect, null);

            }
        } else {
            if (mSeekVisible) {
                // The seek bar may not pass the select box's right edge minus 2 × margin_1.
                // Example: select position 200, width 300, margin_1 4 gives at most 492. The clamp
                // is written back, so getSeekBarPosition reports the clamped value.
                if (mSeekBarPos > (int) (mSelectBarPos + mSelectBarWidth - (getSizeInPixels(R.dimen.margin_1) * 2))) {
                    mSeekBarPos = (int) (mSelectBarPos + mSelectBarWidth - (getSizeInPixels(R.dimen.margin_1) * 2));
                }
                // Centres the seek bitmap on mSeekBarPos, shifted right by margin_1.
                mSeekBarRect.left = (int) ((mSeekBarPos - (mSeekBarWidth >> 1)) + getSizeInPixels(R.dimen.margin_1));
                mSeekBarRect.right = mSeekBarRect.left + mSeekBarWidth;
                canvas.drawBitmap(mBitmapSeek, null, mSeekBarRect, null);

            }
        }

    }

    // //////////////////////////////////////////////////////////////

    /**
     * calculates the frequently used quantities at once.
     *
     * @param width of the View
     * @param height of the View
     */
    private void prepareUI(int width, int height) {

        // get device name for particular model specific code
        final String modelName = Build.DEVICE;
        if (mIsPhotoring) {
            mStartPos = getSizeInPixels(R.dimen.trim_bar_margin_left_easyshare);
            mEndPos = width - getSizeInPixels(R.dimen.trim_bar_margin_left_photoring);
            mSeekBarPos = mStartPos;
        } else if (mIsEasyShare) {
            mStartPos = getSizeInPixels(R.dimen.trim_bar_margin_left_easyshare);
            mEndPos = width - getSizeInPixels(R.dimen.trim_bar_margin_left_photoring);
            mSeekBarPos = mStartPos;
        } else {
            mStartPos = 0;
            mEndPos = width;
            // The select box starts centred, e.g. width 1000 and select width 300 give 350. init()
            // must have set mSelectBarWidth before the first draw.
            mSeekBarPos = ((getWidth() - mSelectBarWidth) / 2);
            mSelectBarPos = mSeekBarPos;
        }


        // Thumbnail count rounds up. Example: length 1000 and width 120 give 8 with remainder 40,
        // so 9 slots, and the last one runs past the bitmap edge.
        mLength = mEndPos - mStartPos;
        mThumbCount = (int) (mLength / mThumbnailWidth);
        if (mLength % mThumbnailWidth != 0) {
            mThumbCount += 1;
        }

        // set the options, used when decoding resources
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;


        // initialize rect of Background
        mBackgroundRect = new Rect();
        mBackgroundRect.left = mStartPos + getSizeInPixels(R.dimen.margin);
        mBackgroundRect.right = mEndPos - getSizeInPixels(R.dimen.margin);


        // initialize seekBar Rect
        mSeekBarRect = new Rect();
        mSeekBarRect.top = 0;

        // initialize bitmap for background and seek bar
        int bitmapBghHeight;

        if (mIsPhotoring || mIsEasyShare) {
            bitmapBghHeight = getSizeInPixels(R.dimen.trim_bg_height_photoring);
            mBackgroundRect.top = getSizeInPixels(R.dimen.seek_thumb_offset_top_photoring);
            mBackgroundRect.bottom = mBackgroundRect.top + bitmapBghHeight;

            mLeftThumbPos = 0;
            if (mIsPhotoring) {
                // Must follow the mLength computation above, because getPosFromTime scales by
                // mLength. The right handle starts at the pixel matching the photoring maximum
                // duration.
                mRightThumbPos = getPosFromTime(PHOTORING_MAX_THRESHOLD);
                mBitmapSeek = getNinepatchBitmap(R.drawable.video_editor_trim_picker,
                        getSizeInPixels(R.dimen.seek_thumb_width),
                        getSizeInPixels(R.dimen.seek_thumb_height));
                if (modelName.startsWith("a9")) {
                    mSeekBarRect.top = getResources().getDimensionPixelOffset(
                            R.dimen.seek_thumb_top_easyshare_a9);
                }
                mSeekBarRect.bottom = getSizeInPixels(R.dimen.seek_thumb_height_easyshare);
            } else {
                mRightThumbPos = mEndPos;
                mBitmapSeek = getNinepatchBitmap(R.drawable.video_editor_trim_picker,
                        getSizeInPixels(R.dimen.seek_thumb_width),
                        getSizeInPixels(R.dimen.seek_thumb_height));
                if (!modelName.startsWith("a9")) {
                    mSeekBarRect.top = getResources().getDimensionPixelOffset(
                            R.dimen.seek_thumb_top_easyshare);
                } else {
                    mSeekBarRect.top = getResources().getDimensionPixelOffset(
                            R.dimen.seek_thumb_top_easyshare_a9);
                }
                mSeekBarRect.bottom = getSizeInPixels(R.dimen.seek_thumb_height_easyshare);
            }

        } else {
            bitmapBghHeight = getSizeInPixels(R.dimen.trim_bg_height);
            mBackgroundRect.top = getSizeInPixels(R.dimen.margin);
            mBackgroundRect.bottom = mBackgroundRect.top + bitmapBghHeight;

            mSeekBarRect.bottom = mSeekBarRect.top + getSizeInPixels(R.dimen.seek_thumb_height);

            mBitmapSeek = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.video_player_trim_playing, opt);
        }

        // The bitmap is mLength wide but drawn into mBackgroundRect, which is narrower by two
        // margins. drawBase therefore squeezes it slightly horizontally, while the height is kept
        // 1:1.
        mBitmapBackground = Bitmap.createBitmap((int) mLength, bitmapBghHeight,
                Bitmap.Config.RGB_565);

        // create canvas for this bitmap
        mBaseCanvas = new Canvas(mBitmapBackground);

        // get the default bitmap in RGB_565 format
        Bitmap loading = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading_100,
                opt);

        // Every slot first shows the centre square of the loading image so it is not distorted.
        // The image is recycled right after. If decoding fails, the slots stay black.
        if (loading != null) {
            for (int i = 0; i < mThumbCount; i++) {
                mBaseCanvas.drawBitmap(loading, getCenterSquare(loading), getNthThumbRect(i), null);
            }
            loading.recycle();
        }
        mGreyBitmapRect = new Rect(0, 0, mThumbnailWidth, mThumbnailHeight);
        // Set last, so isThumbViewReady() reports true only once mBaseCanvas and mGreyBitmapRect
        // exist. setThumbAt draws on mBaseCanvas, so callers should wait for this flag.
        mIsReady = true;

    }

    // //////////////////////////////////////////////
    // get ninepatch bitmap
    private Bitmap getNinepatchBitmap(final int resource_id, final int width, final int height) {
        final Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resource_id);

        final byte[] chunk = bitmap.getNinePatchChunk();
        final NinePatchDrawable np_drawable = new NinePatchDrawable(getContext().getResources(),
                bitmap, chunk, new Rect(), getContext().getResources()
                        .getResourceName(resource_id));
        np_drawable.setBounds(0, 0, width, height);
        // ARGB_8888 with a transparent fill so the nine-patch keeps its transparent areas when
        // drawn over the strip.
        final Bitmap output_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output_bitmap.eraseColor(Color.TRANSPARENT);
        final Canvas canvas = new Canvas(output_bitmap);
        np_drawable.draw(canvas);
        return output_bitmap;
    }

    // //////////////////////////////////////////////

    private void update(Canvas canvas) {
        // clear the canvas
        canvas.drawColor(Color.TRANSPARENT);

        drawBase(canvas);
    }

    // ////////////////////////////////////
    // for photoring
    private long getPosFromTime(long time) {
        // Milliseconds to pixels. Example: length 1000, duration 60000, time 15000 gives 250. A
        // zero duration maps to 0.
        return (mVideoDuration == 0) ? 0 : Math.round(mLength * ((double) time / mVideoDuration));
    }

    private int getTimeFromPos(long pos) {
        // Pixels to milliseconds, computed in long because pos is long, then truncated. Example:
        // 250 px in that setup gives 15000.
        return (int) (mVideoDuration * pos / mLength);
    }
}
