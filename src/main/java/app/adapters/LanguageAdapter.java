/*
 * Lists languages as checkboxes. Each box starts checked if the language's id is in selectedIds. A
 * tap writes the box's new state onto that Language object through setSelected, so the user's
 * choice is kept on the model objects. The adapter never changes selectedIds.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.Language;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

    private final List languages;
    private final ArrayList selectedIds;

    public LanguageAdapter(List languages, ArrayList selectedIds) {
        this.languages = languages;
        this.selectedIds = selectedIds;
    }

    /**
     * Runs after the CheckBox has toggled itself, so isChecked already holds the new state.
     */
    private static void toggleSelection(Language language, View view) {
        language.setSelected(((CheckBox) view).isChecked());
    }

    public void bindItem(LanguageViewHolder holder, int position) {
        final Language language = (Language) languages.get(position);
        holder.checkBox.setText(language.getName());
        // The listener is set before setChecked. setChecked does not trigger an OnClickListener,
        // so binding a row never changes the model.
        holder.checkBox.setOnClickListener(view -> toggleSelection(language, view));
        // contains compares with equals, so the ids in selectedIds must be the same type as getId
        // returns for a match to be found.
        holder.checkBox.setChecked(selectedIds.contains(language.getId()));
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LanguageViewHolder) holder, position);
    }

    protected static class LanguageViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        LanguageViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelectLanguage);
        }
    }
}
