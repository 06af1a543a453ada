package unnamed;

import android.app.Activity;

/**
 * A custom options-list entry. For StackDialog entries, getName and getTitleId give the tag and title;
 * otherwise run gets the host activity.
 */
public interface OptionItem {
    public String getName();
    public int getTitleId();
    public void run(Activity act);
}
