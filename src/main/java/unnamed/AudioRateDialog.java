/*
 * Lists the supported audio sampling rates as radio rows and saves the one the user picks. The
 * rates come from a comma-separated AUDIO_SUPPORT_RATE preference, and the row matching the stored
 * AUDIO_RATE starts checked. The adapter's selected field holds the current choice, and every
 * getView call draws from it. A click stores the new rate, reports a START capture command when
 * the rate changed, and unchecks the other visible rows.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.LinkedList;

public class AudioRateDialog
extends StackDialog
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        this.createDialog(R.layout.dialog_options_list);

        try
        {
            ListView optionsList = (ListView) this.contentView.findViewById(R.id.dialogOptionsListView);

            LinkedList<String> params = new LinkedList<String>();
            // 22050 is the default passed here and again in onClick, and it is also the default
            // for the rate list below.
            int activeRate = CoreApplication.getPrefs().getIntValue(AudioPrefKey.AUDIO_RATE, 22050);
            int selectedIndex = 0;

            String[] rates = CoreApplication.getPrefs().getStringValue(AudioPrefKey.AUDIO_SUPPORT_RATE,
                    "22050"
            ).split(",");

            // addFirst reverses the stored order: a stored value of "8000,16000,44100" gives the
            // rows 44100, 16000, 8000.
            for (int i = 0; i < rates.length; i++)
                params.addFirst(rates[i]);

            // Matching is by exact string against the decimal form of activeRate, so an entry with
            // spaces never matches. If nothing matches, row 0 stays selected; with duplicates the
            // last match wins.
            for (int i = 0; i < params.size(); i++)
                if (params.get(i).equals("" + activeRate))
                    selectedIndex = i;

            final String[] names = params.toArray(new String[params.size()]);
            final int initialSelected = selectedIndex;

            optionsList.setAdapter(
                new ArrayAdapter<String>(this.dialog.getContext(),
                        R.layout.dialog_options_list_choice, R.id.dialogOptionsItemRadio,
                        names
                    )
                {
                    // Row index of the checked rate, shared by every row's click listener. getView
                    // reads it so that rows scrolled back into view show the right state.
                    private int selected = initialSelected;

                    @Override
                    public View getView(int position, View view, ViewGroup parent)
                    {
                        view = super.getView(position, view, parent);

                        try
                        {
                            FrameLayout layout = (FrameLayout) view;
                            RadioButton radio = (RadioButton) layout.getChildAt(0);
                            // Rows may come in as recycled views, so the checked state is always
                            // reset from selected rather than kept from the old view.
                            radio.setChecked(this.selected == position);
                            view.setTag(radio);

                            // The position tag lets the shared click listener find out which row
                            // was tapped.
                            radio.setTag(position);
                            radio.setOnClickListener(
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        try
                                        {
                                            selected = (Integer) v.getTag();

                                            int rate = CoreApplication.getPrefs().getIntValue(AudioPrefKey.AUDIO_RATE,
                                                    22050
                                                );

                                            // names holds the rate strings in row order, so the
                                            // row index maps straight back to its rate; a
                                            // non-numeric entry makes parseInt throw, and that
                                            // error is logged after selected has already moved.
                                            int suggestedRate = Integer.parseInt(names[selected]);

                                            // Writing only on a change keeps a tap on the already
                                            // active rate from reporting START again.
                                            if (rate != suggestedRate)
                                            {
                                                CoreApplication.getPrefs().putInt(AudioPrefKey.AUDIO_RATE, suggestedRate);
                                                currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START, true);
                                            }

                                            // Only the children currently attached to the list are
                                            // touched; rows off screen pick up the state from
                                            // selected when getView rebuilds them. The tapped
                                            // radio is left checked by its own click.
                                            for (int i = 0; i < optionsList.getChildCount(); i++)
                                            {
                                                FrameLayout item = (FrameLayout) optionsList.getChildAt(i);

                                                if (item != null)
                                                {
                                                    RadioButton itemRadio = (RadioButton) item.getChildAt(0);

                                                    if (selected != ((Integer) itemRadio.getTag()))
                                                        itemRadio.setChecked(false);
                                                }
                                            }
                                        }
                                        catch (Exception error)
                                        {
                                            ErrorLogger.logError(dialogName, "onClick", error);
                                        }
                                    }
                                }
                            );
                        }
                        catch (Exception error)
                        {
                            ErrorLogger.logError(dialogName, "getView", error);
                        }

                        return view;
                    }
                }
            );
        }
        catch (Exception error)
        {
            ErrorLogger.logError(dialogName, "onCreateDialog", error);
        }

        return this.dialog;
    }
}
