/*
 * Static helpers for a confirm dialog built on the dlg_show layout with a message, a confirm
 * button and a dismiss button. Each call builds and shows a new Dialog, with no reuse between
 * calls. The variants differ in whether the window background is transparent, whether the dismiss
 * button shows, and whether dismissing also calls a listener. Every dialog is non-cancelable, so
 * it closes only through its buttons.
 */
package com.app.bookstore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.bookstore.R;
import com.app.bookstore.interconn.DiaListener;

public class ShowSelDialog {

	public static void showSelDlg(Context context, String msg, final DiaListener diaListener) {
		final Dialog dialog = new Dialog(context, R.style.wait_dlg);
		dialog.setCancelable(false);
		// Only this variant clears the window background; the others keep the background from the
		// wait_dlg style.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_show, null);
		dialog.setContentView(v);
		TextView tvMsg = v.findViewById(R.id.dlg_show);
		tvMsg.setText(msg);
		Button sure = v.findViewById(R.id.dialog_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirm callback runs before the dialog closes.
				diaListener.diaSure();
				dialog.dismiss();
			}
		});
		Button dismiss = v.findViewById(R.id.dialog_dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing here closes the dialog without calling any listener.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public static void showSelDlg2(Context context, String msg, final DiaListener diaListener) {
		final Dialog dialog = new Dialog(context, R.style.wait_dlg);
		dialog.setCancelable(false);
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_show, null);
		dialog.setContentView(v);
		TextView tvMsg = v.findViewById(R.id.dlg_show);
		tvMsg.setText(msg);
		Button sure = v.findViewById(R.id.dialog_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				diaListener.diaSure();
				dialog.dismiss();
			}
		});
		Button dismiss = v.findViewById(R.id.dialog_dismiss);
		// With dismiss hidden and cancel turned off, confirm is the only way to close this dialog.
		dismiss.setVisibility(View.GONE);
		dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Two-listener variant; each button calls diaSure on its own listener, so callers tell the
	 * outcomes apart by which listener fires.
	 */
	public static void showSelDlg(Context context, String msg, final DiaListener sureListener, final DiaListener disListener) {
		final Dialog dialog = new Dialog(context, R.style.wait_dlg);
		dialog.setCancelable(false);
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_show, null);
		dialog.setContentView(v);
		TextView tvMsg = v.findViewById(R.id.dlg_show);
		tvMsg.setText(msg);
		Button sure = v.findViewById(R.id.dialog_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sureListener.diaSure();
				dialog.dismiss();
			}
		});
		Button dismiss = v.findViewById(R.id.dialog_dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dismiss path reports through diaSure as well, but on disListener.
				disListener.diaSure();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
