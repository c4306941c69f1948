/*
 * Hosts the contacts list fragment and wires two bottom controls: the notice area opens
 * NotifyListPage and the change-password button opens ChangePassword. When started with the int
 * extra notify equal to 1, it also opens the notice list at once, stacked above itself.
 */
package lanlemex.lance.angela.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import lanlemex.lance.angela.parent.activity.ChangePassword;
import lanlemex.lance.angela.parent.activity.NotifyListPage;
import lanlemex.lance.angela.parent.fragment.ContactsFragment;

/**
 * 联络簿：好友列表，底部为通知和（右下角）修改密码。通知栏点开时（notify=1）直接打开通知列表。
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		// After a recreation the fragment manager restores ContactsFragment by itself, so adding
		// it again here would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new ContactsFragment()).commit();
		}
		findViewById(R.id.message_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, NotifyListPage.class));
			}
		});
		findViewById(R.id.btn_changepassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ChangePassword.class));
			}
		});
		if (getIntent().getIntExtra("notify", 0) == 1) {
			startActivity(new Intent(this, NotifyListPage.class));
		}
	}
}
