/*
 * Shows a modal, non-cancelable progress dialog with a title and an optional description, built
 * anew from wait_dialog on each show. The show flag turns further show calls into no-ops until
 * hide dismisses the dialog.
 */
package ru.brisavex.uontravel.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.brisavex.uontravel.R;

public class WaitDialog {

	private TextView title, descr;
	private AlertDialog dialog;
	/**
	 * True between a show and the next hide; it keeps dialogs from stacking and keeps hide from
	 * touching a dialog that was never built.
	 */
	private boolean show = false;
	private Context context;

	public WaitDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call creates a new view and dialog, so texts from an earlier display never carry over.
	 */
	private void build() {
		View view = View.inflate(context, R.layout.wait_dialog, null);
		title = view.findViewById(R.id.tv_wait_dialog_title);
		descr = view.findViewById(R.id.tv_description);

		dialog = new AlertDialog.Builder(context)
				.setView(view).setCancelable(false)
				.create();
	}

	public void show(String titleText) {
		if (!show) {
			build();
			title.setText(titleText);
			descr.setText("");
			// Without a description the field is hidden rather than left as an empty gap.
			descr.setVisibility(View.GONE);
			dialog.show();
			show = true;
		}
	}

	public void show(String titleText, String description) {
		if (!show) {
			build();
			title.setText(titleText);
			descr.setText(description);
			descr.setVisibility(View.VISIBLE);
			dialog.show();
			show = true;
		}
	}

	public void show(int titleRes, int descrRes) {
		if (!show) {
			build();
			descr.setText(descrRes);
			descr.setVisibility(View.VISIBLE);
			title.setText(titleRes);
			dialog.show();
			show = true;
		}
	}

	public void show(int title) {
		if (!show) {
			build();
			descr.setText("");
			descr.setVisibility(View.GONE);
			this.title.setText(title);
			dialog.show();
			show = true;
		}
	}

	public void hide() {
		if (show) {
			dialog.dismiss();
			show = false;
		}
	}

}
