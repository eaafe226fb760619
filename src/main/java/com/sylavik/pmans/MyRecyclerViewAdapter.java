/*
 * Shows a list of messages, one map of strings per row, in list_item rows. onBindViewHolder copies
 * the map values into the row's views and renders "desc" as HTML. It also picks the envelope icon,
 * background shape and favourite star from the "vist", "remitent", "llegit", "resposta",
 * "demanaresposta" and "favorit" values. The list is kept by reference, so its owner's changes
 * appear only after the usual RecyclerView notify calls. Row taps go through each ViewHolder to
 * the listener set with setClickListener, which can call getItem for the row's "id".
 */
package com.sylavik.pmans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    MyRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String desc;

            // desc is shown twice: raw text in desc and rendered HTML in descripcio.
            desc = mData.get(position).get("desc");
            holder.desc.setText(desc);

        // fromHtml receives desc directly, so each row needs a "desc" value.
        android.text.Spanned mensajeHtml = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_COMPACT);
            holder.descripcio.setText(mensajeHtml);

            String data = mData.get(position).get("data");
            holder.data.setText(data);

            String com_PK = mData.get(position).get("id");
            holder.com_PK.setText(com_PK);

            String img = mData.get(position).get("img");
            // Both branches write the texts because rows are recycled; without the else, a row
            // with no image would keep the previous row's attachment label.
            if ( img != null) {
                holder.url_img.setText(img);
                holder.txt_imatgeadjunta.setText(R.string.imatge_adjunta);
            } else {
                holder.url_img.setText("");
                holder.txt_imatgeadjunta.setText("");
            }

            String llegit = mData.get(position).get("llegit");
            holder.llegit.setText(llegit);

            String remitent = mData.get(position).get("remitent");
            holder.remitent.setText(remitent);

            String demanaresposta = mData.get(position).get("demanaresposta");
            holder.demanaresposta.setText(demanaresposta);

            String resposta = mData.get(position).get("resposta");
            holder.resposta.setText(resposta);

            String vist = mData.get(position).get("vist");

            // Reset to the default shape first so a recycled row from a vist "0" item does not
            // keep customshape3.
            holder.pastilla.setBackgroundResource(R.drawable.customshape);

            // vist, remitent, llegit, resposta, demanaresposta and favorit are dereferenced
            // directly, so rows must carry them; "0" picks ico_sobre and customshape3, and "1"
            // goes through the checks below.
            if(vist.equals("0")) {
                holder.sobre.setImageResource(R.drawable.ico_sobre);
                holder.pastilla.setBackgroundResource(R.drawable.customshape3);
            } else if(vist.equals("1")) {

                // First match wins. With vist "1": remitent "A", llegit "1", resposta "" gives
                // ico_sobre_on. Remitent "A", resposta "ok" gives ico_resposta. Remitent "",
                // demanaresposta "1", resposta "" gives ico_sobre_on. Anything unmatched gets
                // ico_doblecheck.
                if (!remitent.isEmpty() && (llegit.equals("1") && resposta.isEmpty()) ) {
                        holder.sobre.setImageResource(R.drawable.ico_sobre_on);
                } else if(!remitent.isEmpty() && !resposta.isEmpty() ) {
                    holder.sobre.setImageResource(R.drawable.ico_resposta);
                } else if(demanaresposta.equals("1") && resposta.isEmpty() ) {
                    holder.sobre.setImageResource(R.drawable.ico_sobre_on);
                } else if(demanaresposta.equals("1") && !resposta.isEmpty() ) {
                    holder.sobre.setImageResource(R.drawable.ico_resposta);
                } else {

                    holder.sobre.setImageResource(R.drawable.ico_doblecheck);
                }

            }

            String fav = mData.get(position).get("favorit");
            // The raw flag is also kept in the fav text view; only "1" shows fav_ok.
            holder.fav.setText(fav);
            if (fav.equals("1")) {
                holder.favorit.setImageResource(R.drawable.fav_ok);
            } else {
                holder.favorit.setImageResource(R.drawable.ico_miss);

            }


    }

    // total number of rows
    @Override
    public int getItemCount() {

        // Counts the shared list at call time, so it follows the owner's current list size.
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView favorit;
        TextView data;
        TextView desc;
        TextView descripcio;
        TextView com_PK;
        TextView llegit;
        TextView txt_imatgeadjunta;
        LinearLayout pastilla;
        TextView url_img;
        ImageView sobre;
        TextView remitent;
        TextView demanaresposta;
        TextView resposta;
        TextView fav;


        /**
         * Looks each view up once per inflated row so later binds reuse the references.
         */
        ViewHolder(View itemView) {
            super(itemView);

            favorit = itemView.findViewById(R.id.ico_miss);
            data = itemView.findViewById(R.id.datainici);
            desc = itemView.findViewById(R.id.desc);
            descripcio = itemView.findViewById(R.id.descripcio);
            com_PK = itemView.findViewById(R.id.com_PK);
            llegit = itemView.findViewById(R.id.llegit);
            txt_imatgeadjunta = itemView.findViewById(R.id.txt_imatgeadjunta);
            url_img = itemView.findViewById(R.id.url_img);
            sobre = itemView.findViewById(R.id.imatge_sobre);
            pastilla = itemView.findViewById(R.id.pastilla);
            remitent = itemView.findViewById(R.id.remitent);
            demanaresposta = itemView.findViewById(R.id.demanaresposta);
            resposta = itemView.findViewById(R.id.resposta);
            fav = itemView.findViewById(R.id.favorit);

            // The whole row is the click target, not a single child view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the item was removed
            // before the next layout, so listeners should check it before calling getItem.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the "id" value for a list index, the same value bound into com_PK.
        return mData.get(id).get("id");
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Holders read this field at click time, so replacing the listener affects every row at
        // once and null turns clicks off.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
