/*
 * Supplies the pages of an advertisement carousel to a ViewPager, each page built from one map of
 * the data list. instantiateItem inflates or reuses a cached page view and fills its title from
 * "Title". It fills the image from ImageUtil using "ID" and "ADImg", and makes a tap open "WebUrl"
 * through an ACTION_VIEW intent. destroyItem only detaches the view, and pages stay in the
 * rowViews cache keyed by position, so a page scrolled away and back is rebound rather than
 * reinflated.
 */
package lanlemex.lance.angela.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.utils.ImageUtil;

public class AdListAdapter extends PagerAdapter {
	private List<Map<String, String>> m_data;
    private Context m_context;
    /**
     * Page views keyed by position; entries are never removed, so each position inflates at most
     * once for the adapter's lifetime.
     */
    private Map<Integer, View> rowViews = new HashMap<Integer, View>();
    /**
     * Scratch field overwritten by each instantiateItem call; the click listener reads position
     * and m_data, not this field.
     */
    private View rowView;

	public AdListAdapter(List<Map<String, String>> data, Context context) {
		super();		
		this.m_data = data;
		this.m_context = context;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);		
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object instantiateItem(View view, final int position) {

		rowView = rowViews.get(position);
		
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(m_context);
			rowView = inflater.inflate(R.layout.binder_ad, null);
		}

		// Any failure while binding, such as a missing key or a failed image load, is only logged,
		// and the possibly half-filled view is still cached and added below.
		try {
			TextView nameView = (TextView) rowView.findViewById(R.id.tv_binder_adlist);
			nameView.setText(m_data.get(position).get("Title"));
            ImageUtil iu = new ImageUtil(m_context);
            Bitmap pngBM;

            pngBM = iu.GetImage(m_data.get(position).get("ID"), m_data.get(position).get("ADImg"));

            // A malformed "ADImg" string throws here, which skips the click listener for that
            // page.
            URL url = new URL(m_data.get(position).get("ADImg"));
            url.getFile();
			ImageView iv = (ImageView) rowView.findViewById(R.id.iv_binder_adlist);
			iv.setImageBitmap(pngBM);
			
			rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(m_data.get(position).get("WebUrl"));
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    m_context.startActivity(it);
                }
            });
		} catch (Exception ex) {
            Log.e("aderr","" + ex.getMessage());
		}
		rowViews.put(position, rowView);
		((ViewPager) view).addView(rowView, 0);

		return rowView;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return (view == obj);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		
		return null;
	}

	@Override
	public void startUpdate(View view) {
		
	}
}
