/*
 * Binds each PdfData to a row showing its name and either its Picasso-loaded image or a PDF logo.
 * A tap resolves the file in two places. If a file exists, it goes to a PDF viewer as a content
 * URI from the FileProvider authority "com.braveria.provider". Only when neither place has it does
 * the tap start a DownloadFile.
 */
package com.braveria;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the PDFs of the node dbName. A tap opens a downloaded "<dbName>/<name>.pdf" from the app's
 * external files dir, or else from the shared media folder that PdfFragment also lists, or else
 * downloads it to the app's folder.
 */
public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {

    private ArrayList<PdfData> pdfDataArrayList;
    /**
     * Null until onCreateViewHolder first runs; every click handler reads it, since a click needs
     * a created row.
     */
    private Context context;
    private String dbName;

    public PdfAdapter(ArrayList<PdfData> pdfDataArrayList, String dbName) {
        this.pdfDataArrayList = pdfDataArrayList;
        this.dbName = dbName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pdf_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PdfData pdfData = pdfDataArrayList.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(pdfData.getName());
        ImageView image = holder.itemView.findViewById(R.id.image);
        // A null image falls back to the bundled logo, which also replaces any picture a recycled
        // row still showed.
        if (pdfData.getImage() != null) {
            Picasso.get().load(pdfData.getImage()).into(image);
        } else {
            image.setImageResource(R.drawable.pdf_logo);
        }

        holder.itemView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: dbName "granth" and name "Gita" give <external files>/granth/Gita.pdf,
                // the same relative path the download below is given.
                File file = new File(context.getExternalFilesDir(null), dbName + "/" + pdfData.getName() + ".pdf");
                if (!file.exists()) {
                    file = new File(PdfFragment.sharedMediaFolder(context, dbName), pdfData.getName() + ".pdf");
                }
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(context, "com.braveria.provider", file), "application/pdf");
                    // NEW_TASK lets the start work when the context is not an Activity; the read
                    // grant lets the viewer open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    new DownloadFile(context).downloadWithLink(dbName + "/" + pdfData.getName() + ".pdf", pdfData.getLink());
                }
            }
        });
    }

    public void setPdfDataArrayList(ArrayList<PdfData> pdfDataArrayList) {
        this.pdfDataArrayList = pdfDataArrayList;
        // The list is replaced wholesale, so every row rebinds.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pdfDataArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
