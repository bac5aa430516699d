package com.obdano.ime;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Finds the keys of the keyboard views: the clickable, visible views of a tree, and the nearest
 * one in a direction on the screen.
 */
public class ClickableFinder {

	private static final ClickableFinder sInstance = new ClickableFinder();

	public static ClickableFinder getInstance() {
		return sInstance;
	}

	/** The clickable views of the tree under root that are not hidden, in tree order. */
	public static ArrayList<View> getClickables(View root) {
		ArrayList<View> list = new ArrayList<View>();
		addClickables(root, list);
		return list;
	}

	private static void addClickables(View view, ArrayList<View> list) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view.isClickable())
			list.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				addClickables(group.getChildAt(i), list);
		}
	}

	/**
	 * The clickable of root nearest to from in direction (View.FOCUS_*), by their places on the
	 * screen; null when there is none that way.
	 */
	public View findNextClickable(ViewGroup root, View from, int direction) {
		Rect src = rect(from);
		View best = null;
		long bestScore = Long.MAX_VALUE;
		for (View view : getClickables(root)) {
			if (view == from)
				continue;
			Rect dst = rect(view);
			int major, minor;
			switch (direction) {
			case View.FOCUS_LEFT:
				major = src.left - dst.right;
				minor = dst.centerY() - src.centerY();
				if (dst.centerX() >= src.centerX() || dst.right > src.centerX())
					continue;
				break;
			case View.FOCUS_RIGHT:
				major = dst.left - src.right;
				minor = dst.centerY() - src.centerY();
				if (dst.centerX() <= src.centerX() || dst.left < src.centerX())
					continue;
				break;
			case View.FOCUS_UP:
				major = src.top - dst.bottom;
				minor = dst.centerX() - src.centerX();
				if (dst.centerY() >= src.centerY() || dst.bottom > src.centerY())
					continue;
				break;
			case View.FOCUS_DOWN:
				major = dst.top - src.bottom;
				minor = dst.centerX() - src.centerX();
				if (dst.centerY() <= src.centerY() || dst.top < src.centerY())
					continue;
				break;
			default:
				return null;
			}
			major = Math.max(0, major);
			long score = 13L * major * major + (long) minor * minor;
			if (score < bestScore) {
				bestScore = score;
				best = view;
			}
		}
		return best;
	}

	private static Rect rect(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(),
				location[1] + view.getHeight());
	}
}
