/*
 * Plays the given record once, with no selection or announcement; passing null instead of taskStop
 * schedules no next step.
 */
package ru.valvazo.eng.model.play;

import ru.valvazo.eng.lib.study.Study;

public class PlayRecS extends PlayBase {


    @Override
    protected void SelectRec() {
    }

    @Override
    protected void ISelected() {
    }

    @Override
    protected void Play() {
        rec.Play(Study.FileType.eng, null);
    }

}
