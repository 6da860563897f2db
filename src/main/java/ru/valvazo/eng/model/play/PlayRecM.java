/*
 * Plays the given record with no selection or announcement, and passes taskStop so that a next
 * step is scheduled.
 */
package ru.valvazo.eng.model.play;

import ru.valvazo.eng.lib.study.Study;

public class PlayRecM extends PlayBase {


    @Override
    protected void SelectRec() {
    }

    @Override
    protected void ISelected() {
    }

    @Override
    protected void Play() {
        rec.Play(Study.FileType.eng, taskStop);
    }

}
