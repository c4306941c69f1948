/*
 * Binds a list of work-item maps to list rows, showing each map's "Title", "SName" and
 * "CreateTime" strings in the articleitem layout. It extends SimpleAdapter, but getView is fully
 * overridden, so the from/to mappings given to the superclass are never applied. getItem returns
 * the map straight from the list the caller passed in.
 */
package lanlemex.lance.angela.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lanlemex.lance.angela.parent.R;

/**
 * 
 * @ClassName: ArtcileAdapter
 * @Description: 作品绑定适配器
 * 
 */
public class ArtcileAdapter extends SimpleAdapter {
	private List<Map<String, String>> m_data;
	private Context m_context;

	/**
	 * Both constructors set m_context and m_data. getItem, getData and getView all read them.
	 */
	public ArtcileAdapter(Context context, ArrayList<Map<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		m_context = context;
		m_data = data;
	}

	public ArtcileAdapter(Context context, List<Map<String, String>> data) {
		// Null from/to arrays are passed because the overriding getView does all the binding
		// itself.
		super(context, data, R.layout.articleitem, null, null);
		m_context = context;
		m_data = data;
	}

	public List<Map<String, String>> getData() {
		return m_data;
	}

	@Override
	public Map<String, String> getItem(int position) {
		return m_data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View layoutView;
		// A fresh row is inflated on every call and convertView is ignored, so no row keeps views
		// or text from a previous position.
		LayoutInflater li = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutView = li.inflate(R.layout.articleitem, null);
		TextView data_zuopinname = (TextView) layoutView
				.findViewById(R.id.data_zuopinname);
		data_zuopinname.setText(m_data.get(position).get("Title"));
		TextView data_zuopinertong = (TextView) layoutView
				.findViewById(R.id.data_zuopinertong);
		data_zuopinertong.setText(m_data.get(position).get("SName"));
		TextView data_zuopinshijian = (TextView) layoutView
				.findViewById(R.id.data_zuopinshijian);
		// The timestamp string is shown exactly as stored, with no parsing or formatting.
		String ctime = m_data.get(position).get("CreateTime");
		data_zuopinshijian.setText(ctime);

		return layoutView;
	}

}
