/*
 * Receives the current record from playback, which passes null entries; getActivity provides a
 * host for dialogs.
 */
package ru.valvazo.eng.types;

import android.app.Activity;

import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.view.textActivity2Event.Entry;

public interface IRecSelect {

    void IRecSelected(Rec rec, Entry oldEntry, Entry newEntry);

    Activity getActivity();
}
