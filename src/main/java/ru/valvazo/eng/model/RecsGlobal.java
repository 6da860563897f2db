/*
 * Gives every record of every open study a global id and keeps the checked records as a list of
 * those ids. Ids come from a counter starting at 1 and are stored in two maps, so lookup works in
 * both directions. Each check change is also written to the owning study's chosen Selection under
 * the record's per-study number. LoadFromStudyProps rebuilds the global list from those saved
 * selections.
 */
package ru.valvazo.eng.model;

import java.util.ArrayList;
import java.util.HashMap;

import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.types.ItemSel;

public class RecsGlobal {
    Model model;

    public RecsGlobal(Model _model) {
        model = _model;
    }

    private HashMap<Rec, Integer> rec_gid = new HashMap<Rec, Integer>();
    private HashMap<Integer, Rec> gid_rec = new HashMap<Integer, Rec>();
    private int max_gid = 0;

    private ArrayList<Integer> sel = new ArrayList<Integer>();

    /**
     * Pre-increment makes the first id 1; three records added in turn get 1, 2 and 3, and max_gid
     * ends at 3.
     */
    public void Add(Rec rec) {
        gid_rec.put(++max_gid, rec);
        rec_gid.put(rec, max_gid);
    }

    public Rec GetFirst() {
        return GetRec(gid_rec.keySet().iterator().next());
    }

    public void Clear() {
        max_gid = 0;
        gid_rec.clear();
        rec_gid.clear();
        sel.clear();
    }

    /**
     * Unboxes the map value, so a record that was never added throws NullPointerException.
     */
    public int GetGID(Rec rec) {
        return rec_gid.get(rec);
    }

    public int GetGID(int id, Study study) {
        return GetGID(study.recs.GetRecByNum(id));
    }

    public Rec GetRec(int gid) {
        return gid_rec.get(gid);
    }

    //снять все чекбоксы
    public void CheckedClear() {
        // Iterates over a copy because CheckedChanged removes ids from sel during the loop.
        ArrayList<Integer> sel_copy = new ArrayList<Integer>(sel);
        for (int gid: sel_copy)
            CheckedChanged(gid, false);
    }

    /**
     * nextInt throws IllegalArgumentException when nothing is selected.
     */
    public int RandomGID() {
        int rand = Model.rand.nextInt(sel.size());
        return sel.get(rand);
    }

    public Rec RandomRec() {
        return GetRec(RandomGID());
    }


    public void LoadFromStudyProps(Study study) {
        // Needs the study's entry in model.StudyProps and its records already added, because
        // per-study numbers are mapped to global ids here.
        for (int id: model.StudyProps.get(study).chosen.sel) {
            sel.add(GetGID(id, study));
        }
    }


    //состояние чекбокса
    public boolean Checked(Rec rec) {
        int gid = GetGID(rec);
        return sel.contains(gid);
    }
    //изменение состояния чекбокса поезии и его записть в базу
    public void CheckedChanged(int gid, boolean selected) {
        Rec rec = GetRec(gid);
        CheckedChanged(rec, selected);
    }
    /**
     * Updates the study's stored selection by record number and the global list by id. The cast
     * makes remove delete the value gid rather than the element at that index.
     */
    public void CheckedChanged(Rec rec, boolean selected) {
        int gid = GetGID(rec);
        rec.getStudyProps().chosen.Changed(rec.Num, selected);

        if (selected) {
            if (!sel.contains(gid))
                sel.add(gid);
        } else {
            sel.remove((Object) gid);
        }
    }

    /**
     * Replaces the selection with the global ids from min through max inclusive.
     */
    public void CheckedAdd(ItemSel item) {
        CheckedClear();
        for (int i=item.min; i<=item.max; i++)
            CheckedChanged(i, true);
    }

    //следующений отмеченный чекбокс
    public Rec NextVal(Rec rec) {
        // Returns the checked record after this one. It wraps to the first checked record when
        // this one is last or unchecked, and returns null when nothing is checked.
        int gid = GetGID(rec);
        int i = sel.lastIndexOf(gid);
        if (i>=0 && sel.size()>i+1)
            return GetRec(sel.get(i + 1));
        else if (sel.size()>0)
            return GetRec(sel.get(0));
        else
            return null;
    }

    public ItemSel GetFastSel() {
        return new ItemSel(1, max_gid);
    }

    /**
     * Splits the first open study's record numbers into runs of period and merges a short tail
     * into the last run. With 25 records and period 10, the loop yields 1-10; then 25 - 11 = 14 is
     * not below 14.0, so the result adds 11-20 and 21-25. With 23 records, 23 - 11 = 12 is below
     * 14.0, so the result adds 11-23 as one run.
     */
    public ArrayList<ItemSel> GetFastSel(int period) {

        ArrayList<ItemSel> res = new ArrayList<ItemSel>();

        int ii = 0;
        for (ii=0; ii<model.study().recs.list.size()/period-1;ii++) {
            int start = (ii*period)+1;
            int end = (ii+1) * period;
            res.add(new ItemSel(start, end));
        }
        int start = (ii*period)+1;
        if (model.study().recs.list.size()-start < (period*1.4)) {
            res.add(new ItemSel(start, model.study().recs.list.size()));
        }else{
            int end = (ii+1)*period;
            res.add(new ItemSel(start, end));
            start = ((ii+1)*period)+1;
            res.add(new ItemSel(start, model.study().recs.list.size()));
        }

        return res;
    }



}
