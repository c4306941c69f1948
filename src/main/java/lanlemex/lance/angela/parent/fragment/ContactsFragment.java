/*
 * Shows the Gotye friend list of the logged-in user. onCreateView registers the delegate and
 * requests the list; the callback wraps each user in GotyeUserProxy, gives it an initial letter,
 * sorts with PinyinComparator and binds a new FriendAdapter. Tapping a row opens a rating dialog
 * for that user, and the add button runs AsyncFriendTask with the login name. The delegate is
 * removed in onDestroyView, pairing with its registration.
 */
package lanlemex.lance.angela.parent.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.bean.GotyeUserProxy;
import lanlemex.lance.angela.parent.tasks.AsyncFriendTask;
import lanlemex.lance.angela.parent.tasks.RankingTask;
import lanlemex.lance.angela.parent.utils.PinyinComparator;
import lanlemex.lance.angela.parent.utils.StringUtil;

/**
 * 好友列表：按名字拼音首字母排序；同步按钮从学校同步好友；点好友为该教师评分。
 */
public class ContactsFragment extends BaseFragment {
	private ListView listView;
	private List<GotyeUserProxy> friends = new ArrayList<GotyeUserProxy>();

	GotyeDelegate delegate = new GotyeDelegate() {
		@Override
		public void onGetFriendList(int code, List<GotyeUser> users) {
			// A nonzero code stops here and leaves the previous list on screen; a detached
			// fragment has no activity to build the adapter from.
			if (code != 0 || getActivity() == null) {
				return;
			}
			// A new list is built rather than cleared, so the old adapter keeps its own list until
			// the new adapter replaces it; the click listener reads friends, the same list the new
			// adapter shows.
			friends = new ArrayList<GotyeUserProxy>();
			for (GotyeUser u : users) {
				GotyeUserProxy p = new GotyeUserProxy(u);
				p.firstChar = firstChar(displayName(u));
				friends.add(p);
			}
			Collections.sort(friends, new PinyinComparator());
			listView.setAdapter(new FriendAdapter());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_contacts, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				rank(friends.get(position).gotyeUser);
			}
		});
		view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncFriendTask(ContactsFragment.this).execute(username());
			}
		});
		api.addListener(delegate);
		api.reqFriendList();
		return view;
	}

	@Override
	public void onDestroyView() {
		api.removeListener(delegate);
		super.onDestroyView();
	}

	private String username() {
		return ((BaseActivity) getActivity()).getLoginConfig().getUsername();
	}

	/**
	 * Falls back to the account name when the nickname is null or blank.
	 */
	private static String displayName(GotyeUser u) {
		return StringUtil.empty(u.getNickname()) ? u.getName() : u.getNickname();
	}

	/** 名字第一个字的拼音首字母（大写）；不是字母或汉字时为 "#" */
	static String firstChar(String name) {
		if (StringUtil.empty(name)) {
			return "#";
		}
		// Leading blanks are skipped; for example 张三 gives pinyin zhang1, so c becomes z and then
		// Z, while alice has no pinyin and gives A, and 3D gives #.
		char c = name.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** 评分对话框（ranking 布局），由 RankingTask 提交 */
	private void rank(final GotyeUser teacher) {
		final View v = View.inflate(getActivity(), R.layout.ranking, null);
		final AlertDialog dia = new AlertDialog.Builder(getActivity()).setTitle(displayName(teacher)).create();
		dia.setView(v);
		dia.show();
		v.findViewById(R.id.btn_randking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				double val = ((RatingBar) v.findViewById(R.id.ratingBar1)).getRating();
				// The teacher is sent by account name, not by the display name shown as the dialog
				// title.
				new RankingTask(getActivity(), teacher.getName(), username(), val).execute();
				dia.dismiss();
			}
		});
		v.findViewById(R.id.btn_randking_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				dia.dismiss();
			}
		});
	}

	private class FriendAdapter extends ArrayAdapter<GotyeUserProxy> {
		FriendAdapter() {
			super(getActivity(), R.layout.layout_contacts_item, friends);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_contacts_item, parent, false);
			}
			GotyeUserProxy p = getItem(position);
			TextView first = (TextView) convertView.findViewById(R.id.first_char);
			// The letter shows only on the first row of each run of equal letters, which depends
			// on the sort leaving equal letters next to each other.
			boolean newLetter = position == 0 || !getItem(position - 1).firstChar.equals(p.firstChar);
			first.setText(p.firstChar);
			first.setVisibility(newLetter ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.name)).setText(displayName(p.gotyeUser));
			return convertView;
		}
	}
}
