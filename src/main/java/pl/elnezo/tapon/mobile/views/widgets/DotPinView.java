/*
 * Draws a grid of dots (3 by 3 by default) that the user joins with one finger, and encodes the
 * joined dots as a string of letters, one per dot. onTouchEvent maps finger positions to dot
 * indexes with findDotAt and appends them through addDot, which also fills in dots skipped on a
 * straight line. updatePath then rebuilds the connecting path, which onDraw paints.
 * selectedIndexes is the shared state: getPin turns it into letters, setPin rebuilds it from
 * letters, and the listener hears onPinChanged after every added dot and onPinCompleted when the
 * finger lifts.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import pl.elnezo.tapon.mobile.R;

import text.StringUtils;

import app.util.DimensionUtils;

public class DotPinView extends View {

	/**
	 * Receives the encoded pin: onPinChanged after each dot added, onPinCompleted on finger up or
	 * cancel when at least one dot is selected.
	 */
	public interface OnPinChangeListener {

		void onPinChanged(String pin);
		void onPinCompleted(String pin);
	}

	// Characters used to encode dot indexes in the pin string
	private static final String DICTIONARY = "abcdefghi";

	/**
	 * A dot's index is row * columns + column, so with 3 columns the dot in row 1, column 2 is
	 * index 5.
	 */
	public int columns;
	public int rows;

	public int dotRadius;
	/**
	 * Also the diameter of the pale halo around unselected dots and the stroke width of the
	 * connecting line.
	 */
	public int touchRadius;
	/**
	 * Copy of the view alpha set through setAlpha, multiplied into every paint alpha in onDraw.
	 */
	public float dotAlpha;
	public int dotsColor;
	public int errorColor;

	public Path linePath;
	public Paint linePaint;
	public Paint dotPaint;
	public RectF dotRect;

	/**
	 * Selected dot indexes in the order they were joined; the pin follows this order.
	 */
	public ArrayList<Integer> selectedIndexes;

	/**
	 * True only between a touch down that lands on a dot and the following up or cancel; move
	 * events are ignored otherwise.
	 */
	public boolean dragging;

	/**
	 * Last finger position, used as the end of the trailing line while dragging.
	 */
	public float touchX, touchY;

	public OnPinChangeListener pinChangeListener;

	public DotPinView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setClickable(true);

		columns = 3;
		rows = 3;

		dotAlpha = 1f;
		dotRadius = DimensionUtils.dpToPx(16);
		touchRadius = DimensionUtils.dpToPx(36);
		dotsColor = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);
		errorColor = 0xFFF44336;

		dotRect = new RectF();
		selectedIndexes = new ArrayList<>();

		linePath = new Path();

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(dotsColor);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(dotsColor);
		linePaint.setStrokeWidth(touchRadius);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * When the previous dot and this one share a row, a column or an exact diagonal, any
	 * unselected dots between them are appended first, so a straight stroke cannot jump over a
	 * dot. On a 3 by 3 grid, selecting 8 after 0 adds 4 and then 8; selecting 7 after 0 lies on
	 * none of these lines and adds only 7.
	 */
	public final void addDot(int index) {
		if (!selectedIndexes.isEmpty()) {
			int lastIndex = selectedIndexes.get(selectedIndexes.size() - 1);

			List<Integer> computed = new ArrayList<>();

			int fromColumn = lastIndex % columns;
			int fromRow = lastIndex / columns;

			int toColumn = index % columns;
			int toRow = index / columns;

			if (fromRow == toRow && fromColumn != toColumn) {
				int factor = fromColumn > toColumn ? -1 : 1;
				for (int c = fromColumn + factor; c != toColumn; c += factor) {
					int i = toRow * columns + c;
					if (!selectedIndexes.contains(i)) {
						computed.add(i);
					}
				}
			} else if (fromColumn == toColumn && fromRow != toRow) {
				int factor = fromRow > toRow ? -1 : 1;
				for (int r = fromRow + factor; r != toRow; r += factor) {
					int i = r * columns + toColumn;
					if (!selectedIndexes.contains(i)) {
						computed.add(i);
					}
				}
			} else if (Math.abs(fromColumn - toColumn) == Math.abs(fromRow - toRow)) {
				// The column and row steps are each -1 or +1, so c and r advance together one cell
				// per step along the diagonal.
				int sizeFactor = fromColumn > toColumn ? -1 : 1;
				int rowFactor = fromRow > toRow ? -1 : 1;
				for (int c = fromColumn + sizeFactor, r = fromRow + rowFactor; c != toColumn; c += sizeFactor, r += rowFactor) {
					int i = r * columns + c;
					if (!selectedIndexes.contains(i)) {
						computed.add(i);
					}
				}
			}

			// Filled-in dots go before the touched dot so the order follows the finger's path.
			selectedIndexes.addAll(computed);
		}

		selectedIndexes.add(index);

		performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

		if (pinChangeListener != null) {
			pinChangeListener.onPinChanged(getPin());
		}
	}

	/**
	 * Maps each index to the letter at that position in DICTIONARY, so indexes 0, 4, 8 give "aei";
	 * an index below 0 or past the dictionary becomes '#' and the loop carries on.
	 */
	public String getPin() {
		String pin = "";
		for (int i = 0; i < selectedIndexes.size(); i++) {
			try {
				int index = selectedIndexes.get(i);
				if (index < 0) {
					throw new IllegalArgumentException("Index has to be greater the 0");
				}
				if (index >= DICTIONARY.length()) {
					throw new IllegalArgumentException("Index is out of dictionary range");
				}
				pin = pin + DICTIONARY.charAt(index);
			} catch (IllegalArgumentException ex) {
				pin = StringUtils.concat(pin, "#");
			}
		}
		return pin;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			int touchedIndex = findDotAt(x, y);
			touchX = x;
			touchY = y;
			// Any error colour is cleared at the start of every touch, even one that misses all
			// dots.
			setError(false);
			if (touchedIndex != -1) {
				dragging = true;
				// A new gesture always starts a fresh pin, so the old selection is dropped before
				// the first dot is added.
				selectedIndexes.clear();
				updatePath();
				invalidate();
				addDot(touchedIndex);
				updatePath();
				invalidate();
				ViewParent parent = getParent();
				if (parent != null) {
					// Keeps scrolling parents from taking over the gesture while a pin is drawn;
					// released again on up or cancel.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			updatePath();
			invalidate();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			// A tap outside every dot leaves the selection empty, so no completion is reported for
			// it.
			if (!selectedIndexes.isEmpty() && pinChangeListener != null) {
				pinChangeListener.onPinCompleted(getPin());
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
			float x = event.getX();
			float y = event.getY();
			int touchedIndex = findDotAt(x, y);
			touchX = x;
			touchY = y;
			// Already selected dots are skipped, so passing back over a dot never adds it twice.
			if (touchedIndex != -1 && !selectedIndexes.contains(touchedIndex)) {
				addDot(touchedIndex);
			}
			updatePath();
			invalidate();
		}

		return result;
	}

	/**
	 * Inverse of the letter mapping in getPin; throws for a letter not in DICTIONARY or one whose
	 * index lies beyond the grid, e.g. 'i' (index 8) on a 2 by 4 grid.
	 */
	public final int indexForChar(char c) {
		int index = DICTIONARY.indexOf(c);
		if (index == -1) {
			throw new IllegalArgumentException("Dictionary not contain character: '" + c + "'");
		} else if (index >= columns * rows) {
			throw new IllegalArgumentException("Grid is to small for encode character: '" + c + "' at index: " + index);
		}
		return index;
	}

	/**
	 * Must run after the selection or touch point changes and before invalidate, since onDraw only
	 * paints the stored path.
	 */
	public final void updatePath() {
		linePath.reset();

		PointF tmp = new PointF();

		if (!selectedIndexes.isEmpty()) {
			getDotCenter(selectedIndexes.get(0), tmp);
			linePath.moveTo(tmp.x, tmp.y);
		}

		for (int i = 1; i < selectedIndexes.size(); i++) {
			getDotCenter(selectedIndexes.get(i), tmp);
			linePath.lineTo(tmp.x, tmp.y);
			// Starting a new subpath at each dot makes every segment separate, so each gets round
			// caps at both ends.
			linePath.moveTo(tmp.x, tmp.y);
		}

		if (dragging && !selectedIndexes.isEmpty()) {
			// While dragging, a last segment runs from the final dot to the finger.
			linePath.lineTo(touchX, touchY);
			linePath.moveTo(touchX, touchY);
		}
	}

	public final int findDotAt(float x, float y) {
		int width = getWidth();
		int height = getHeight();

		int itemWidth = width / columns;
		int itemHeight = height / rows;

		float x2 = x / width;
		float y2 = y / height;

		// Clamping to 0..0.99 keeps touches on or past the edge inside the grid: x equal to a
		// width of 300 gives 0.99, column 2 of 3.
		x2 = Math.min(0.99f, x2);
		y2 = Math.min(0.99f, y2);
		x2 = Math.max(0, x2);
		y2 = Math.max(0, y2);

		int column = (int) (x2 * columns);
		int row = (int) (y2 * rows);

		// Integer division: with width 300 and 3 columns each cell is 100 wide, and column 1 has
		// its centre at 50 + 100 = 150.
		float dotCenterX = itemWidth / 2 + column * itemWidth;
		float dotCenterY = itemHeight / 2 + row * itemHeight;

		float dotX = x - dotCenterX;
		float dotY = y - dotCenterY;

		double distance = Math.sqrt(dotX * dotX + dotY * dotY);

		// Only touches within 0.6 of touchRadius from the cell's centre count; with touchRadius 90
		// a touch 50 px away selects the dot and one 60 px away returns -1.
		if (distance < touchRadius * 0.6f) {
			return row * columns + column;
		}

		return -1;
	}

	public final void getDotCenter(int index, PointF point) {
		int width = getWidth();
		int height = getHeight();

		int itemWidth = width / columns;
		int itemHeight = height / rows;

		int column = index % columns;
		int row = index / columns;

		float dotCenterX = itemWidth / 2 + column * itemWidth;
		float dotCenterY = itemHeight / 2 + row * itemHeight;

		point.set(dotCenterX, dotCenterY);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		int itemWidth = width / columns;
		int itemHeight = height / rows;

		// The line and halos use half the dot alpha; the inner dots use the full value.
		linePaint.setAlpha((int) (dotAlpha * 255 / 2));
		canvas.drawPath(linePath, linePaint);

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int dotCenterX = itemWidth / 2 + itemWidth * c;
				int dotCenterY = itemHeight / 2 + itemHeight * r;

				int index = r * columns + c;

				// Selected dots lose their halo, leaving the line and the solid inner dot.
				if (!selectedIndexes.contains(index)) {
					dotPaint.setAlpha((int) (dotAlpha * 255 / 2));
					dotRect.set(dotCenterX - touchRadius * 0.5f, dotCenterY - touchRadius * 0.5f, dotCenterX + touchRadius * 0.5f, dotCenterY + touchRadius * 0.5f);
					canvas.drawOval(dotRect, dotPaint);
				}

				dotPaint.setAlpha((int) (dotAlpha * 255));
				dotRect.set(dotCenterX - dotRadius * 0.5f, dotCenterY - dotRadius * 0.5f, dotCenterX + dotRadius * 0.5f, dotCenterY + dotRadius * 0.5f);
				canvas.drawOval(dotRect, dotPaint);
			}
		}

	}

	@Override
	public void setAlpha(float alpha) {
		super.setAlpha(alpha);
		// Keeping dotAlpha in step scales the paints as well as the view itself.
		dotAlpha = alpha;
	}

	public void setDotsColor(int color) {
		dotsColor = color;
		dotPaint.setColor(dotsColor);
		linePaint.setColor(dotsColor);
		invalidate();
	}

	/**
	 * Only the paints change; dotsColor is kept, so passing false restores the normal colour.
	 */
	public void setError(boolean error) {
		if (error) {
			dotPaint.setColor(errorColor);
			linePaint.setColor(errorColor);
		} else {
			dotPaint.setColor(dotsColor);
			linePaint.setColor(dotsColor);
		}
		invalidate();
	}

	public void setOnPinChangeListener(OnPinChangeListener pinChangeListener) {
		this.pinChangeListener = pinChangeListener;
	}

	/**
	 * Redraws without notifying the listener; decoding stops at the first letter indexForChar
	 * rejects, so "ab#c" selects only 0 and 1, and null or empty leaves nothing selected.
	 */
	public void setPin(String pin) {
		selectedIndexes.clear();

		if (!TextUtils.isEmpty(pin)) {
			for (int i = 0; i < pin.length(); i++) {
				try {
					int index = indexForChar(pin.charAt(i));
					selectedIndexes.add(index);
				} catch (IllegalArgumentException ex) {
					break;
				}
			}
		}

		updatePath();
		invalidate();
	}

}
