/*
 * Paints a light gray rule under each text line first, then lets the EditText draw its content, so
 * the text lands on top of the rules.
 */
package brasil.leonardo.cifras.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that draws a ruled line under each line of its text.
 */
public class LinedEditText extends EditText {

	private Rect rect;
	private Paint paint;

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		rect = new Rect();
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getLineCount();
		for (int i = 0; i < count; i++) {
			// getLineBounds fills rect with the line's bounds and returns its baseline; the rule
			// is drawn one pixel below that baseline.
			int baseline = getLineBounds(i, rect);
			canvas.drawLine(rect.left, baseline + 1, rect.right, baseline + 1, paint);
		}
		super.onDraw(canvas);
	}
}
