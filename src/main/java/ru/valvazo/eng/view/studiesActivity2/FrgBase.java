/*
 * Base fragment that gives subclasses short accessors to the application-wide model and its parts:
 * the current study, that study's properties, abc and settings.
 */
package ru.valvazo.eng.view.studiesActivity2;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.model.Abc;
import ru.valvazo.eng.model.Model;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.model.db.TStudyProps;
import ru.valvazo.eng.view.MyApplication;

public class FrgBase extends Fragment implements View.OnTouchListener {
    public MyApplication getMyApplication() {
        return MyApplication.main;
    }

    public Model getModel() {
        return MyApplication.model;
    }

    public Study getStudy() {
        return getModel().study();
    }

    public TStudyProps getStudyProps() {
        // Looks up the properties stored for whichever study the model currently reports.
        return getModel().StudyProps.get(getStudy());
    }

    public Abc getAbc(){
        return getModel().abc;
    }

    public Settings getSettings(){
        return getModel().settings;
    }

    /**
     * Returns false, so touches are not consumed unless a subclass overrides this.
     */
    public boolean onTouch(View v, MotionEvent event){
        return false;
    }

}
