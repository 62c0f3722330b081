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

import mirivel.admixmusic.Activity.AlbumActivity;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelAlbum;
import mirivel.admixmusic.R;

import static mirivel.admixmusic.Adapter.MusicGridAdapter.enToFa;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Album rows: the cover, two more of the album's images and the names. The list is kept, not
 * copied, so callers must call a notify method after changing it.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private List<ModelAlbum> modelAlbums;

    public AlbumAdapter(Context context, List<ModelAlbum> modelAlbums) {
        this.context = context;
        this.modelAlbums = modelAlbums;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        return new CellFeedViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CellFeedViewHolder.
        final CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        final ModelAlbum vo = modelAlbums.get(position);

        Picasso.get().load(vo.getCover()).noFade().into(mainHolder.img_cover);
        // pic1 and pic2 are "" for an album with fewer images, and Picasso rejects an empty path,
        // so those load null, which just clears the view.
        Picasso.get().load(vo.getPic1().isEmpty() ? null : vo.getPic1()).noFade().into(mainHolder.img_pic1);
        Picasso.get().load(vo.getPic2().isEmpty() ? null : vo.getPic2()).noFade().into(mainHolder.img_pic2);

        mainHolder.txt_artist.setText(enToFa(vo.getArtist()));
        mainHolder.txt_name.setText(enToFa(vo.getName()));

        mainHolder.txt_artist.setTypeface(G.font, Typeface.BOLD);
        mainHolder.txt_name.setTypeface(G.font);

        // The listener is set again on every bind so a recycled row opens its current album.
        mainHolder.cs_parent.setOnClickListener(v -> {
            Intent intent = new Intent(G.context, AlbumActivity.class);
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("song", vo.getName());
            bundle.putString("artist", vo.getArtist());
            bundle.putString("cover", vo.getCover());
            bundle.putString("type_id", vo.getId());
            // AlbumActivity reads "type" as the track type whose links it picks; "" picks none.
            bundle.putString("type", vo.getType());
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return modelAlbums.size();
    }

    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_artist;
        ConstraintLayout cs_parent;
        ImageView img_cover;
        ImageView img_pic1;
        ImageView img_pic2;

        private CellFeedViewHolder(View view) {
            super(view);

            this.txt_name = view.findViewById(R.id.txt_name);
            this.txt_artist = view.findViewById(R.id.txt_artist);
            this.cs_parent = view.findViewById(R.id.cs_parent);
            this.img_cover = view.findViewById(R.id.img_cover);
            this.img_pic1 = view.findViewById(R.id.img_pic1);
            this.img_pic2 = view.findViewById(R.id.img_pic2);
        }
    }
}
