/*
 * Shows a list of strings as single-choice radio rows, but draws the list's last entry as a search
 * button row instead of data. Taps on a row or on its radio update selected_item and
 * last_selected_item and redraw the affected rows through notifyItemChanged. They then pass the
 * chosen text to the FilterFragment, or an empty string when a row tap clears the choice.
 * onBindViewHolder reads selected_item to decide which row is checked and accented, and the button
 * row calls the fragment's search method.
 */
package br.com.taltetia.screens.search.support;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.screens.profile.support.StringList;
import br.com.taltetia.screens.search.FilterFragment;

import java.util.ArrayList;

public class RecyclerPositionListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_DATA = 0;
    private final int VIEW_TYPE_BUTTON = 1;

    private Activity activity;
    private FilterFragment fragmentRef;
    private ArrayList<StringList> list = null;
    private static final String TAG = "RecyclerPosition";
    /**
     * Adapter position of the checked row; NO_POSITION means nothing is checked.
     */
    private int selected_item = RecyclerView.NO_POSITION;
    /**
     * Row tapped most recently; a row tap that matches it clears the selection instead of
     * selecting again. After a clear it becomes -2, which no adapter position equals, so the next
     * tap on any row selects it.
     */
    private int last_selected_item = RecyclerView.NO_POSITION;

    public RecyclerPositionListViewAdapter(Activity activity, final FilterFragment fragment, ArrayList<StringList> list) {
        this.activity = activity;
        this.fragmentRef = fragment;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        if (this.list == null) return 0;
        return this.list.size();
    }

    /**
     * The final index is always the button row, so with a list of four entries positions 0 to 2
     * are radio rows and position 3 is the button, and that entry's text is not shown. A null list
     * gives a count of zero, so this is not reached with it.
     */
    public int getItemViewType(int position) {
        if (position != (list.size() - 1))
            return VIEW_TYPE_DATA;
        else
            return VIEW_TYPE_BUTTON;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        //onCreateViewHolder é o método que retorna uma instância do nosso novo ViewHolder
        if (viewType == VIEW_TYPE_DATA) {
            View cellRow = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.radio_list_cell, parent, false);
            return new RowStringListViewHolder(cellRow);
        } else if (viewType == VIEW_TYPE_BUTTON) {
            View cellRow = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.button_list_cell, parent, false);
            return new RowButtonListViewHolder(cellRow);
        }
        return null;
    }

    /**
     * Every radio row is reset to white and unchecked before the selected_item check, because
     * recycled holders keep the look of the row they showed before; only the row whose position
     * equals selected_item ends up accented and checked.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RowStringListViewHolder) {
            RowStringListViewHolder rowHolder = (RowStringListViewHolder) holder;
            StringList item = list.get(position);
            rowHolder.position.setText(item.getText());
            rowHolder.position.setTextColor(activity.getResources().getColor(R.color.white));
            rowHolder.radio_cell.setChecked(false);
            if (selected_item == position){
                rowHolder.position.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                rowHolder.radio_cell.setChecked(true);
            }
        }
        else if (holder instanceof RowButtonListViewHolder) {
            RowButtonListViewHolder buttonViewHolder = (RowButtonListViewHolder) holder;
            buttonViewHolder.pesquisar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragmentRef.searchPositionRecyclerView();
                }
            });
        }
    }

    public class RowButtonListViewHolder extends RecyclerView.ViewHolder {
        ImageButton pesquisar;

        public RowButtonListViewHolder(View itemView) {
            super(itemView);
            pesquisar = itemView.findViewById(R.id.search_cell_btn);
        }
    }

    public class RowStringListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView position;
        RadioButton radio_cell;

        public RowStringListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.position = itemView.findViewById(R.id.text_cell);
            this.radio_cell = itemView.findViewById(R.id.radio_cell);
            // Tapping the radio itself always selects and never toggles off, and it records the
            // row as the last tapped.
            this.radio_cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder whose row is being removed or not yet laid out has no adapter
                    // position, so there is no list index to read.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Redrawing the old position before reassigning lets onBindViewHolder uncheck
                    // it; the second call checks the new one.
                    notifyItemChanged(selected_item);
                    selected_item = getAdapterPosition();
                    last_selected_item = selected_item;
                    notifyItemChanged(selected_item);
                    fragmentRef.selectedPositionRecyclerView(list.get(selected_item).getText());
                }
            });
        }

        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            //update the old row
            notifyItemChanged(selected_item);

            selected_item = getAdapterPosition();

            // Example: with row 2 checked, tapping row 5 selects 5 and reports its text. Tapping
            // row 2 again instead takes the else branch, and row 2 redraws unchecked because
            // binding runs after selected_item is cleared below.
            if (last_selected_item != selected_item){
                last_selected_item = selected_item;
                //update the new row
                notifyItemChanged(selected_item);
                fragmentRef.selectedPositionRecyclerView(list.get(selected_item).getText());
            } else {
                //reset the selection
                selected_item = RecyclerView.NO_POSITION;
                last_selected_item = -2;
                notifyItemChanged(selected_item);
                fragmentRef.selectedPositionRecyclerView("");
            }
        }
    }
}
