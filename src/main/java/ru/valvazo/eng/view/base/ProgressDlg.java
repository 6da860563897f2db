/*
 * Dialog fragment with a progress bar and a log line, shown for a BaseBg task. Start stores the
 * task and the title and shows the dialog. onCreateView inflates the layout, clears the log and
 * applies the title, so the title must be set before the dialog is shown. BaseBg progress calls
 * replace or clear the log text, and cancelling interrupts the thread of the static BaseBg.baseBg.
 */
package ru.valvazo.eng.view.base;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ru.valvazo.eng.R;
import ru.valvazo.eng.view.bg.BaseBg;

public class ProgressDlg extends DialogFragment implements View.OnClickListener {
	
	public View main_view;
    public String title="";
	public TextView tvLog;
	public ProgressBar pb;
	public BaseBg baseBg;
	public ScrollView scrollView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        main_view = inflater.inflate(R.layout.dialog_progress, null);
        
        pb=(ProgressBar)main_view.findViewById(R.id.pb);
        tvLog=(TextView)main_view.findViewById(R.id.tvLog);
        scrollView=(ScrollView)main_view.findViewById(R.id.scroll);

        pb.setOnClickListener(this);
        
        
    	tvLog.setText("");
        
    	getDialog().setTitle(title);
    	
        return main_view; 
    }

	@Override
	public void onClick(View v) {
	}

    public static ProgressDlg Start(BaseActivity activity,BaseBg _baseBg,String title){
    	ProgressDlg dlg=new ProgressDlg();
    	dlg.baseBg=_baseBg;
    	dlg.title=title;
    	
    	dlg.show(activity.getFragmentManager(),"dlg");

    	return dlg;
    }
    
    
    // ================== BaseBg ==========================
    public void publishProgressDlgInfo(String val,float diff){
    }
    /**
     * Replaces rather than appends, so the log shows only the latest message.
     */
    public void publishProgressDlgProgress(String val,float diff) {
       	tvLog.setText(val);
       	
    }
    public void publishProgressDlgClear(String val,float diff) {
       	tvLog.setText("");
    }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel goes through the static current task, not the baseBg field stored by Start; a
		// task without a thread is left alone, and any exception is only reported in a toast.
		try {
			if(BaseBg.baseBg != null)
				if(BaseBg.baseBg.thread!=null){
					BaseBg.baseBg.thread.interrupt();

					Toast.makeText(getActivity(), "interrupt", Toast.LENGTH_SHORT).show();
				}
		} catch (Exception ex) {
			Toast.makeText(getActivity(), "thread error: "+ex.toString(), Toast.LENGTH_SHORT).show();
		}
		
	}

}
