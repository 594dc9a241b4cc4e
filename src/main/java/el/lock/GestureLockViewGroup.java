/*
 * Draws a square 3x3 grid of circles and follows a finger over it. A touch down clears the last
 * drawing, each circle the finger enters is appended once to mChoose, and lifting compares that
 * ordered list with the answer. A miss lowers mTryTimes, turns the drawing red and reports the
 * remaining count, and at zero or below the boundary callback also fires. onDraw reads the same
 * fields to paint the circles, the joined path and a tail to the finger.
 */
package el.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 gesture lock. Cells have the ids 1 to 9, row by row. A finger selects each cell it
 * touches once; lifting it reports the chosen cells, whether they match the answer, and the tries
 * left before the unmatched boundary.
 */
public class GestureLockViewGroup extends View {
	private static final int COUNT = 3;
	private static final int COLOR_NORMAL = Color.parseColor("#B0BEC5");
	private static final int COLOR_CHOSEN = Color.parseColor("#1565C0");
	private static final int COLOR_WRONG = Color.parseColor("#D32F2F");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final List<Integer> mChoose = new ArrayList<Integer>();
	private Integer[] mAnswer;
	/**
	 * Counts down on each unmatched drawing. reset does not touch it, so the count carries over
	 * until setUnMatchExceedBoundary sets it again.
	 */
	private int mTryTimes = 5;
	/**
	 * Set by a miss and cleared by reset at the next touch down. While it is set, the chosen cells
	 * are red and the tail to the finger is dropped.
	 */
	private boolean mShowWrong;
	private float mFingerX;
	private float mFingerY;
	private OnGestureLockViewListener mOnGestureLockViewListener;

	public GestureLockViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnGestureLockViewListener {
		void onBlockSelected(int cId);

		void onGestureEvent(boolean matched, List<Integer> mChoose, int countTimes);

		void onUnmatchedExceedBoundary();
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
		mOnGestureLockViewListener = listener;
	}

	public void setAnswer(Integer[] answer) {
		mAnswer = answer;
	}

	/** How many unmatched drawings are allowed before onUnmatchedExceedBoundary. */
	public void setUnMatchExceedBoundary(int boundary) {
		// Writes the remaining tries directly, so calling it again also restores the count after
		// the boundary is reached.
		mTryTimes = boundary;
	}

	public void reset() {
		mChoose.clear();
		mShowWrong = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// The view is square and as wide as offered; the height spec is ignored.
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		return (float) getWidth() / COUNT;
	}

	private float centerX(int id) {
		// Ids run 1 to 9 row by row. Id 6 is column 5 % 3 = 2 and row 5 / 3 = 1, so at a 300px
		// width its center is (250, 150).
		return ((id - 1) % COUNT + 0.5f) * cellSize();
	}

	private float centerY(int id) {
		return ((id - 1) / COUNT + 0.5f) * cellSize();
	}

	/** The cell whose circle holds the point, or 0. */
	private int cellAt(float x, float y) {
		// A hit needs the point within 0.35 of a cell size from a center, so touches in the gaps
		// between circles return 0.
		float radius = cellSize() * 0.35f;
		for (int id = 1; id <= COUNT * COUNT; id++) {
			float dx = x - centerX(id);
			float dy = y - centerY(id);
			if (dx * dx + dy * dy <= radius * radius) {
				return id;
			}
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mFingerX = event.getX();
		mFingerY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				reset();
				// then the cell under the finger is taken as on a move
			case MotionEvent.ACTION_MOVE:
				int id = cellAt(mFingerX, mFingerY);
				// The contains check keeps each cell at most once, so a drawing holds at most nine
				// ids.
				if (id != 0 && !mChoose.contains(id)) {
					mChoose.add(id);
					if (mOnGestureLockViewListener != null) {
						mOnGestureLockViewListener.onBlockSelected(id);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A touch that reached no cell is ignored and costs no try.
				if (!mChoose.isEmpty()) {
					// List equality compares both the ids and their order; with no answer set,
					// nothing matches.
					boolean matched = mAnswer != null && Arrays.asList(mAnswer).equals(mChoose);
					if (!matched) {
						mTryTimes--;
						mShowWrong = true;
					}
					if (mOnGestureLockViewListener != null) {
						// The listener receives mChoose itself, the same list that the next touch
						// down clears.
						mOnGestureLockViewListener.onGestureEvent(matched, mChoose, mTryTimes);
						// With the default of 5 tries, the fifth miss reports 0 and then also
						// fires the boundary callback.
						if (mTryTimes <= 0) {
							mOnGestureLockViewListener.onUnmatchedExceedBoundary();
						}
					}
				}
				break;
		}
		// Every event redraws, so the tail follows the finger on each move.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cellSize() * 0.35f;
		// After a miss, the chosen circles and the path stay in COLOR_WRONG until reset.
		int chosenColor = mShowWrong ? COLOR_WRONG : COLOR_CHOSEN;
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke scales with the circle: at a 300px width the radius is 35 and the line is
		// 4.375 wide.
		mPaint.setStrokeWidth(radius / 8);
		for (int id = 1; id <= COUNT * COUNT; id++) {
			mPaint.setColor(mChoose.contains(id) ? chosenColor : COLOR_NORMAL);
			canvas.drawCircle(centerX(id), centerY(id), radius, mPaint);
		}
		if (mChoose.isEmpty()) {
			return;
		}
		mPath.reset();
		for (int i = 0; i < mChoose.size(); i++) {
			int id = mChoose.get(i);
			if (i == 0) {
				mPath.moveTo(centerX(id), centerY(id));
			} else {
				mPath.lineTo(centerX(id), centerY(id));
			}
		}
		// After a miss, the path ends at the last cell instead of at the finger.
		if (!mShowWrong) {
			mPath.lineTo(mFingerX, mFingerY);
		}
		mPaint.setColor(chosenColor);
		canvas.drawPath(mPath, mPaint);
	}
}
