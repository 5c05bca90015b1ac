/*
 * Lists the languages from two parallel string-array resources and checks the row whose code
 * matches the saved language code. Both arrays and the saved code are read once in the
 * constructor, so a language saved later shows only in a newly built adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.utils.PreferenceHelper;

/**
 * The language_name rows in array order, with the saved language (by language_code) checked. The
 * rows take no taps themselves; the list's touch listener picks a row.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private final String[] names;
    private final String[] codes;
    private final String currentCode;

    public LanguageAdapter(Context context) {
        names = context.getResources().getStringArray(R.array.language_name);
        // Must hold at least as many entries as language_name, in the same order: row i pairs
        // names[i] with codes[i], and a shorter array throws when that row binds.
        codes = context.getResources().getStringArray(R.array.language_code);
        currentCode = PreferenceHelper.getInstance(context).getLanguageCode();
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        holder.checkBox.setText(names[position]);
        // codes[position] is the receiver of equals, so a null saved code leaves every row
        // unchecked.
        holder.checkBox.setChecked(codes[position].equals(currentCode));
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        LanguageViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelectLanguage);
            // The checkbox only displays the state; making it non-clickable lets the touch reach
            // the RecyclerView's item touch listener.
            checkBox.setClickable(false);
        }
    }
}
