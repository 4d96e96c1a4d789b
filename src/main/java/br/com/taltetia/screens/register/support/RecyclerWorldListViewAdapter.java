/*
 * Shows a list of WorldList rows, each with its sigla and nome, and keeps one row marked as
 * selected with the accent background. A tap moves the marker and reports the row's sigla, nome
 * and position to the Activity through AdapterCallback. resetSelected lets the caller choose the
 * selection from code.
 */
package br.com.taltetia.screens.register.support;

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

public class RecyclerWorldListViewAdapter  extends RecyclerView.Adapter<RecyclerWorldListViewAdapter.RowWorldListViewHolder>{

    private ArrayList<WorldList> list;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selected_position = 0;
    private AdapterCallback mAdapterCallback;
    private Activity activity;

    /**
     * Passes the selected item back to the Activity
     */
    public interface AdapterCallback {
        public void selectedItemRecyclerView(String sigla, String nome, int selected_position);
    }

    /**
     * The context must implement AdapterCallback, or the cast throws ClassCastException here. The
     * activity is used only to look up the highlight color.
     */
    public RecyclerWorldListViewAdapter(Activity activity, Context context, ArrayList<WorldList> list) {
        this.activity = activity;
        this.mAdapterCallback = ((AdapterCallback) context);
        this.list= list;
    }

    @Override
    public int getItemCount() {
        return list == null? 0 : list.size();
    }

    @Override
    public RowWorldListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.generic_list_cell, null);
        RowWorldListViewHolder holder = new RowWorldListViewHolder(view);

        return holder;
    }


    @Override
    public void onBindViewHolder(RowWorldListViewHolder holder, int position) {
        WorldList row = list.get(position);
        holder.sigla.setText(row.getSigla());
        holder.nome.setText(row.getNome());
        // Rows are recycled, so the background must be set on every bind, both colored and
        // transparent, to avoid a stale highlight.
        holder.itemView.setBackgroundColor(selected_position == position ? activity.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
    }

    public class RowWorldListViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        TextView sigla;
        TextView nome;

        public RowWorldListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            sigla =  itemView.findViewById(R.id.enter_key);
            nome = itemView.findViewById(R.id.enter_value);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps on a row that has been removed or not yet laid out.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Updating old as well as new positions
            notifyItemChanged(selected_position);
            selected_position = getAdapterPosition();
            notifyItemChanged(selected_position);

            // Report the new selection to the activity
            mAdapterCallback.selectedItemRecyclerView(list.get(selected_position).getSigla(), list.get(selected_position).getNome(), selected_position);
        }
    }

    /**
     * Sets the selection and reports it to the callback as a tap would. The position must lie
     * within the list, because list.get is called with it.
     */
    public void resetSelected(int position){
        selected_position = position;
        mAdapterCallback.selectedItemRecyclerView(list.get(selected_position).getSigla(), list.get(selected_position).getNome(), selected_position);
    }
}
