package unnamed;

import android.app.Activity;

/**
 * A custom options-list entry. For StackDialog entries, getName and getId give the tag and title;
 * otherwise run gets the host activity.
 */
public interface OptionItem {
    public String getName();
    public int getId();
    public void run(Activity act);
}
