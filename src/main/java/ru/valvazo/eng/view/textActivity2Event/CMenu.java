/*
 * Handles the options menu of TextActivity2. It opens the other activities, stores a text-list
 * filter in settings and redraws the list through activity.crecs, and starts playback through
 * activity.cplay. It also offers a quick selection of records when exactly one study is open. That
 * selection builds a dialog from GetFastSel and maps the picked label back to its item. The item
 * is recorded in both the study's chosen set and the global checked set, and the list then
 * switches to the checked view.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.valvazo.eng.R;
import ru.valvazo.eng.model.Settings;
import ru.valvazo.eng.model.db.TStudyProps;
import ru.valvazo.eng.model.play.CPlay;
import ru.valvazo.eng.types.ItemSel;
import ru.valvazo.eng.view.AbcActivity;
import ru.valvazo.eng.view.HelpDialog;
import ru.valvazo.eng.view.QuickAbcBase;
import ru.valvazo.eng.view.QuickAbcV1Dialog;
import ru.valvazo.eng.view.SettingsActivity2;
import ru.valvazo.eng.view.StudiesActivity2;
import ru.valvazo.eng.view.TextActivity2;

public class CMenu  extends CBase {

    public CMenu(TextActivity2 activity){
        super(activity);
    }

    /**
     * period is passed to GetFastSel as given. Selection is refused unless exactly one study is
     * open.
     */
    private void onMenuClickSel(int period){
        if (!getModel().single())
            new AlertDialog.Builder(activity).setMessage("Выбирать можно только при 1-ом открытом занятии")
                    .setPositiveButton("ok", null).show();
        else {
            try {
                // Read before the dialog opens and captured by it, so a later choice goes to the
                // study that was open when the list was built.
                final TStudyProps studyProps = getStudyProps();
                final List<ItemSel>  m_sel_list = getModel().recsGlobal.GetFastSel(period);
                ArrayList<String> labels = new ArrayList<>();
                // Items are keyed by their toString label. When two items share a label, the later
                // put wins, and both entries pick that item.
                final HashMap<String, ItemSel> selByLabel = new HashMap<>();
                for (ItemSel itemSel : m_sel_list) {
                    labels.add(itemSel.toString());
                    selByLabel.put(itemSel.toString(), itemSel);
                }
                final CharSequence[] arr_items = labels.toArray(new CharSequence[0]);
                new AlertDialog.Builder(activity).setTitle("Выберите").setItems(arr_items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ItemSel chosenSel = selByLabel.get(arr_items[which].toString());
                                    // A choice makes the item the chosen set and the global
                                    // checked set and switches the text to the checked-only view,
                                    // so the list shows the result at once.
                                    studyProps.chosen.Add(chosenSel);
                                    getModel().recsGlobal.CheckedAdd(chosenSel);
                                    getSettings().setTextShow(Settings.TEXT_SHOW_CHECKED);
                                    activity.crecs.ShowList();
                                } catch (Exception ex) {
                                    Toast.makeText(activity.getApplicationContext(), "ex2 " + ex.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();

            } catch (Exception ex) {
                // A failure while building the list shows a toast and opens no dialog.
                Toast.makeText(activity.getApplicationContext(), "ex2 " + ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * Returns false for ids not handled here, so the caller can try other handlers.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.MIActivityStudies:
                activity.startActivity(new Intent(activity.getBaseContext(), StudiesActivity2.class));
                break;
            case R.id.MIActivitySettings:
                activity.startActivity(new Intent(activity.getBaseContext(), SettingsActivity2.class));
                break;
            case R.id.MIActivityAbc:
                activity.startActivity(new Intent(activity.getBaseContext(), AbcActivity.class));
                break;
            case R.id.MIShowRecAll:
                // Each list mode stores its filter in settings and then redraws the list with
                // ShowList.
                getSettings().setTextShow(Settings.TEXT_SHOW_ALL);
                activity.crecs.ShowList();
                break;
            case R.id.MIShowLearnWords:
                getSettings().setTextShow(Settings.TEXT_SHOW_LEARN_WORDS);
                activity.crecs.ShowList();
                break;
            case R.id.MIShowSelect10:
                // The menu number (10, 20, 30 or 50) is passed straight through as period.
                onMenuClickSel(10);
                break;
            case R.id.MIShowSelect20:
                onMenuClickSel(20);
                break;
            case R.id.MIShowSelect30:
                onMenuClickSel(30);
                break;
            case R.id.MIShowSelect50:
                onMenuClickSel(50);
                break;
            case R.id.MIShowQuickWords:
                // Opens the quick words dialog over this activity.
                QuickAbcBase.ShowQuickAbcBase(new QuickAbcV1Dialog(), activity);
                break;
            case R.id.MIPlayTrack:
                // All three play modes stop what is playing and start from the currently selected
                // record.
                activity.cplay.Stop();
                activity.cplay.Start(CPlay.TRACK, activity.recCurrent);
                break;
            case R.id.MIPlayOrder:
                activity.cplay.Stop();
                activity.cplay.Start(CPlay.ORDER, activity.recCurrent);
                break;
            case R.id.MIPlayRnd:
                activity.cplay.Stop();
                activity.cplay.Start(CPlay.RND, activity.recCurrent);
                break;
            case R.id.MIHelp:
                // Shows the help layout for this screen.
                HelpDialog.ShowHelp(activity, R.layout.dialog_help_text2);
                break;
            case R.id.MIExit:
                // Closing the activity ends this screen.
                activity.finish();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }






}
