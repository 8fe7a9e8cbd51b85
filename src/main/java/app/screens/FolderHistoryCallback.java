/*
 * Handles the server reply listing a folder's files. It parses the reply into date groups and
 * carries the selection over to them. Selection mode ends when no groups remain, and then the list
 * and action buttons are redrawn.
 */
package app.screens;

import java.util.ArrayList;

import app.model.DateRecord;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FolderHistoryCallback extends OwnedResponseHandler {
	public final ReceiptsFolderDetailsFragment fragment;

	public FolderHistoryCallback(ReceiptsFolderDetailsFragment fragment, BaseLocationFragment owner) {
		super(owner);
		this.fragment = fragment;
	}

	@Override
	public void onFinished(ApiResult result) {
		ArrayList<DateRecord> groups = fragment.parseFiles(result.getJsonObject());

		fragment.keepNewGroupSelected(groups);
		// Copies selections from the groups the fragment still holds into the freshly parsed ones,
		// before the list is updated with them.
		fragment.copySelections(fragment.filesGroups, groups);

		if (groups.isEmpty()) {
			fragment.setSelectionMode(false);
		}

		fragment.updateFilesList(groups);
		fragment.updateActionButtons();
	}

	@Override
	public boolean shouldRetry(Exception e) {
		return true;
	}
}
