package ru.valvazo.eng.types;

/**
 * A range of record numbers, min to max inclusive.
 */
public class ItemSel {
    public int min, max;

    public ItemSel(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return min + " - " + max;
    }
}
