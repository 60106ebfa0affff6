/*
 * Draws the volume widget as one bitmap: a rounded translucent panel with one row per enabled
 * audio stream, each row an icon followed by a scale image taken from the icon set. Either
 * constructor reads the stream flags and the border option from the settings store. It then picks
 * a fixed canvas size from the enabled count, and also from the widget's reported size range when
 * given a widget id. It then runs computeLayout and initDrawing, in that order. render lays the
 * rows out top to bottom through the shared rowTop cursor and closes the store at the end, so it
 * comes last.
 */
package co.rensania.volumecontrol;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class VolumeWidgetRenderer {

	// icons data
	private static final int iconResIds[] = new int[] {
			R.drawable.alarm, R.drawable.media, R.drawable.tube, R.drawable.notif, R.drawable.system, R.drawable.ringer,
			R.drawable.alarm_d, R.drawable.media_d, R.drawable.tube_d, R.drawable.notif_d, R.drawable.system_d,
			R.drawable.ringer_d };
	private boolean streamEnabled[];
	private VolumeIcons iconSet;

	// canvas stuff
	private Canvas canvas;
	private Bitmap bitmap;
	private Paint fillPaint;
	private Paint borderPaint;

	// dimensions
	private int width, height;
	private int rowTop, rowHeight, rowGap;
	private int labelWidth, labelHeight;
	private int iconWidth, iconGap;
	private int borderWidth = 1;
	private boolean portrait;
	private int widgetSize;
	private int densityDpi;
	private boolean borderEnabled;

	/**
	 * Filled only by loadStreamFlags, which counts up from zero, so that method runs once per
	 * instance.
	 */
	private int enabledCount = 0;
	private Context context;
	private SettingsStore prefs;

	public VolumeWidgetRenderer(Context context) {
		this.context = context;

		prefs = new SettingsStore(context, SettingsStore.getVersionCode(context));

		// no widgetId
		loadStreamFlags();
		portrait = isPortrait(context);

		// fixed sizes
		this.width = 256;
		this.height = 192;
		// Five or six streams give a tall 192 by 256 canvas, exactly four give a 256 square, and
		// fewer keep the 256 by 192 default.
		if (enabledCount > 4) {
			this.width = 192;
			this.height = 256;
		} else if (enabledCount > 3) {
			this.width = 256;
			this.height = 256;
		}
		// densityDpi was set by isPortrait just above; at 240 dpi this gives 480, which
		// computeLayout uses to scale the border.
		widgetSize = 2 * densityDpi;

		computeLayout();
		initDrawing();
	}

	public VolumeWidgetRenderer(Context context, AppWidgetManager manager, int appWidgetId) {
		this.context = context;

		prefs = new SettingsStore(context, SettingsStore.getVersionCode(context));
		loadStreamFlags();
		portrait = isPortrait(context);

		// calculate the sizes
		boolean isPortraitWidget = isPortraitWidget(context, manager, appWidgetId);
		// A tall widget still gets the wide 256 by 192 canvas below four streams and the square at
		// four; only five or six streams use 192 by 256. A wide widget becomes square from four
		// streams up.
		if (isPortraitWidget) {
			this.width = 192;
			this.height = 256;
			if (enabledCount < 4) {
				this.width = 256;
				this.height = 192;
			} else if (enabledCount == 4) {
				this.width = 256;
				this.height = 256;
			}
		} else {
			this.width = 256;
			this.height = 192;
			if (enabledCount > 3) {
				this.width = 256;
				this.height = 256;
			}
		}
		
		computeLayout();
		initDrawing();
	}

	private Bitmap scaleBitmap(Bitmap in, int w, int h) {
		return Bitmap.createScaledBitmap(in, w, h, true);
	}

	private void drawRow(int streamIdx) {
		// do not show disabled streams
		if (!prefs.getBoolean("w" + streamIdx, true)) return;

		// Streams switched off under the same "w" key that loadStreamFlags counted return above
		// without moving rowTop, so the drawn rows match enabledCount.
		Bitmap streamBitmap = null;
		int iconResId = streamIdx;

		// draw the icon

		// use the muted icon when the level is zero
		if (iconSet.currentVolumes[streamIdx] < 1) {
			iconResId = 6 + streamIdx;
		}
		// iconResIds holds six normal icons followed by six muted variants in the same stream
		// order, so adding 6 for a level below 1 picks the muted one.
		streamBitmap = BitmapFactory.decodeResource(context.getResources(), iconResIds[iconResId]);
		streamBitmap = scaleBitmap(streamBitmap, iconWidth, rowHeight);
		canvas.drawBitmap(streamBitmap, iconGap + borderWidth + 6, rowTop, null);

		// draw the label
		streamBitmap = BitmapFactory.decodeResource(context.getResources(), iconSet.getScaleIcon(streamIdx));
		streamBitmap = scaleBitmap(streamBitmap, labelWidth, labelHeight);
		// x sits past the icon and two gaps; y puts the label's bottom a fifth of labelHeight
		// above the row's bottom, e.g. rowHeight 63 and labelHeight 37 give an offset of 63 - 44 =
		// 19.
		canvas.drawBitmap(streamBitmap, iconWidth + 2 * iconGap + borderWidth + 6, rowTop
				+ (rowHeight - labelHeight * 6 / 5), null);

		// Moves the shared cursor down one row plus gap for the next enabled stream.
		rowTop += rowHeight + rowGap;
	}

	private boolean isPortrait(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		densityDpi = outMetrics.densityDpi;
		// Densities below 100 are treated as 240, which keeps widgetSize and the corner radius
		// from collapsing.
		if (densityDpi < 100) {
			densityDpi = 240;
		}
		return outMetrics.widthPixels < outMetrics.heightPixels;
	}

	@SuppressLint("NewApi")
	private boolean isPortraitWidget(Context context, AppWidgetManager manager, int appWidgetId) {

		// fall back to the screen orientation
		boolean portraitWidget = portrait;
		// assume medium size
		widgetSize = 2 * densityDpi;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bundle ops = manager.getAppWidgetOptions(appWidgetId);
				int minWidth = ops.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
				int maxWidth = ops.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
				int minHeight = ops.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
				int maxHeight = ops.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

				// The sum of the four option sizes stands in as the widget's overall size for the
				// border width.
				widgetSize = minWidth + maxWidth + minHeight + maxHeight;
				// In portrait the widget counts as tall when its min width is below its max
				// height, and in landscape when its max width is below its min height. Before API
				// 16, or on any exception, the screen orientation is returned.
				if (portrait) {
					portraitWidget = minWidth < maxHeight;
				} else {
					portraitWidget = maxWidth < minHeight;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return portraitWidget;
	}

	/**
	 * Compute the dimensions of the widget
	 * 
	 */
	private void computeLayout() {
		// Sums under 100 fall back to 2 * densityDpi. With the border option, borderWidth then
		// becomes 1 + 896 / widgetSize, e.g. 2 for 480. Zero streams count as one so the divisions
		// cannot hit zero.
		if (widgetSize < 100) widgetSize = 2 * densityDpi;
		int _enabledCount = enabledCount;
		if (_enabledCount == 0) _enabledCount = 1;

		// border width
		if (borderEnabled) borderWidth = 1 + 2 * 448 / widgetSize;

		// with three or more streams, start without spacers
		rowGap = (_enabledCount < 3) ? (height / (_enabledCount * 6)) : 0;

		// Example for 256 by 192 with two streams and border width 1: rowGap starts at 192 / 12 =
		// 16, rowHeight = (174 - 10) / 2 = 82, and iconWidth = 76 - 12 - 1 = 63. rowHeight is then
		// capped to 63 and rowGap recomputed as (174 - 126) / 2 = 24. Three or more streams start
		// with rowGap 0.
		rowHeight = ((height - 16 - borderWidth * 2) - (_enabledCount * rowGap / 3)) / _enabledCount;
		iconWidth = 3 * width / 10 - 6 * 2 - borderWidth;
		if (rowHeight > iconWidth) rowHeight = iconWidth;
		rowGap = (height - 16 - borderWidth * 2 - rowHeight * _enabledCount) / _enabledCount;

		// cannot be wider than 1.333 times the height
		if (iconWidth > rowHeight * 4 / 3) iconWidth = rowHeight * 4 / 3;
		// With iconWidth 63 this gives 63 / 16 - 1 = 2.
		iconGap = iconWidth / 16 - 1;

		labelWidth = width - iconWidth - 3 * iconGap - 2 * borderWidth - 24;
		// In the two-stream example this is 7 * 188 / 20 = 65, which is then capped to 63 * 6 / 10
		// = 37.
		labelHeight = 7 * (height - 2 * borderWidth - 2) / (_enabledCount * 10);

		// cap the label height relative to the row height
		if (_enabledCount < 4) {
			// Up to four streams the label is capped at 60 percent of the row, at five it is 65
			// percent, and six streams get no cap.
			if (labelHeight > rowHeight * 6 / 10) labelHeight = rowHeight * 6 / 10;
		} else if (_enabledCount == 4) {
			if (labelHeight > rowHeight * 6 / 10) labelHeight = rowHeight * 6 / 10;
		} else if (_enabledCount == 5) {
			if (labelHeight > rowHeight * 65 / 100) labelHeight = rowHeight * 65 / 100;
		}
	}

	private void loadStreamFlags() {

		streamEnabled = new boolean[6];
		for (int i = 0; i < 6; i++) {
			streamEnabled[i] = prefs.getBoolean("w" + i, true);
			if (streamEnabled[i]) enabledCount++;
		}

		// load icons
		iconSet = new VolumeIcons(context);
		borderEnabled = prefs.getBoolean("wborder", false);
	}

	public void readVolumes() {
		iconSet.readState();
	}

	public void initDrawing() {
		// the bitmap
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// setup fills & lines
		fillPaint = new Paint();
		fillPaint.setColor(prefs.getInt("color", Color.BLACK));
		// setColor also takes the alpha from the stored color, so the alpha preference is applied
		// after it.
		fillPaint.setAlpha(prefs.getInt("alpha", 128));
		fillPaint.setStyle(Paint.Style.FILL);
		if (borderEnabled) {
			borderPaint = new Paint();
			borderPaint.setColor(Color.rgb(196, 196, 196));
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
		}
		canvas = new Canvas(bitmap);
	}

	public Bitmap render() {
		// compute groups
		rowTop = (height - (rowHeight + rowGap) * enabledCount + rowGap) / 2;

		// draw rounded rect
		int radius = 1 + 16 * densityDpi / 448;
		// rowTop centers the stack and adds back one rowGap because the last row has no gap below
		// it, e.g. (192 - 87 * 2 + 24) / 2 = 21. The corner radius at 240 dpi is 1 + 3840 / 448 =
		// 9.
		RectF rv = new RectF(5, 5, width - 6, height - 6);
		canvas.drawRoundRect(rv, radius, radius, fillPaint);

		// draw each group
		for (int i = 0; i < 6; i++) {
			drawRow(i);
		}

		// draw a frame if option enabled
		if (borderEnabled) {
			// Drawn after the rows so the frame lies on top of them.
			canvas.drawRoundRect(rv, radius, radius, borderPaint);
		}

		// Closed only after the last drawRow has read its flags.
		prefs.close();

		return bitmap;
	}
}
