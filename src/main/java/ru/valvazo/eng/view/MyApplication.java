/*
 * Keeps app-wide statics: onCreate stores the application in main, InitModel replaces the shared
 * model, and playback posts its UI work to mainActivity.
 */
package ru.valvazo.eng.view;

import android.app.Application;
import android.content.SharedPreferences;

import ru.valvazo.eng.model.Model;

public class MyApplication extends Application {
    public static Model model;

    public static TextActivity2 mainActivity = null;
    public static MyApplication main = null;
    SharedPreferences sPref;

    public void onCreate() {
        super.onCreate();
        main = this;
    }


    public void InitModel() {
        model = new Model();
    }

    public void OpenStudy() {
    }


}
