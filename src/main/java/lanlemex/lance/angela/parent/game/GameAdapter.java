/*
 * Shows game records in a list: each row is inflated from the gameitem layout, and its two text
 * views are filled from the map at that position. The two-argument constructor keeps the context
 * and the list, and getView and getItem both read that same list.
 */
package lanlemex.lance.angela.parent.game;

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

public class GameAdapter extends SimpleAdapter {

	private Context m_context;
	private List<Map<String, String>> m_data;
	
	public GameAdapter(Context context,
			ArrayList<Map<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public GameAdapter(Context context, List<Map<String, String>> data)
	{
		// from and to are null because getView binds the row fields itself instead of using
		// SimpleAdapter's key-to-view mapping.
		super(context, data, R.layout.gameitem, null, null);
		this.m_context = context;
		this.m_data = data;
	}
	public List<Map<String, String>> getData()
	{
		return this.m_data;
	}
	@Override
	public Map<String, String> getItem(int position) {
		return this.m_data.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutView = inflater.inflate(R.layout.gameitem,null);
		
        TextView data_gamename = (TextView) layoutView.findViewById(R.id.data_gamename);
		// If a map lacks the key, the text "null" follows the label, because string concatenation
		// turns null into that word.
		data_gamename.setText("游戏名称："+this.m_data.get(position).get("YouXiMinChen"));
		
		TextView data_gamemudi = (TextView) layoutView.findViewById(R.id.data_gamemudi);
		data_gamemudi.setText("游戏目的："+this.m_data.get(position).get("YouXiMuDi"));
		
		
		return layoutView;
	}

}
