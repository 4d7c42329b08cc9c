// Stand-in for the SwipeToDismissUndoList library's SwipeDismissList (not served by any
// registry): it watches touches on the list and, when a row is swiped sideways over half the
// list's width, hands its position to the callback. It offers no undo and draws no animation.
package de.timroes.swipetodismiss;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class SwipeDismissList implements View.OnTouchListener {

	public interface OnDismissCallback {
		Undoable onDismiss(AbsListView listView, int position);
	}

	public static abstract class Undoable {
	}

	public enum UndoMode {
		SINGLE_UNDO
	}

	private final AbsListView listView;
	private final OnDismissCallback callback;
	private float downX, downY;
	private int downPosition = AbsListView.INVALID_POSITION;

	public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
		// The mode argument is ignored here, whereas the real list uses it to choose how undo
		// works.
		this.listView = listView;
		this.callback = callback;
		listView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downPosition = listView.pointToPosition((int) downX, (int) downY);
			return false;
		case MotionEvent.ACTION_UP:
			float dx = Math.abs(event.getX() - downX);
			int position = downPosition;
			downPosition = AbsListView.INVALID_POSITION;
			if (position != AbsListView.INVALID_POSITION && dx > listView.getWidth() / 2
					&& dx > Math.abs(event.getY() - downY)) {
				callback.onDismiss(listView, position);
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			downPosition = AbsListView.INVALID_POSITION;
			return false;
		}
		return false;
	}
}
