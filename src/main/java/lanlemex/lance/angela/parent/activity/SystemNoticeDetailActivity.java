/*
 * Loads one stored notice by the int extra notice_id, shows its title and HTML content, and marks
 * it handled through NoticeManager. A missing extra reads -1, which matches no row and leaves the
 * views empty.
 */
package lanlemex.lance.angela.parent.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.manager.NoticeManager;
import lanlemex.lance.angela.parent.model.Notice;

/**
 * 通知详情：显示通知并标为已读，返回结果 1 让通知列表重新加载。
 */
public class SystemNoticeDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_notice_detail);
		NoticeManager manager = NoticeManager.getInstance(this);
		Notice notice = manager.getNoticeById(getIntent().getIntExtra("notice_id", -1));
		if (notice != null) {
			((TextView) findViewById(R.id.notice_title)).setText(notice.getTitle());
			String content = notice.getContent();
			// Type 4 content holds fields split by |, and only the third one is shown, so it needs
			// at least three fields; for example a|b|<b>Late</b> shows <b>Late</b>.
			if (notice.getNoticeType() == 4) {
				content = content.split("\\|")[2];
			}
			((TextView) findViewById(R.id.notice_content)).setText(Html.fromHtml(content));
			// Writes back the unchanged stored content, so in effect only the status moves to 0.
			manager.updateAddFriendStatus(notice.getId(), 0, notice.getContent());
		}
		// Set even when no notice was found.
		setResult(1);
		Button title_back = (Button) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
