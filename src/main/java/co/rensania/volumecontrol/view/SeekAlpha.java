/*
 * Seek bar whose track shows one color fading from opaque to nearly transparent over a gray and
 * white checkerboard. It fills SeekView's drawContent hook, so the frame and thumb are drawn over
 * it.
 */
package co.rensania.volumecontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class SeekAlpha extends SeekView {
	private int color = 0xFF000000;

	public SeekAlpha(Context context) {
		super(context);
	}

	public SeekAlpha(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekAlpha(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// checkerboard background that shows the transparency
	private void drawCheckerboard(Canvas canvas) {
		canvas.drawColor(0xFFFFFFFF);
		int cSize = this.viewHeight / 5;
		RectF rect = new RectF(0, 0, cSize, cSize);
		fillPaint.setColor(Color.rgb(196, 196, 196));
		float xOfs = 0;
		// Cells are a fifth of the height; each row fills every other cell from x = 1 and shifts
		// one cell on alternate rows to make the checker pattern.
		for (float y = 2; y < this.viewHeight; y += rect.height()) {
			for (float x = 1; x < this.viewWidth; x += rect.width() * 2) {
				rect.offsetTo(x + xOfs, y);
				canvas.drawRect(rect, fillPaint);

			}
			if (xOfs == 0)
				xOfs = rect.width();
			else
				xOfs = 0;
		}
		fillPaint.setColor(0xFFFFFFFF);
		// Paints a white strip over the bottom 3 pixels.
		rect = new RectF(0, this.viewHeight - 3, this.viewWidth, this.viewHeight);
		canvas.drawRect(rect, fillPaint);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		this.drawCheckerboard(canvas);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
		RectF rectangle = new RectF(2, this.bottom - this.viewHeight + 2,
				segmentWidth + 2, this.bottom - 2);

		int left = 1;
		for (int i = 0; i < this.segmentCount; i++) {
			// setAlpha replaces the color's own alpha; with 80 segments alpha is 255 at i = 0, 128
			// at i = 40 and 3 at i = 79.
			fillPaint.setAlpha(255 - (255 * i / this.segmentCount));
			rectangle.offsetTo(left, rectangle.top);
			canvas.drawRect(rectangle, fillPaint);
			left += rectangle.width();
		}
	}

	public void setColor(int color) {
		// Only the RGB part shows, since each segment sets its own alpha.
		this.color = color;
		this.invalidate();
	}
}
