/*
 * Plays the global records in order, stepping to the value after the current one.
 */
package ru.valvazo.eng.model.play;

public class PlayOrder extends PlayBase {

    @Override
    protected void ChangeRec() {
        rec = model.recsGlobal.NextVal(rec);
    }

}
