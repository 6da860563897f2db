/*
 * Installs the toolbar as the action bar, makes a click on it open the studies screen, and keeps
 * the window title on a study name or on the number of open studies.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import ru.valvazo.eng.R;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.view.StudiesActivity2;
import ru.valvazo.eng.view.TextActivity2;

public class CTitle extends CBase {

	
	public CTitle(TextActivity2 activity) {
		super(activity);

	}
	
	public void	SetTitle(){
	
		Toolbar myToolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
		activity.setSupportActionBar(myToolbar);
		myToolbar.setOnClickListener(new	View.OnClickListener() {
			public	void	onClick(View view) {
				try
				{
				// A failure to start the screen is shown as a long toast instead of propagating.
				activity.startActivity(new	Intent(activity.getBaseContext(), StudiesActivity2.class));
				}
				catch (Exception ex)
				{
				Toast.makeText(activity.getApplicationContext(), "ex:" + ex.toString(), Toast.LENGTH_LONG).show();	
				}
			}
		});

		// One open study shows its name; several show a count label.
		if (getModel().single())
			activity.setTitle(getStudy().info.study_name);
		else
			activity.setTitle("Занятий: " + getModel().studies.size());

	}
	
	@Override
	public void	IRecSelected (Rec rec, Entry oldEntry, Entry newEntry) {
		// Selecting a row switches the title to that row's study; a null new entry keeps the
		// current title.
		if (newEntry != null)
			activity.setTitle(newEntry.rec.recs.study.info.study_name);
	}
}
