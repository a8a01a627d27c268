/*
 * An update prompt that shows a message with two actions and reports the user's choice to a
 * DlgUpdateListener. The Dialog is built once and kept, so later calls reuse its first message and
 * listener.
 */
package com.app.bookstore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.bookstore.R;
import com.app.bookstore.interconn.DlgUpdateListener;

public class DlgUpdate {

	private Context mContext;
	private Dialog dlg;
    
	public DlgUpdate(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public void ShowUpdate(String msg, final DlgUpdateListener update) {
		if (dlg != null) {
			if (!dlg.isShowing()) {
				// Reused dialog keeps the message and listener from its first build.
				dlg.show();
			}
		} else {
			dlg = new Dialog(mContext, R.style.update_dialog);
			dlg.setCancelable(false);
			// A transparent window background lets the layout's own shape show instead of the
			// theme's background.
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			View v = LayoutInflater.from(mContext).inflate(R.layout.dlg_update, null);
			TextView tvMsg = v.findViewById(R.id.tv_update_content);
			TextView tvNotUpdate = v.findViewById(R.id.tv_stopupdate);
			TextView tvCurrentUpdate = v.findViewById(R.id.tv_immed_update);
			tvMsg.setText(msg);
			tvNotUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, in both buttons.
					update.stop();
					dlg.dismiss();
				}
			});
			tvCurrentUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					update.immediately();
					dlg.dismiss();
				}
			});
			dlg.setContentView(v);
			dlg.show();
		}
	}


	public void dlgDimss() {
		if (dlg != null) {
			if (dlg.isShowing()) {
				dlg.dismiss();
			}
		}
	}
}
