/*
 * Confirms and then deletes every entry in the cache of studies. The message is built each time
 * the dialog opens, so it shows the current count from CntAll(), and the fixed title and toast
 * replace the XML attributes.
 */
package ru.valvazo.eng.view.dialog;

import android.content.Context;
import android.util.AttributeSet;

import ru.valvazo.eng.model.Model;

public class YesNoPreferenceMyCache extends YesNoPreferenceMy {

    public YesNoPreferenceMyCache(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YesNoPreferenceMyCache(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void Action() {
        Model.model.userDb.CacheStudies.DeleteAll();
    }

    @Override
    public String GetTitle(){
        return "Кэш занятий";
    }

    @Override
    public String GetMessage() {
        return "В кэше " + Integer.toString(Model.model.userDb.CacheStudies.CntAll()) + ". Отчистить?";
    }

    @Override
    public String GetToastMessage() {
        return "Кеш занятий отчищен";
    }


}
