/*
 * Runnable that reports a failed track info lookup: it removes the dialog whose id is
 * Audio252300.DIALOG_GETTING_TRACK_INFO and shows a long toast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

final class Audio252300InfoErrorRunnable implements Runnable
{

	final Audio252300 owner;

	/**
	 * Only stores the owner; run uses it both for the dialog call and as the Context for the
	 * toast.
	 */
	Audio252300InfoErrorRunnable(Audio252300 owner)
	{

		this.owner = owner;

		return;

	}

	/******************************************************************************************************************/
	// Runnable Methods
	/******************************************************************************************************************/

	@Override
	public final void run()
	{

		// Only dismisses dialog 3 and reports the failure. No track field changes.
		owner.removeDialog(Audio252300.DIALOG_GETTING_TRACK_INFO);
		(Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)).show();

		return;

	}

}
