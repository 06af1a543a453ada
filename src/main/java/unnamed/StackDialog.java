/*
 * Keeps a stack of dialog fragments in which each child links to its parent, with the root
 * registered as the misc object RootDialog. Showing a new root dismisses the previous stack and
 * pauses the capture controls. Dismissing the registered root clears that entry and resumes the
 * controls. dialog is set only by createDialog, and onStart uses it when pendingParent is set. The
 * controller is taken from the nearest ancestor that has one.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vellevia.camlib.ui.CaptureActivity;

import java.util.concurrent.Callable;

public class StackDialog extends DialogFragment {
	public String dialogName = "Undefined";
	protected StackDialog childDialog = null;
	protected StackDialog parentDialog;
	protected Activity hostActivity;
	protected android.app.AlertDialog.Builder builder = null;
	protected AlertDialog dialog;
	protected View contentView;
	protected boolean pendingParent = false;	
	private Callable dismissCallback;	
	private String title = null;
	private ThreadLogger controller = null;
	protected StackDialog currentDialog;

	public ThreadLogger getController() {
		// Walks up the parent chain, so a child without its own controller gets the first
		// ancestor's one, or null.
		return (controller != null) ? controller : (parentDialog != null) ? parentDialog.getController() : null;
	}

	public StackDialog getChildDialog() {
		return childDialog;
	}

	public StackDialog showDialog(StackDialog parent, String name, int title) {
		// -1 means no title; this overload reads resources from parent.hostActivity, so parent
		// must not be null.
		return showDialog(parent, name, (title != -1) ? parent.hostActivity.getResources().getString(title) : null, null);
	}

	public StackDialog showDialog(StackDialog parent, String name, int title, Activity activity) {
		return showDialog(parent, name, (title != -1) ? activity.getResources().getString(title) : null, activity);
	}

	public StackDialog showDialog(StackDialog parent, String name, String title) {
		return showDialog(parent, name, title, null);
	}

	public StackDialog showDialog(StackDialog parent, String name, String title, Activity activity) {
		try {
			dialogName = name;
			parentDialog = parent;
			this.title = title;
			// A null activity falls back to the parent's host.
			activity = ((activity == null) && (parent != null)) ? parent.hostActivity : activity;
			hostActivity = activity;
			if (parent != null) {
				parent.childDialog = this;
			} else {
				// A new root replaces any earlier stack: the old root's chain is dismissed before
				// this one is registered.
				StackDialog root = (StackDialog) CoreApplication.getMiscObject("RootDialog");
				if (root != null) {
					root.dismissAll();
				}				
				CoreApplication.prepareMiscObjects();
				CoreApplication.putMiscObject("RootDialog", this);
				if (activity instanceof CaptureActivity) {
					((CaptureActivity) activity).getControls().pause();
				}
				ProgressDialogHelper.hideProgressDialog(controller);
			}
			currentDialog = this;
			// The fragment tag is "Dialog." followed by the name.
			show(activity.getFragmentManager(), "Dialog." + dialogName);
		} catch (Exception e) {
			ErrorLogger.logError(dialogName, "build", e);
		}
		return this;
	}

	public void dismissAll() {
		try {
			// From a child the call climbs to the root, which then walks its child links and
			// dismisses each one, leaving its own childDialog null. For example, called on C in
			// the chain A→B→C, C, B and A are dismissed on the way up, then A walks B and C.
			dismiss();
			if (parentDialog != null) {
				parentDialog.dismissAll();
			} else {
				while (childDialog != null) {
					childDialog.dismiss();
					childDialog = childDialog.getChildDialog();
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError(dialogName, "closeAll", e);
		}
	}

	public void createDialog(int layout) {
		try {
			builder = new AlertDialog.Builder(getActivity());		    
			contentView = View.inflate(hostActivity, layout, null);
			builder.setView(contentView);
			if (title != null) {
				builder.setTitle(title);
				// Only titled dialogs get a close button, and it dismisses the whole stack.
				builder.setPositiveButton(Resources2.Strings.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int e) {
						dismissAll();
					}
				});
			}
			if (parentDialog != null) {
				// The listener is null, so back just closes this dialog and onDismiss may show the
				// parent again.
				builder.setNegativeButton(Resources2.Strings.back, null);
			}
			dialog = builder.create();
		} catch (Exception e) {
			ErrorLogger.logError(dialogName, "super.onCreateDialog", e);
		}
	}

	public void setDismissCallback(Callable dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	public void setController(ThreadLogger controller) {
		this.controller = controller;
	}

	public void markPendingParent() {
		pendingParent = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also for a dialog the system recreates (on a configuration change), which skips showDialog.
		hostActivity = getActivity();
		currentDialog = this;
	}	

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		try {
			if (dismissCallback != null) {
				try {
					// A failing callback is logged on its own so that the root cleanup below still
					// runs.
					dismissCallback.call();
				} catch (Exception ex) {
					ErrorLogger.logError(dialogName, "dismissCallback", ex);
				}
			}
			// The check against the registered root means a root that was already replaced does
			// not clear the new one or resume the controls.
			if ((parentDialog == null) && this.equals(CoreApplication.getMiscObject("RootDialog"))) {
				CoreApplication.prepareMiscObjects();
				CoreApplication.putMiscObject("RootDialog", null);
				if (hostActivity instanceof CaptureActivity) {
					((CaptureActivity) hostActivity).getControls().resume();				
				}
			}
			if ((parentDialog != null) && (pendingParent)) {				
				parentDialog.dialog.show();					
			}
		} catch (Exception e) {
			ErrorLogger.logError(dialogName, "onDismiss", e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A pending-parent dialog sits at the top end of the screen without dimming what lies
		// behind it; dialog must already be built by createDialog.
		if (pendingParent) {
			try {
				final Window window = dialog.getWindow();
				window.setGravity(Gravity.END | Gravity.TOP);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				final WindowManager.LayoutParams windowParams = window.getAttributes();
				windowParams.verticalMargin = 0;
				windowParams.horizontalMargin = 0;
				window.setAttributes(windowParams);
			} catch (Exception e) {
				ErrorLogger.logError(dialogName, "onStart", e);
			}
		}
	}
}
