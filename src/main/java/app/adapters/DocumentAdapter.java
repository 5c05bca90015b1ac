/*
 * Lists documents in a recycler view, each row showing a picture fetched from the server, a title,
 * and an optional expiry date, ID number and option marker. onBindViewHolder only casts and hands
 * off to bindDocument, which sets every view's content and visibility for the row. Because rows
 * are recycled, each optional line is set to visible or gone on every bind rather than left as the
 * previous row had it.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.DocumentActivity;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Document;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.MapUrls;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class DocumentAdapter extends RecyclerView.Adapter {
    private final ArrayList documents;
    private final DocumentActivity activity;

    public DocumentAdapter(DocumentActivity activity, ArrayList documents) {
        this.documents = documents;
        this.activity = activity;
    }

    public void bindDocument(DocumentViewHolder holder, int position) {
        Document document = (Document) documents.get(position);
        // The picture path is appended to the base URL; the uploading drawable shows while loading
        // and if loading fails, and the image is requested at 200 by 200 pixels.
        GlideHelper.getGlideRequests(activity)
                .load(MapUrls.BASE_URL + document.getDocumentPicture())
                .dontAnimate()
                .placeholder(R.drawable.uploading)
                .override(200, 200)
                .error(R.drawable.uploading)
                .into(holder.documentImage);
        // The title's maximum width is the screen width less several paddings and the photo size,
        // so long titles wrap beside the image. For example, on a 1080 px screen with each doubled
        // dimension at 16 px and a 150 px photo, the five doubled terms remove 160 and the photo
        // 150, leaving 770. The horizontal margin is subtracted twice, at two separate steps.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        width -= activity.getResources().getDimensionPixelSize(R.dimen.dimen_bill_line) * 2;
        width -= activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
        width -= activity.getResources().getDimensionPixelSize(R.dimen.dimen_bill_margin_three) * 2;
        width -= activity.getResources().getDimensionPixelSize(R.dimen.dimen_bill_margin_two) * 2;
        width -= activity.getResources().getDimensionPixelSize(R.dimen.driver_history_photo_size);
        width -= activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
        holder.title.setMaxWidth(width);
        if (document.isIsExpiredDate()) {
            holder.expireDate.setVisibility(View.VISIBLE);
            String dateExpire = activity.getResources().getString(R.string.text_expire_date);
            // The label starts as the expiry text alone; the formatted date is appended only when
            // the string is non-empty and parses, and a parse failure is logged and leaves the
            // bare label.
            try {
                Date date = null;
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    date = ParseContent.getInstance().isoLocalFormat.parse(document.getExpiredDate());
                }
                if (date != null) {
                    dateExpire += " " + ParseContent.getInstance().dateFormat.format(date);
                }
            } catch (ParseException e) {
                LogUtils.logError(DocumentActivity.class.getSimpleName(), e);
            }

            holder.expireDate.setText(dateExpire);
        } else {
            holder.expireDate.setVisibility(View.GONE);
        }
        if (document.isIsUniqueCode()) {
            holder.idNumber.setVisibility(View.VISIBLE);
            String code = activity.getResources().getString(R.string.text_id_number);
            // The code is joined to the label with a single space.
            code += " " + document.getUniqueCode();
            holder.idNumber.setText(code);
        } else {
            holder.idNumber.setVisibility(View.GONE);
        }
        holder.title.setText(document.getName());
        // The option marker shows only for option value 1; any other value hides it.
        if (document.getOption() == 1) {
            holder.option.setVisibility(View.VISIBLE);
        } else {
            holder.option.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindDocument((DocumentViewHolder) holder, position);
    }

    protected static class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView documentImage;
        MyFontTextView title;
        LinearLayout uploadLayout;
        MyFontTextView idNumber;
        MyFontTextView expireDate;
        MyFontTextView option;

        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);
            documentImage = itemView.findViewById(R.id.ivDocumentImage);
            title = itemView.findViewById(R.id.tvDocumentTittle);
            uploadLayout = itemView.findViewById(R.id.llDocumentUpload);
            idNumber = itemView.findViewById(R.id.tvIdNumber);
            expireDate = itemView.findViewById(R.id.tvExpireDate);
            option = itemView.findViewById(R.id.tvOption);
        }
    }
}
