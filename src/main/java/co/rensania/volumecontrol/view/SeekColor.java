/*
 * Seek bar for picking a color: the track shows a hue sweep with a black block at the left end and
 * a white block at the right. getColor and setColor convert between progress and that color.
 */
package co.rensania.volumecontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

public class SeekColor extends SeekView {
	/**
	 * Shared HSV buffer; drawContent and getColor overwrite only the hue, so saturation and value
	 * stay 1.
	 */
	private float[] hsv = { 350, 1f, 1f };

	public SeekColor(Context context) {
		super(context);
	}

	public SeekColor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int hueToProgress(float Hue) {
		int base = 0;
		if (Hue < 90)
			base = 90 - 360;
		else
			base = 90;
		// Hues below 90 are measured from -270 so they land after 360. For example, hue 240 gives
		// 150 * 80 / 300 = 40, plus 2 = 42.
		int pos = (int) (((Hue - base) * this.segmentCount) / 300);
		pos += 2;
		return pos;
	}

	private int progressToHue(int position) {
		// With 80 segments, position 0 gives hue 90, position 40 gives 240, and position 80 gives
		// 390, which wraps to 30, so hues between 30 and 90 never appear.
		int Hue = 90 + 300 * position / this.segmentCount;
		if (Hue > 360)
			Hue = Hue - 360;
		return Hue;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		RectF rectangle = new RectF(1, this.bottom - this.viewHeight + 2,
				segmentWidth + 2, this.bottom - 2);
		for (int i = 0; i < this.segmentCount; i++) {
			this.hsv[0] = progressToHue(i);
			fillPaint.setColor(Color.HSVToColor(this.hsv));

			rectangle.offsetTo(this.viewWidth * i / segmentCount, rectangle.top);
			canvas.drawRect(rectangle, fillPaint);
		}

		rectangle = new RectF(1, this.bottom - this.viewHeight + 2,
				4 * segmentWidth, this.bottom - 2);
		fillPaint.setColor(0xFF000000);
		canvas.drawRect(rectangle, fillPaint);
		fillPaint.setColor(0xFFFFFFFF);
		rectangle.offsetTo(viewWidth - rectangle.width(), rectangle.top);
		canvas.drawRect(rectangle, fillPaint);
	}

	public int getColor() {
		int c;
		// Progress becomes a segment index. The first four segments read as black, and with 80
		// segments every index from 76 up reads as white, matching the end blocks that drawContent
		// paints.
		int p = segmentCount * getProgress() / getMax();
		if (p < 4)
			c = 0xFF000000;
		else if (p > (segmentCount - 5))
			c = 0xFFFFFFFF;
		else {
			this.hsv[0] = progressToHue(p);
			c = Color.HSVToColor(this.hsv);
		}
		return c;
	}

	public void setColor(int c) {
		int p = 0;
		if (c == 0xFFFFFFFF)
			p = segmentCount - 2;
		else if (c == 0xFF000000)
			p = 0;
		else {
			try {
				float[] floatHsv = new float[3];
				Color.colorToHSV(c, floatHsv);
				p = hueToProgress(floatHsv[0]);
			} catch (Exception ex) {
				Log.e("A-Log", "colorToHSV: " + ex.toString() + "; color=" + c
						+ ";");
			}
		}
		// White maps to segment 78 of 80, inside the white zone, while black and a failed
		// conversion stay at 0. The index is then scaled to the bar's max and clamped, e.g. 42
		// with max 100 gives 52.
		p = p * this.getMax() / segmentCount;
		this.setProgress(p > this.getMax() ? this.getMax() : p);
	}
}
