/*
 * Drives the dictionary view tvAbc of TextActivity2. It fills the view with the current record as
 * rendered by getAbc().TranslatePlayer, resizes it on a pinch or a menu command, and turns taps on
 * its links into a status dialog for the tapped word. Every touch on tvAbc goes through onTouch to
 * a scale detector and a gesture detector, then to the AbcLinkClick movement method. These share
 * the complexEventWord flag, which is cleared on each finger-down and set by a pinch, so a pinch
 * ends in neither a link click nor the long-press menu. A status change is written through
 * getAbc().AddAbcStatus, and then tvAbc and the current row's words are redrawn.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ru.valvazo.eng.R;
import ru.valvazo.eng.lib.study.recs.Rec;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.view.TextActivity2;

public class CAbc extends CBase {

    public TextView tvAbc;

    public ScaleGestureDetector abcOnScale;
    public GestureDetector abcOnGesture;

    public CAbc(TextActivity2 _activity) {
        super(_activity);
        tvAbc = (TextView) activity.findViewById(R.id.tvAbc);
        tvAbc.setOnTouchListener(this);
        // The layout listener only ever raises tvAbc's minimum height. Only the show-mode and size
        // changes reset it with setMinHeight(0), so a shorter record keeps the height and the
        // records below stay in place.
        tvAbc.addOnLayoutChangeListener(new LayoutChangeListener(tvAbc));
        activity.registerForContextMenu(tvAbc);
        // AbcOnGesture opens the menu; a long click of the view itself would empty it again.
        tvAbc.setLongClickable(false);
        // A stored size above zero is applied in pixels; otherwise the TEXT_SIZE default is used.
        SetTextSize(tvAbc, TextActivity2.TEXT_SIZE, getSettings().getSizeAbc());
        abcOnScale = new ScaleGestureDetector(activity, new AbcOnScale());
        abcOnGesture = new GestureDetector(activity, new AbcOnGesture());
    }


    // ---контекстное меню tvAbc---
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, MenuInflater inflater) {
        // Only tvAbc gets this menu. Of the three show items, the one matching the stored show
        // mode is checked.
        if (v == tvAbc) {
            inflater.inflate(R.menu.text_c_abc, menu);
            int checked_id = 0;
            if (getSettings().getAbcShow().equals(Settings.ABC_SHOW_ALL))
                checked_id = R.id.MITvAbcShowAll;
            if (getSettings().getAbcShow().equals(Settings.ABC_SHOW_LEARN))
                checked_id = R.id.MITvAbcShowLearn;
            if (getSettings().getAbcShow().equals(Settings.ABC_SHOW_NO))
                checked_id = R.id.MITvAbcShowNo;
            menu.findItem(checked_id).setChecked(true);
        }
    }

    /**
     * Returns false for ids outside this menu, so the caller can hand them to other handlers. Each
     * show mode is saved to settings before the redraw, because UpdateTvAbc reads the mode from
     * there.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.MITvAbcShowAll:
                getSettings().setAbcShow(Settings.ABC_SHOW_ALL);
                UpdateTvAbc(activity.recCurrent);
                tvAbc.setMinHeight(0);
                break;

            case R.id.MITvAbcShowLearn:
                getSettings().setAbcShow(Settings.ABC_SHOW_LEARN);
                UpdateTvAbc(activity.recCurrent);
                tvAbc.setMinHeight(0);
                break;

            case R.id.MITvAbcShowNo:
                getSettings().setAbcShow(Settings.ABC_SHOW_NO);
                UpdateTvAbc(activity.recCurrent);
                tvAbc.setMinHeight(0);
                break;

            case R.id.MITvAbcIncrease:
                // The step comes from the getSizeRatio percent. For 10, increase multiplies by 1.1
                // and decrease by 1/1.1 ≈ 0.909, so one of each gives back the starting size.
                ChangeSize(PercentToRatio(getSettings().getSizeRatio()));
                break;

            case R.id.MITvAbcDecrease:
                ChangeSize(PercentToRatio(-getSettings().getSizeRatio()));
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }
    //---конец контекстное меню tvAbc---



    public void IRecSelected(Rec rec, Entry oldEntry, Entry newEntry){
        UpdateTvAbc(rec);
    }
    // обновляет tvAbc
    public void UpdateTvAbc(Rec rec){
        // In the NO mode, or with no record, the view shows a fixed placeholder text instead of a
        // translation.
        if (!getSettings().getAbcShow().equals(Settings.ABC_SHOW_NO) && rec!=null) {
            try {
                // The boolean tells TranslatePlayer whether the LEARN mode is active.
                tvAbc.setText(getAbc().TranslatePlayer(rec, getSettings().getAbcShow().equals(Settings.ABC_SHOW_LEARN)));
                // The movement method is set again with each new text so that taps on URLSpans
                // reach AbcLinkClick. Setting a movement method turns long clicking back on in the
                // framework, so it is switched off again after it, leaving the menu to
                // AbcOnGesture.
                tvAbc.setMovementMethod(abcLinkClick);
                tvAbc.setLongClickable(false);
            } catch (Exception ex) {
                // On failure the view keeps its previous text and the exception is shown as a
                // toast.
                Toast.makeText(activity.getApplicationContext(), "abc ex: " + ex.toString(), Toast.LENGTH_LONG).show();
            }
        }else{
            tvAbc.setText("Словарь");
        }
    }


    /**
     * Multiplies the current pixel size, for example 40 px × 1.1 = 44 px. It then lets the view
     * shrink again and stores the resulting pixel size, which the constructor's SetTextSize
     * applies next time.
     */
    public void ChangeSize(float scale){
        tvAbc.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvAbc.getTextSize()*scale);
        tvAbc.setMinHeight(0);
        getSettings().setSizeAbc(tvAbc.getTextSize());
    }

    /**
     * Feeds both detectors every event. For tvAbc it returns false, so the TextView still handles
     * the touch itself and its movement method sees the taps on links.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        abcOnScale.onTouchEvent(motionEvent);
        abcOnGesture.onTouchEvent(motionEvent);
        return view != tvAbc;
    }

    public class AbcOnScale extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Each scale step marks the touch as complex, so the closing finger-up is not read as a
         * link tap. The size follows the pinch as a chain of small multiplications by each step's
         * factor.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            complexEventWord = true;
            ChangeSize(detector.getScaleFactor());
            return true;
        }
    }
    public class AbcOnGesture extends GestureDetector.SimpleOnGestureListener {
        public boolean onDoubleTap(MotionEvent e) {
            Toast.makeText(activity.getApplicationContext(), "tvAbc onDoubleTap", Toast.LENGTH_SHORT).show();
            return super.onDoubleTap(e);
        }
        /**
         * The menu opens only if no pinch happened since the last finger-down.
         * activity.complexEventMenu is set before the menu is opened.
         */
        public void onLongPress(MotionEvent e) {
            if (!complexEventWord) {
                Toast.makeText(activity.getApplicationContext(), "showContextMenu", Toast.LENGTH_SHORT).show();
                activity.complexEventMenu = true;
                activity.openContextMenu(tvAbc);
            }
            super.onLongPress(e);
        }
    }

    /**
     * Cleared by AbcLinkClick on ACTION_DOWN and set by AbcOnScale. AbcLinkClick checks it on
     * ACTION_UP and AbcOnGesture checks it on a long press.
     */
    public boolean complexEventWord = false;

    /**
     * Maps the link's word to fword through hda_word_fword and reads its status, treating null as
     * neutral. The dialog offers the two statuses other than the current one; for example, known
     * offers unknown and neutral. A word with no hdf_fword_info entry throws at the status lookup
     * and ends in the toast below, with no dialog shown.
     */
    public void ClickAbc(String word, Context context){
        try {
            final String fword = getAbc().hda_word_fword.get(word);
            // Translates a chosen item label back into the status code passed to AddAbcStatus.
            final HashMap<String,String> h_status = new HashMap<String,String>(){{
                put("В известные", "known");
                put("В неизвестные", "unknown");
                put("удалить", "neutral");
            }};
            String status = getAbc().hdf_fword_info.get(fword).status;
            if (status == null) status = "neutral";
            HashMap<String,String> h_title = new HashMap<String,String>(){{
                put("known", fword+" - слово известно");
                put("unknown", fword+" - слово неизвестно");
                put("neutral", fword+" - слово нераспределено");
            }};
            ArrayList<CharSequence> items = new ArrayList<CharSequence>();
            if (!status.equals("known")) items.add("В известные");
            if (!status.equals("unknown")) items.add("В неизвестные");
            if (!status.equals("neutral")) items.add("удалить");

            final CharSequence[] arr_items = items.toArray(new CharSequence[0]);
            new AlertDialog.Builder(context).setTitle(h_title.get(status)).setItems(arr_items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Stores the new status, then redraws tvAbc and the words of the current
                        // row so that both show it.
                        getAbc().AddAbcStatus(fword, h_status.get(arr_items[which].toString()));
                        UpdateTvAbc(activity.recCurrent);
                        activity.crecs.crec.UpdateRowWords(fword); // обновление слов в сроке
                    } catch (Exception ex) {
                        Toast.makeText(activity.getApplicationContext(), "ex2 " + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            }).show();

        } catch (Exception ex) {
            Toast.makeText(activity.getApplicationContext(), "ex " + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * super is never called, so a URLSpan's own onClick never runs. The span's URL is used only as
     * a dictionary word key.
     */
    public class AbcLinkClick extends LinkMovementMethod{
        TextActivity2 textActivity2;
        public AbcLinkClick(TextActivity2 textActivity2){
            this.textActivity2 = textActivity2;
        }

        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) complexEventWord=false;

            // Converts the touch point into layout coordinates: padding is subtracted and scroll
            // is added. For example, x = 50 with 16 px total left padding and no scroll gives 34.
            // The line and character offset there select the spans.
            if (action == MotionEvent.ACTION_UP && !complexEventWord) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

                // When spans overlap at the offset, only the first one is used.
                if (link.length != 0) {
                    String url =  link[0].getURL();
                    Toast.makeText(widget.getContext(), "URL: "+ url, Toast.LENGTH_LONG).show();
                    ClickAbc(url, widget.getContext());
                }
            }
            return true;
        }
    }
    /**
     * This initializer runs after super(_activity) has set activity and before the constructor
     * body, so activity is already set here.
     */
    public AbcLinkClick abcLinkClick = new AbcLinkClick(activity);

}
