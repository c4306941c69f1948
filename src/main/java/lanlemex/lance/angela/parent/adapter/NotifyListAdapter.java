/*
 * Adapts a list of Notice objects to rows of the notice list screen, where the notice type picks
 * the content styling and a bubble shows for status 1. Each row inflates my_notice_item once and
 * caches its child views in a ViewHolder tag. Because getItemViewType returns the notice type, the
 * list only recycles a row into another notice of the same type. The list reference is shared with
 * the caller: clear empties it in place, refreshData swaps in a new list, and both ask the widget
 * to redraw.
 */
package lanlemex.lance.angela.parent.adapter;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.activity.NotifyListPage;
import lanlemex.lance.angela.parent.model.Notice;

public class NotifyListAdapter extends BaseAdapter {

	private NotifyListPage notifyListPage;
	private List<Notice> notifies;

	public NotifyListAdapter(NotifyListPage notifyListPage,
			List<Notice> notifies) {
		super();
		this.notifyListPage = notifyListPage;
		this.notifies = notifies;
	}

	/**
	 * Empties the caller's list object too, since the adapter holds the same reference rather than
	 * a copy.
	 */
	public void clear() {
		notifies.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notifies.size();
	}

	@Override
	public Notice getItem(int position) {
		return notifies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	/**
	 * Android requires this value to lie from 0 to getViewTypeCount() minus 1, so notice types
	 * must stay within 0 to 5.
	 */
	@Override
	public int getItemViewType(int position) {
		Notice notify = getItem(position);
		return notify.getNoticeType();
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup parent) {
		Notice notice = notifies.get(position);
		try {

			ViewHolder viewHolder;

			if (view == null) {
				view = LayoutInflater.from(notifyListPage).inflate(
						R.layout.my_notice_item, null);
				viewHolder = new ViewHolder();

				viewHolder.newTitle = (TextView) view
						.findViewById(R.id.new_title);
				viewHolder.itemIcon = (ImageView) view
						.findViewById(R.id.new_icon);
				viewHolder.newContent = (TextView) view
						.findViewById(R.id.new_content);
				viewHolder.newDate = (TextView) view.findViewById(R.id.new_date);
				viewHolder.paopao = (TextView) view.findViewById(R.id.paopao);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Only types 1, 2, 4 and 5 set content; other types never touch it, so their content
			// view stays as inflated.
			if (notice.getNoticeType() == 1) {
				viewHolder.newContent.setText(GetHtmlString(notice.getContent()));
			}else if(2 == notice.getNoticeType()) {
				viewHolder.newContent.setBackgroundDrawable(notifyListPage.getResources()
						.getDrawable(R.drawable.xt));
				viewHolder.newContent.setText(GetHtmlString(notice.getContent()));
			}else if (4 == notice.getNoticeType()) {
				// Type 4 content is pipe-separated and only the third field is shown: "a|b|c"
				// displays "c"; fewer than three fields throws ArrayIndexOutOfBoundsException,
				// caught below.
				viewHolder.newContent.setText(GetHtmlString(notice.getContent().split("\\|")[2]));
				// Status 1 picks the kq_no background, any other status kq_yes.
				if(1 == notice.getStatus()) {
					viewHolder.newContent.setBackgroundDrawable(notifyListPage.getResources()
					.getDrawable(R.drawable.kq_no));
				} else {
					viewHolder.newContent.setBackgroundDrawable(notifyListPage.getResources()
							.getDrawable(R.drawable.kq_yes));
				}
			}else if(5 == notice.getNoticeType()){
				viewHolder.newContent.setBackgroundDrawable(notifyListPage.getResources()
						.getDrawable(R.drawable.kq_yes));
				viewHolder.newContent.setText(GetHtmlString(notice.getContent()));
			}
			viewHolder.newTitle.setText(notice.getTitle());
			// Keeps characters 5 to 18 of the time string, dropping its first five; a string
			// shorter than 19 characters throws, leaving the tag and bubble below unset for this
			// row.
			viewHolder.newDate.setText(notice.getNoticeTime().substring(5, 19));
			// 当前项的标签为 notice
			viewHolder.newContent.setTag(notice);
			if (1 == notice.getStatus()) {
				viewHolder.paopao.setText("");
				viewHolder.paopao.setVisibility(View.VISIBLE);
			} else {
				viewHolder.paopao.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Binding errors are only logged and the row is returned as far as it got, so one
			// malformed notice does not stop the list from drawing.
			Log.d("NErr", "" + e.getMessage());
		}

		return view;
	}

	private Spanned GetHtmlString(String htmlstring) {
		return Html.fromHtml(htmlstring);
	}

	@Override
	public int getViewTypeCount() {
		// Six view types cover notice types 0 through 5 as returned by getItemViewType.
		return 6;
	}

	private class ViewHolder {
		public TextView newTitle;
		public ImageView itemIcon;
		public TextView newContent;
		public TextView newDate;
		public TextView paopao;
	}

	public void refreshData(List<Notice> data) {
		this.notifies = data;
		notifyDataSetChanged();
	}
}
