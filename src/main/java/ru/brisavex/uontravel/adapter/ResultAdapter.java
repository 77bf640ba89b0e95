/*
 * Holds the passport elements shown in the result list and binds each one's name and value into a
 * result_element row. Callers fill it through addElement and clear, and each change is reported to
 * the RecyclerView as an exact insert or range removal instead of a full refresh.
 */
package ru.brisavex.uontravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.brisavex.uontravel.R;
import ru.brisavex.uontravel.model.PassportElement;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ElementHolder> {

    private Context context;
    /**
     * Backing list whose order is the row order; only addElement and clear change it.
     */
    private List<PassportElement> elements = new ArrayList<>();

    public ResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ElementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root params are dropped; the next line
        // supplies full width and content height instead.
        View view = LayoutInflater.from(context).inflate(R.layout.result_element, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ElementHolder(view);
    }

    @Override
    public void onBindViewHolder(ElementHolder holder, int position) {
        PassportElement element = elements.get(position);
        holder.tvValue.setText(element.getValue());
        holder.tvName.setText(element.getName());
    }

    /**
     * Null elements are ignored, so no row ever binds a null. The new row sits at size minus one:
     * the third element added is reported at position 2.
     */
    public void addElement(PassportElement element) {
        if (element != null) {
            elements.add(element);
            notifyItemInserted(elements.size() - 1);
        }
    }

    public void clear() {
        int size = elements.size();
        // An empty list sends no notice at all.
        if (size > 0) {
            elements.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    class ElementHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvName, tvValue;

        public ElementHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvName = view.findViewById(R.id.tv_result_element_name);
            tvValue = view.findViewById(R.id.tv_result_element_value);
        }
    }
}
