/*
 * Shows CollectionBean entries as swipeable rows through the SwipeAdapter base. generateView
 * inflates item_collection and attaches the delete handler once per new view; fillValues fills a
 * view with an item's image, title, summary and date each time it is bound. The delete button
 * carries its row's position as a tag. The handler asks for confirmation in a popup before closing
 * the row and passing that position to OnDelCollectionListener.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.widget.swipe.SwipeAdapter;
import com.torlato.HealthBase.widget.swipe.SwipeLayout;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CollectionBean;
import com.torlato.health4patient.utils.PopUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class CollectionAdapter extends SwipeAdapter {
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<CollectionBean> list;
	private OnDelCollectionListener onDelCollectionListener;
	private Activity mActivity;
	private SwipeLayout swipeLayout;

	public CollectionAdapter(Activity activity, List<CollectionBean> collectionList,
			OnDelCollectionListener onDelCollectionListener) {
		this.inflater = LayoutInflater.from(activity);
		this.mActivity = activity;
		this.list = collectionList;
		this.imageLoader = ImageLoader.getInstance();
		this.onDelCollectionListener = onDelCollectionListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CollectionBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every position uses the same swipe layout id inside item_collection, and generateView looks
	 * it up with this method.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.sl_collection_item;
	}

	@Override
	public View generateView(final int position, final ViewGroup parent) {
		// The delete handlers below capture parent as passed to this call; the position is the
		// row's current one, which fillValues keeps on the delete button.
		View v = inflater.inflate(R.layout.item_collection, null);
		swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		TextView tv_collection_del = (TextView) v.findViewById(R.id.tv_collection_del);
		tv_collection_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The unboxing cast needs fillValues to have tagged this button first; the local
				// shadows the position argument of generateView.
				final int position = (Integer) v.getTag();
				// The confirmation popup is anchored on the list parent captured when this view
				// was generated.
				final PopupWindow popup = PopUtils.showPopup(mActivity, parent, R.layout.popup_alert);
				View contentView = popup.getContentView();

				TextView tv = (TextView) contentView.findViewById(R.id.tv_pop_text);
				tv.setText("确认要删除？");

				View bt_no = contentView.findViewById(R.id.tv_alert_dismiss);
				bt_no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling only closes the popup; the row stays open and the listener is
						// not called.
						popup.dismiss();
					}
				});

				View bt_yes = contentView.findViewById(R.id.tv_alert_query);
				bt_yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row is closed before the listener hears of the deletion, and the
						// popup is dismissed last.
						closeItem(position);
						onDelCollectionListener.OnDelCollection(position);
						popup.dismiss();
					}
				});

			}
		});
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		ImageView rciv_healthRecommend_img = (ImageView) convertView.findViewById(R.id.rciv_healthRecommend_img);
		TextView tv_healthRecommend_title = (TextView) convertView.findViewById(R.id.tv_healthRecommend_title);
		TextView tv_healthRecommend_content = (TextView) convertView.findViewById(R.id.tv_healthRecommend_content);
		TextView tv_healthRecommend_time = (TextView) convertView.findViewById(R.id.tv_healthRecommend_time);
		CollectionBean collectionBean = list.get(position);
		// Storing the position here lets the delete handler, attached once in generateView, act on
		// the item the view now shows.
		convertView.findViewById(R.id.tv_collection_del).setTag(position);
		// The default image is set first so a recycled row does not keep the previous item's
		// picture while the new one loads.
		rciv_healthRecommend_img.setImageResource(R.drawable.default_img);
		imageLoader.displayImage(collectionBean.getImage(), rciv_healthRecommend_img);
		tv_healthRecommend_title.setText(collectionBean.getTitle());
		tv_healthRecommend_content.setText(collectionBean.getSummary());
		// Only the text before the first space of the creation date is shown; a value with no
		// space is shown whole.
		tv_healthRecommend_time.setText(collectionBean.getCreatDate().split(" ")[0]);
	}

	/**
	 * Called with the list position the user confirmed for deletion in the popup.
	 */
	public interface OnDelCollectionListener {
		public void OnDelCollection(int position);
	}

}
