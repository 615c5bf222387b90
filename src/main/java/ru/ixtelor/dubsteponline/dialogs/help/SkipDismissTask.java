/*
 * Task that, when the UI thread runs it, dismisses the given FirstWordsHelpDialog, allowing state
 * loss; posted after the skip button.
 */
package ru.ixtelor.dubsteponline.dialogs.help;

import androidx.annotation.NonNull;

import unnamed.TaskBody;

public class SkipDismissTask extends TaskBody {
	private final FirstWordsHelpDialog owner;

	public SkipDismissTask(@NonNull FirstWordsHelpDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.dismissAllowingStateLoss();
	}
}
