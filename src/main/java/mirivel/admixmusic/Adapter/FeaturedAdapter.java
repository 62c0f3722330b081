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
import mirivel.admixmusic.Activity.PlayerActivity;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.R;

import static mirivel.admixmusic.Adapter.MusicGridAdapter.enToFa;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Featured rows, also the related lists of the two players. The list is kept, not copied, so
 * callers must call a notify method after changing it.
 */
public class FeaturedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private List<ModelMusic> modelMusics;

    public FeaturedAdapter(Context context, List<ModelMusic> modelMusics) {
        this.context = context;
        this.modelMusics = modelMusics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_featured, parent, false);
        return new CellFeedViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CellFeedViewHolder.
        final CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        final ModelMusic vo = modelMusics.get(position);

        Picasso.get().load(vo.getCover()).noFade().into(mainHolder.img_cover);

        mainHolder.txt_artist.setText(enToFa(vo.getArtist()));
        mainHolder.txt_name.setText(enToFa(vo.getName()));

        mainHolder.txt_artist.setTypeface(G.font, Typeface.BOLD);
        mainHolder.txt_name.setTypeface(G.font);

        // The listener is set again on every bind so a recycled row opens its current item.
        mainHolder.cs_parent.setOnClickListener(v -> {
            Intent intent = new Intent(G.context, PlayerActivity.class);
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // "type" tags where the start came from. Rows of the video player's related list are
            // videos, and PlayerActivity hands a "video" post on to MoviePlayerActivity.
            if (context instanceof MoviePlayerActivity2) {
                bundle.putString("type", "video");
            } else {
                bundle.putString("type", "featured");
            }
            bundle.putString("song", vo.getName());
            bundle.putString("artist", vo.getArtist());
            bundle.putString("cover", vo.getCover());
            bundle.putString("type_id", vo.getId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return modelMusics.size();
    }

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
