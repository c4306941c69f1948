/*
 * Collects free-text feedback and, on each submit click, starts an AdviceTask with the logged-in
 * username and the entered text. The back button just finishes the activity.
 */
package lanlemex.lance.angela.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.tasks.AdviceTask;

public class AdviceActivity extends BaseActivity {
	Button title_back;
	EditText et_advice_content;
	Button btn_advice_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advise);
		InitControls();
	}

	private void InitControls() {
		this.et_advice_content = (EditText) this.findViewById(R.id.et_advice_content);
		this.btn_advice_submit = (Button) this.findViewById(R.id.btn_advice_submit);
		this.btn_advice_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new task. The text is passed exactly as typed, including
				// when it is empty, and no check is done here.
				AdviceTask at = new AdviceTask(AdviceActivity.this, getLoginConfig().getUsername(),
						et_advice_content.getText().toString());
				at.execute();
			}
		});

		this.title_back = (Button) this.findViewById(R.id.title_back);
		this.title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
}
