/*
 * Base seek bar that paints itself. On its first call, draw sizes the paints and geometry. It then
 * paints the subclass's drawContent, a black outline frame and a thumb four segments wide, in that
 * order so the thumb stays on top. Subclasses share the paints and segment geometry set up here.
 */
package co.rensania.volumecontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekView extends SeekBar {
	protected Paint fillPaint;
	protected Paint strokePaint;
	protected int segmentCount = 80;
	protected int viewWidth;
	protected int viewHeight;
	protected float segmentWidth;
	protected int viewLeft;
	protected int bottom;

	public SeekView(Context context) {
		super(context);
	}

	public SeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void drawThumb(Canvas canvas) {
		// Integer arithmetic, e.g. width 400 at progress 50 of 100 gives 195; the clamps keep the
		// whole thumb inside the view.
		float thumbX = this.viewWidth * this.getProgress() / this.getMax() - 5;

		if (thumbX < 0)
			thumbX = 0;
		if (thumbX > this.viewWidth - 4 * segmentWidth)
			thumbX = this.viewWidth - 4 * segmentWidth;

		// Draws a black outer outline, then two white outlines inset by 1 and 2 pixels.
		RectF rectangle = new RectF(0, this.bottom - this.viewHeight,
				4 * segmentWidth, this.bottom - 1);
		rectangle.offsetTo(thumbX, rectangle.top);
		strokePaint.setColor(0xFF000000);
		canvas.drawRect(rectangle, strokePaint);

		rectangle = new RectF(1, this.bottom - this.viewHeight + 1,
				4 * segmentWidth - 1, this.bottom - 2);
		rectangle.offsetTo(thumbX + 1, rectangle.top);
		strokePaint.setColor(0xFFFFFFFF);
		canvas.drawRect(rectangle, strokePaint);

		rectangle = new RectF(2, this.bottom - this.viewHeight + 2,
				4 * segmentWidth - 2, this.bottom - 3);
		rectangle.offsetTo(thumbX + 2, rectangle.top);
		canvas.drawRect(rectangle, strokePaint);
	}

	protected void initPaints() {
		// init paints
		this.fillPaint = new Paint();
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.strokePaint = new Paint();
		this.strokePaint.setColor(0xFF000000);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		// init dimensions
		this.viewWidth = this.getWidth();
		this.viewHeight = this.getHeight();
		this.viewLeft = this.getLeft();
		// bottom equals the height, so bottom - viewHeight is 0 and the shapes span the full
		// height.
		this.bottom = this.getHeight();
		// Integer division happens before storing, so a 410-pixel view with 80 segments gives 5.
		// Sizes are read only on the first draw.
		this.segmentWidth = this.viewWidth / this.segmentCount;
	}

	/**
	 * Empty hook that subclasses override to paint the track.
	 */
	protected void drawContent(Canvas canvas) {
	}

	protected void drawFrame(Canvas canvas) {
		RectF rectangle = new RectF(0, this.bottom - this.viewHeight + 2,
				this.viewWidth - 1, this.bottom - 3);

		strokePaint.setColor(0xFF000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rectangle, strokePaint);
	}

	@Override
	public void draw(Canvas canvas) {
		if (this.fillPaint == null)
			this.initPaints();
		this.drawContent(canvas);
		this.drawFrame(canvas);
		this.drawThumb(canvas);

	}
}
