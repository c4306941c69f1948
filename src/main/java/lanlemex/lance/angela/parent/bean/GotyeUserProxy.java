/*
 * Wraps a GotyeUser so that wrappers compare and hash by the user's name alone, letting sets and
 * maps treat two wrappers with the same name as one entry.
 */
package lanlemex.lance.angela.parent.bean;

import com.gotye.api.GotyeUser;

public class GotyeUserProxy {
    public GotyeUser gotyeUser;
    public String firstChar;

    public GotyeUserProxy(GotyeUser gotyeUser) {
        this.gotyeUser = gotyeUser;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (null != o && o instanceof GotyeUserProxy) {
            GotyeUser otherUser = ((GotyeUserProxy) o).gotyeUser;
            result = otherUser.getName().equals(this.gotyeUser.getName());
        }
        return result;
    }

    @Override
    public int hashCode() {
        return gotyeUser.getName().hashCode();
    }

}
