/*
 * Shows task feedback as one progress dialog: start opens it with a prompt; cancel, success and
 * failed dismiss it, and failed also toasts its text. getInstance lazily creates one shared
 * instance.
 */
package com.braletor.ib.task;

import com.braletor.ib.common.UIHelper;
import com.braletor.other.CustomProgressDialog;

class DialogFeedback extends TaskFeedback {
	
	private static DialogFeedback _instance = null;
	private CustomProgressDialog _dialog = null;
	
	public static DialogFeedback getInstance () {
		if (_instance == null) { _instance = new DialogFeedback(); }
		return _instance;
	}
	
	public void cancel () {
		if (_dialog != null) {
			_dialog.dismiss();
		}
	}

	public void failed(String prompt) {
		if (_dialog != null) {
            _dialog.dismiss();
        }
		UIHelper.ToastMessage(_context, prompt);
	}

	public void start (String prompt) {
		// Each start replaces the stored dialog, so the dismiss calls reach only the latest one.
		_dialog = CustomProgressDialog.createDialog(_context);
		_dialog.setMessage(prompt);
		_dialog.setCancelable(false);
		_dialog.show();
	}
	
	public void success () {
		if (_dialog != null) {
			_dialog.dismiss();
		}
	}
	
}
