/*
 * A fragment base that gives each subclass the shared GotyeAPI instance through api.
 */
package lanlemex.lance.angela.parent.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import com.gotye.api.GotyeAPI;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
    public GotyeAPI api = GotyeAPI.getInstance();


}
