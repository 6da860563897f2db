/*
 * Base for the app's activities, giving shortcuts into the shared static model held by
 * MyApplication. getStudy and getStudyProps go through getModel on every call, so they reflect
 * whatever study the model reports at that moment; getStudyProps looks up properties keyed by that
 * study.
 */
package ru.valvazo.eng.view.base;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.Abc;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.model.db.TStudyProps;
import ru.valvazo.eng.view.MyApplication;

public class BaseActivity extends AppCompatActivity {
	
	public MyApplication getMyApplication(){
		return MyApplication.main;
	}
    public Model getModel(){
    	
    	return MyApplication.model;
    }
    public Study getStudy(){
    	
    	return getModel().study();
    }
    public TStudyProps getStudyProps(){
    	
    	return getModel().StudyProps.get(getStudy());
    }
    public Abc getAbc(){
    	
    	return getModel().abc;
    }
    public Settings getSettings(){
    	
    	return getModel().settings;
    }

    public Activity getActivity(){
    	return this;
    }
    
}
