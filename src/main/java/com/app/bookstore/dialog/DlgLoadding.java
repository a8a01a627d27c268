/*
 * A reusable, non-cancelable full-screen loading dialog bound to one Context. The first display
 * call inflates the layout, sets the optional message and shows it; later calls only re-show the
 * same Dialog. dlgDimss hides it, but not while the owning activity is finishing or destroyed.
 */
package com.app.bookstore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.bookstore.R;
import com.app.bookstore.util.SystemBarTintManager;

public class DlgLoadding {

   private Context mContext;
   private Dialog dlg;
   
   public DlgLoadding(Context context){
      this.mContext=context;
   }
   private ImageView ivDlgDimss;
   /**
    * A void method that shares the class name, not a constructor. The message is only applied when
    * the Dialog is first built, so text passed on later calls is ignored.
    */
   public void DlgLoadding(final String str){
        if(dlg!=null){
           if(!dlg.isShowing()){
        	   // Each show() is wrapped the same way: focusNotAle before, then hideNavigationBar
        	   // and clearFocusNotAle after the window exists.
        	   SystemBarTintManager.focusNotAle(dlg.getWindow());
        	   dlg.show();
        	   SystemBarTintManager.hideNavigationBar(dlg.getWindow());
        	   SystemBarTintManager.clearFocusNotAle(dlg.getWindow());
           }
        }else{
        	dlg=new Dialog(mContext, R.style.loading_dialog);
        	dlg.setCancelable(false);
 			View view=LayoutInflater.from(mContext).inflate(R.layout.dlg_loadding, null);
 			TextView dlgTitle = view.findViewById(R.id.dlg_wait);
 			if (!TextUtils.isEmpty(str)) {
 				dlgTitle.setText(str);
 			}
 			dlg.setContentView(view);
 			SystemBarTintManager.focusNotAle(dlg.getWindow());
 			dlg.show();
 			SystemBarTintManager.hideNavigationBar(dlg.getWindow());
 			SystemBarTintManager.clearFocusNotAle(dlg.getWindow());
        }
        // Window size and dim are set again on every call, whichever branch ran.
        Window w=dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
		lp.height = WindowManager.LayoutParams.MATCH_PARENT; 
		// A dim amount of 0 leaves the screen behind the dialog undimmed.
		lp.dimAmount=0.0f;
		w.setAttributes(lp);
		// Full width, full display height
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, mContext.getResources().getDisplayMetrics().heightPixels);
   }
   
	public void dlgDimss() {
		if (dlg != null) {
			if (dlg.isShowing()) {
				// Skip dismissing when the owning activity is already going away
				Context baseContext = ((ContextWrapper) dlg.getContext()).getBaseContext();
				if (baseContext instanceof Activity) {
					if (((Activity) baseContext).isFinishing() || ((Activity) baseContext).isDestroyed()) {
						return;
					}
				}
				dlg.dismiss();
			}
		}
	}
}
