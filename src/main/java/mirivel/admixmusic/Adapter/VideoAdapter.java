/*
 * Shows a list of ModelMusic items as video grid cells and opens the movie player for the tapped
 * one. onCreateViewHolder inflates item_video_grid into a CellFeedViewHolder. onBindViewHolder
 * loads the cover with Picasso, writes the artist and name through enToFa in G.font, and sets a
 * click listener. getItemCount reports the list size. The list is stored by reference, so caller
 * changes appear only after the adapter is notified.
 */
package mirivel.admixmusic.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import mirivel.admixmusic.Activity.MoviePlayerActivity2;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference, not copied; bind positions index straight into it, so it must not shrink
     * without a notify call.
     */
    private List<ModelMusic> modelMusics;

    public VideoAdapter(Context context, List<ModelMusic> modelMusics) {
        this.context = context;
        this.modelMusics = modelMusics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false);
        return new CellFeedViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only builds CellFeedViewHolder.
        final CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        final ModelMusic vo = modelMusics.get(position);

        Picasso.get().load(vo.getCover()).noFade().into(mainHolder.img_cover);

        // txt_name shows the artist and txt_artist shows the track name; a null artist or name
        // throws inside enToFa.
        mainHolder.txt_name.setText(enToFa(vo.getArtist()));
        mainHolder.txt_artist.setText(enToFa(vo.getName()));

        mainHolder.txt_name.setTypeface(G.font, Typeface.BOLD);
        mainHolder.txt_artist.setTypeface(G.font);

        // Each bind replaces this listener, so a tap opens the item the holder currently shows.
        mainHolder.cs_parent.setOnClickListener(v -> {
            Intent intent = new Intent(G.context, MoviePlayerActivity2.class);
            // NEW_TASK lets startActivity work from a non-Activity context; the bundle sends type
            // "video" with the name, artist, cover string and id to MoviePlayerActivity2.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("type", "video");
            bundle.putString("song", vo.getName());
            bundle.putString("artist", vo.getArtist());
            bundle.putString("cover", vo.getCover());
            bundle.putString("type_id", vo.getId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
    }

    /**
     * Swaps ASCII digits for the Extended Arabic-Indic digits U+06F0 to U+06F9. For example,
     * "Clip 7" becomes "Clip " followed by U+06F7. Null input throws.
     */
    public static String enToFa(String input) {
        // Each digit is replaced on its own with a non-ASCII character, so the order of the ten
        // calls does not change the result.
        String result = input.replace("0", "\u06f0");
        result = result.replace("1", "\u06f1");
        result = result.replace("2", "\u06f2");
        result = result.replace("3", "\u06f3");
        result = result.replace("4", "\u06f4");
        result = result.replace("5", "\u06f5");
        result = result.replace("6", "\u06f6");
        result = result.replace("7", "\u06f7");
        result = result.replace("8", "\u06f8");
        result = result.replace("9", "\u06f9");
        return result;
    }

    @Override
    public int getItemCount() {
        return modelMusics.size();
    }

    /**
     * Finds the four child views once per inflated cell, so binding does no lookups.
     */
    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_artist;
        ConstraintLayout cs_parent;
        ImageView img_cover;

        private CellFeedViewHolder(View view) {
            super(view);

            this.txt_name = view.findViewById(R.id.txt_name);
            this.txt_artist = view.findViewById(R.id.txt_artist);
            this.cs_parent = view.findViewById(R.id.cs_parent);
            this.img_cover = view.findViewById(R.id.img_cover);
        }
    }
}
