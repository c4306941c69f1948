/*
 * Activity that only runs the base setup in onCreate and sets no layout of its own.
 */
package lanlemex.lance.angela.parent.activity;

import android.os.Bundle;

import lanlemex.lance.angela.parent.BaseActivity;

public class ServiceSearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
