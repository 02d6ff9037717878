/*
 * Loading dialog whose content is the umshare_loading layout, inflated the same way by all three
 * constructors.
 */
package com.solvilio.umeng;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.prideren.ecs.R;

//自定义分享加载框
public class ShareLoaing extends Dialog{

	public ShareLoaing(Context context) {
		super(context);
		Init(context);
	}

    public ShareLoaing(Context context, int theme){
    	super(context, theme);
		Init(context);
    }
    protected ShareLoaing(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
		Init(context);
    }
    /**
     * Inflates with a null parent, so the layout root's own layout parameters are not applied,
     * then makes the view the dialog's content.
     */
    private void Init (Context context){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View rootView = layoutInflater.inflate(R.layout.umshare_loading, null);
		setContentView(rootView);
	}
}
