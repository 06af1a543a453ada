/*
 * Keeps one shared progress dialog and dismisses it. The method is synchronized and clears the
 * reference after dismissing, so a second call finds null.
 */
package unnamed;

import android.app.ProgressDialog;

public class ProgressDialogHelper {
    private static volatile ProgressDialog progressDialog = null;

    public synchronized static void hideProgressDialog(ThreadLogger controller)
    {
        try {
            // A null controller always allows dismissal; otherwise the controller must be active.
            if ((controller == null || controller.isActive()) && progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            if (controller != null) {
                controller.logThrowable("DialogProgress", "hideProgressDialog", e);
            }
        }
    }
}
