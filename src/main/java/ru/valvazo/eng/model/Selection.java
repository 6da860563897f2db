/*
 * Keeps a sorted list of distinct record numbers and stores it as a comma-separated string. Add
 * and Del re-sort after every change, and Changed either sets or toggles membership. FromBase and
 * ToBase convert to and from the stored form.
 */
package ru.valvazo.eng.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import ru.valvazo.eng.types.ItemSel;

public class Selection {
    public ArrayList<Integer> sel = new ArrayList<>();

    public boolean Contains (int n) {
        return sel.contains(n);
    }

    public void Changed(int n, boolean selected) {
        if (selected) {
            Add(n);
        } else {
            Del(n);
        }
    }
    public void Changed(int n) {
        Changed(n, !Contains(n));
    }

    public void Add (int n) {
        if (!sel.contains(n))
            sel.add(n);
        Collections.sort(sel);
    }
    public void Del (int n) {
        if (sel.contains(n))
            sel.remove((Object)n);
        Collections.sort(sel);
    }
    /**
     * Replaces the contents with the parsed numbers. A non-numeric part makes parseInt throw
     * NumberFormatException.
     */
    public void FromBase(String f){
        String[] str = TextUtils.split(f, ",");
        Clear();
        for (String s:str)
            Add(Integer.parseInt(s));
    }

    public String ToBase () {
        return TextUtils.join(",", sel);
    }

    /**
     * Because the list is sorted, this returns the next larger selected number, or -1 when n is
     * the last one or not selected.
     */
    public int NextVal(int n) {
        int i = sel.lastIndexOf(n);
        if (i>=0 && sel.size()>i+1)
            return sel.get(i + 1);
        else
            return -1;
    }

    /**
     * Replaces the selection with min through max inclusive.
     */
    public void Add (ItemSel item) {
        Clear();
        for (int i=item.min; i<=item.max; i++)
            Add(i);
        ToBase();
    }

    public void Clear() {
        sel.clear();
    }
}
