/*
 * Plays the global records in random order, picking a random record at each change.
 */
package ru.valvazo.eng.model.play;

public class PlayRnd extends PlayBase {

    @Override
    protected void ChangeRec() {
        rec = model.recsGlobal.RandomRec();
    }

}
