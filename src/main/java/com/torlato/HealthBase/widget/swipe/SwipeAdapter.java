/*
 * Lets subclasses only create and fill rows, while the adapter tracks the SwipeLayout of each
 * shown row in a SparseArray keyed by position. getView keeps that map current as rows are
 * recycled. notifyDataSetChanged and closeItem use the map to close rows.
 */
package com.torlato.HealthBase.widget.swipe;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 行内含SwipeLayout的列表适配器：子类建行（generateView）与填值（fillValues），
 * 本类复用行并记住每行的SwipeLayout，以便closeItem合上。
 */
public abstract class SwipeAdapter extends BaseAdapter {
	private final SparseArray<SwipeLayout> shownLayouts = new SparseArray<SwipeLayout>();

	/** 行中SwipeLayout的id */
	public abstract int getSwipeLayoutResourceId(int position);

	/** 新建一行 */
	public abstract View generateView(int position, ViewGroup parent);

	/** 给一行填值 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = generateView(position, parent);
		}
		SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
		if (swipeLayout != null) {
			// A recycled row's SwipeLayout may still be stored under its old position. It is
			// removed and closed so that an open state does not carry over to a different item.
			int index = shownLayouts.indexOfValue(swipeLayout);
			if (index >= 0 && shownLayouts.keyAt(index) != position) {
				// 复用到别的行时先合上
				shownLayouts.removeAt(index);
				swipeLayout.close();
			}
			shownLayouts.put(position, swipeLayout);
		}
		fillValues(position, view);
		return view;
	}

	/** 数据变了，各行可能换了内容：先合上打开的行 */
	@Override
	public void notifyDataSetChanged() {
		// Closes every mapped layout before the list rebinds its rows.
		for (int i = 0; i < shownLayouts.size(); i++) {
			shownLayouts.valueAt(i).close();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 合上position行
	 */
	public void closeItem(int position) {
		SwipeLayout swipeLayout = shownLayouts.get(position);
		if (swipeLayout != null) {
			swipeLayout.close();
		}
	}
}
