/*
 * Records an activity result code and data, returning itself for chaining.
 */
package unnamed;

import android.content.Intent;

public interface ResultSetter
{
    public ResultSetter withResult(int resultCode, Intent data);
    public int getResultCode();
}
