/*
 * Pages through a list of ads in a ViewPager, with left and right arrow images that step one page
 * and hide at either end. onCreate wires up the views, then starts AdTask with this activity.
 * BindAd is the public entry that takes the ad rows and installs the adapter. m_curr and m_total
 * are shared by the page-change listener and both arrow handlers, which keep them consistent with
 * the pager.
 */
package lanlemex.lance.angela.parent.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.adapter.AdListAdapter;
import lanlemex.lance.angela.parent.tasks.AdTask;
import lanlemex.lance.angela.parent.utils.ImageUtil;

public class ADActivity extends BaseActivity {
	ViewPager vp_ad_adlist;
	ImageView v_ad_arrleft;
	ImageView v_ad_arrright;

	/**
	 * Index of the page shown. It is set by BindAd, by onPageSelected and by the arrow clicks.
	 */
	int m_curr = 0;    //当前
	/**
	 * Number of ads from the last BindAd call. The last valid index is m_total - 1.
	 */
	int m_total = 0;   //共多少个

	/**
	 * Resets to the first page and hides the arrows that cannot move. Example: with 3 ads, page 0
	 * hides the left arrow and page 2 hides the right one; with 1 ad, both are hidden. With an
	 * empty list m_total - 1 is -1, so the right arrow stays visible.
	 */
	public void BindAd(List<Map<String, String>> data) {
		m_curr = 0;
		m_total = data.size();

		vp_ad_adlist.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int idx) {
				m_curr = idx;
				
				// Both arrows are made visible first, so an arrow hidden at an edge returns when
				// the user leaves that edge.
				v_ad_arrleft.setVisibility(View.VISIBLE);
				v_ad_arrright.setVisibility(View.VISIBLE);
				if (m_curr == 0) { v_ad_arrleft.setVisibility(View.INVISIBLE); }
				if (m_curr == m_total - 1) { v_ad_arrright.setVisibility(View.INVISIBLE); }
			}
		});

		AdListAdapter aa = new AdListAdapter(data, this);
		vp_ad_adlist.setAdapter(aa);
		vp_ad_adlist.setCurrentItem(m_curr);

		if (m_curr == 0) {
			v_ad_arrleft.setVisibility(View.INVISIBLE);
		}
		if (m_curr == m_total - 1) {
			v_ad_arrright.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ad);
		
		ImageUtil iu = new ImageUtil(this);
		iu.ClearImage();
		
		// 处理返回按钮
		Button title_back = (Button) this.findViewById(R.id.title_back);
		title_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ADActivity.this.finish();
			}
		});

		// 处理两侧箭头
		vp_ad_adlist = (ViewPager) this.findViewById(R.id.vp_ad_adlist);
		// Left arrow: moves back only while m_curr > 0. setCurrentItem then fires onPageSelected,
		// which updates the arrows.
		v_ad_arrleft = (ImageView) this.findViewById(R.id.v_ad_arrleft);
		v_ad_arrleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_curr > 0) {
					m_curr--;
					vp_ad_adlist.setCurrentItem(m_curr);
				}
			}
		});

		v_ad_arrright = (ImageView) this.findViewById(R.id.v_ad_arrright);
		v_ad_arrright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the last index, so a right click never moves past m_total - 1.
				if (m_curr < m_total - 1) {
					m_curr++;
					vp_ad_adlist.setCurrentItem(m_curr);
				}
			}
		});
		
		// 加载广告数据
		AdTask at = new AdTask(this);
		// Loading runs asynchronously. The arrows do nothing until BindAd sets m_total.
		at.execute();
	}
}
