/*
 * Holds a progress bar and a text view next to a single progress call.
 */
package ru.valvazo.eng.view.base;

import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressBase {
	ProgressBar pb;
	TextView tv;
	
	public void Progress1(String text) {
		
	}

}
