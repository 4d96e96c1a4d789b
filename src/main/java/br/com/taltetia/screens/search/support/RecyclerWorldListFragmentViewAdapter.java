/*
 * Shows WorldList entries as code and name rows with one highlighted selection, which starts at
 * position 0. A row tap or resetSelected stores the new position in selected_position and reports
 * the entry's sigla, nome and position to the FilterFragment. onBindViewHolder paints the matching
 * row with the accent color.
 */
package br.com.taltetia.screens.search.support;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.screens.register.support.WorldList;
import br.com.taltetia.screens.search.FilterFragment;

import java.util.ArrayList;

public class RecyclerWorldListFragmentViewAdapter extends RecyclerView.Adapter<RecyclerWorldListFragmentViewAdapter.RowWorldListViewHolder> {
    private Activity activity;
    private FilterFragment fragmentRef;
    private int selected_position = 0; //default value
    private ArrayList<WorldList> list = null;

    public RecyclerWorldListFragmentViewAdapter(Activity activity, final FilterFragment fragment, ArrayList<WorldList> list) {
        this.activity = activity;
        this.fragmentRef = fragment;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        if (this.list == null) return 0;
        return this.list.size();
    }

    public RecyclerWorldListFragmentViewAdapter.RowWorldListViewHolder onCreateViewHolder(
            final ViewGroup parent,
            final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.generic_list_cell, parent, false);
        return new RowWorldListViewHolder(view);
    }

    public void onBindViewHolder(final RecyclerWorldListFragmentViewAdapter.RowWorldListViewHolder holder, final int position) {
        WorldList worldList = list.get(position);
        holder.sigla.setText(worldList.getSigla());
        holder.nome.setText(worldList.getNome());
        // Both branches set the background, because a recycled view may still carry the accent of
        // the row it showed before.
        holder.itemView.setBackgroundColor(selected_position == position
                ? activity.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
    }

    /**
     * position must lie within the list, or list.get throws. This stores the index and notifies
     * the fragment without calling notifyItemChanged, so rows show the new highlight when they are
     * next bound.
     */
    public void resetSelected(int position) {
        selected_position = position;
        fragmentRef.selectedWorldListRecyclerView(list.get(selected_position).getSigla(), list.get(selected_position).getNome(), selected_position);
    }

    public class RowWorldListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView sigla, nome;

        public RowWorldListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            sigla = itemView.findViewById(R.id.enter_key);
            nome = itemView.findViewById(R.id.enter_value);
        }

        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            //update the old row
            notifyItemChanged(selected_position);

            // Tapping the row that is already highlighted gives the same index to both redraws and
            // still reports it to the fragment; a second tap never clears the selection here.
            selected_position = getAdapterPosition();
            //update the new row
            notifyItemChanged(selected_position);

            fragmentRef.selectedWorldListRecyclerView(list.get(selected_position).getSigla(), list.get(selected_position).getNome(), selected_position);
        }
    }
}
