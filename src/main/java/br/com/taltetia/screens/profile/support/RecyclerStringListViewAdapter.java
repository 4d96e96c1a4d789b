package br.com.taltetia.screens.profile.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;

import java.util.ArrayList;

/**
 * Lists StringList rows and highlights one selected row, reporting each tapped row to the host
 * activity.
 */
public class RecyclerStringListViewAdapter extends RecyclerView.Adapter<RecyclerStringListViewAdapter.RowStringListViewHolder> {

    private ArrayList<StringList> list;
    private int selected_position = 0;
    private AdapterCallback mAdapterCallback;
    private Activity activity;

    /**
     * Passes the tapped item back to the Activity
     */
    public interface AdapterCallback {
        public void selectedItemStringRecyclerView(String item, int selected_position);
    }

    public RecyclerStringListViewAdapter(Activity activity, Context context, ArrayList<StringList> list) {
        this.activity = activity;
        this.mAdapterCallback = ((AdapterCallback) context);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RowStringListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.string_list_cell, null);
        return new RowStringListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowStringListViewHolder holder, int position) {
        holder.text.setText(list.get(position).getText());
        holder.itemView.setBackgroundColor(selected_position == position ? activity.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
    }

    public class RowStringListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;

        public RowStringListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            text = itemView.findViewById(R.id.string_cell);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            notifyItemChanged(selected_position);
            selected_position = getAdapterPosition();
            notifyItemChanged(selected_position);

            mAdapterCallback.selectedItemStringRecyclerView(list.get(selected_position).getText(), selected_position);
        }
    }

    /**
     * Only marks the row: the host's choice changes when a row is tapped, so closing the list
     * without a tap leaves it as it was.
     */
    public void resetSelected(int position) {
        notifyItemChanged(selected_position);
        selected_position = position;
        notifyItemChanged(selected_position);
    }
}
