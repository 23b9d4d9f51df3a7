/*
 * Turns each MotionEvent into one native call per pointer, carrying that pointer's action, id and
 * coordinates, so native code never reads the event itself.
 */
package com.ea.blast;

import android.view.MotionEvent;

/**
 * Forwards touch and generic motion events to native code, one call per pointer.
 */
class MotionEventAndroid
{
	void onTouchEvent(MotionEvent event)
	{
		OnPointerEvents(event);
	}

	void onGenericMotionEvent(MotionEvent event)
	{
		OnPointerEvents(event);
	}

	private void OnPointerEvents(MotionEvent event)
	{
		int action = event.getActionMasked();
		int actionIndex = event.getActionIndex();
		// Example: ACTION_POINTER_DOWN at index 1 with pointer ids 0 and 5 sends MOVE for id 0 and
		// POINTER_DOWN for id 5.
		boolean onePointerChanged = (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP);

		for (int i = 0; i < event.getPointerCount(); i++)
		{
			// When a second finger goes down or up, the other pointers only moved.
			int pointerAction = (onePointerChanged && i != actionIndex) ? MotionEvent.ACTION_MOVE : action;
			// The pointer id is sent rather than i, because ids stay fixed across events while
			// indices shift as fingers lift.
			NativeOnPointerEvent(pointerAction, event.getPointerId(i), event.getX(i), event.getY(i));
		}
	}

	private native void NativeOnPointerEvent(int action, int pointerId, float x, float y);
}
